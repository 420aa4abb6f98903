/*
 * Drives a drag on a shape's resize handle. hit must run first: it finds the pane under the
 * pointer, the first shape view whose sizer handle is hit, and the handle code, kept in pane,
 * bottom and sizer. While dragging, invert draws the selected shapes scaled by that handle, and
 * restrictMovement clamps the drag offset to the combined bounds of the visible panes.
 * finishPlacement computes the final scale into calcScale and applies it to the whole selection,
 * wrapped in an undoable edit when the controller wants one.
 */
package app.drawing.shapes;

import app.codec.CellSecurityException;
import app.clipboard.model.SavedState;
import app.clipboard.model.ViewController;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;

/**
 * Tracks a resize hit by the user.
 **/
class ResizeTracker extends TrackerBase
{

/////////////////////////////////////////////////////////////////////////////
//
// Constructor
//
/////////////////////////////////////////////////////////////////////////////

    ResizeTracker(ViewController owner) {
        super(owner,(short)0,true);
    }

/////////////////////////////////////////////////////////////////////////////
//
// Public Methods
//
/////////////////////////////////////////////////////////////////////////////

    public void finishPlacement() throws CellSecurityException {
        DrawingView view = (DrawingView)getView();

        bottom.calcScale(sizer,startPoint,endPoint,calcScale);
        SavedState edit = null;
        // The edit is taken before sizeSelection changes the shapes and is fired only after it.
        if (getController().wantsUndoableEdit())
            edit = view.getPropertiesEdit(1073741830);
        view.sizeSelection(pane,sizer,calcScale);
        if (edit!=null)
            getController().fireUndoableEdit(edit);
    }

    public boolean hit() {
        if (super.hit()) {
            DrawingView view = (DrawingView)getView();
            int x = getX(), y = getY();
            short hitTest = 0;

            pane = view.getPane(x,y);
            // A negative pane means the point is outside every pane, so the hit fails.
            if (pane>=0) {
                PaneContext f = view.getPainter(pane,3);
                // The loop stops at the first shape view reporting a nonzero handle; that view
                // becomes bottom and its handle code becomes sizer.
                for (ShapeView shapeView=f.getFirstShapeView();hitTest==0 && shapeView!=null; shapeView=shapeView.getNext()) {
                    if ((hitTest = shapeView.hitSizers(x,y))!=0)
                        bottom = shapeView;
                sizer = hitTest;
                }
                if (hitTest!=0)
                    setCursor(bottom.getPhysicalCursor(hitTest));
            }
            return hitTest!=0;
        } else {
            return false;
        }
    }

    protected void invert(DrawingContext g, IntPoint begin, IntPoint end) {
        // calcScale is recomputed on every redraw from the current begin and end points.
        bottom.calcScale(sizer,begin,end,calcScale);
        DrawingView view = (DrawingView)getView();
        PaneContext f = view.getPainter(pane,3);
        for (ShapeView shapeView=f.getFirstShapeView();shapeView!=null; shapeView=shapeView.getNext())
            if (shapeView.isSelected())
                f.invertScaledShape(g,shapeView,sizer,calcScale);
    }

    protected boolean restrictMovement() {
        // Handle codes 8, 1 and 2 measure y from the shape's top and 8, 7 and 6 measure x from its
        // left; other codes use the bottom or right edge. For example, with left 100, union left
        // 0, union right 500 and handle 7, delta.x is held within -100 to 400.
        boolean yOnly = sizer==8 || sizer==1 || sizer==2;
        boolean xOnly = sizer==8 || sizer==7 || sizer==6;
        int xOrigin = xOnly ? bottom.getRC().left : bottom.getRC().right;
        int yOrigin = yOnly ? bottom.getRC().top : bottom.getRC().bottom;

        DrawingView docView = (DrawingView)getView();

        // Get bounds rect of pane grid.
        docView.getClientPainter(pane).getDocBounds(unionRect);

        // Union with bounds of all other panes.
        for (int i=0; i < 4; ++i) {
            // The current pane's bounds are already in unionRect, and hidden panes do not widen
            // the area.
            if (i == pane || !docView.isVisiblePane(i)) continue;
            docView.getPainter(i,3).getClientPainter().getDocBounds(paneRect);
            unionRect.union(paneRect);
        }

        // Clamp the x offset to the union bounds.
        delta.x = Math.max(delta.x,unionRect.left-xOrigin);
        delta.x = Math.min(delta.x,unionRect.right-xOrigin);

        // Clamp the y offset to the union bounds.
        delta.y = Math.max(delta.y,unionRect.top-yOrigin);
        delta.y = Math.min(delta.y,unionRect.bottom-yOrigin);

        return true;
    }

/////////////////////////////////////////////////////////////////////////////
//
// Implementation
//
/////////////////////////////////////////////////////////////////////////////

    IntPoint anchorRect = new IntPoint();

    ImageObserver unionRect = new ImageObserver(), paneRect = new ImageObserver();

    ShapeView bottom;
    /**
     * Two scale factors filled by calcScale, shared by invert and finishPlacement.
     */
    double[] calcScale = new double[2];

} // ResizeTracker
