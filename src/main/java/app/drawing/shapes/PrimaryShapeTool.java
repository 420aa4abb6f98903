package app.drawing.shapes;

import app.clipboard.model.SavedState;
import app.clipboard.model.ViewController;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;

/**
 * The tool of a shape's body: a press selects the shape (Shift or Control adds it to the selected
 * ones or takes it out), and a drag moves the selected shapes; their anchors follow.
 */
class PrimaryShapeTool extends HitTestTool
{
    PrimaryShapeTool(ViewController port)
    {
        super(port, (short)0, true);
    }

    /** A shape is under the pointer, and no handle of a selected shape is. */
    public boolean hit()
    {
        if (!super.hit())
            return false;
        // a form control that is not selected, or is the one selected with a selection of its own
        // (a chart's), takes the press itself (ShapeTool.hitFormControl)
        if (hitShapeView.isFormControl() && (!hitShapeView.isSelected()
                || getDrawingView().getSelection().getSelectionCount() == 1 && hitShapeView.isPrivateState()))
            return false;
        int x = getX(), y = getY();
        // A press on any sizer or rotator in the pane is left to the tool of that handle.
        for (ShapeView view = getDrawingView().getPainter(layerIndex, 3).getFirstShapeView(); view != null; view = view.getNext())
            if (view.hitSizers(x, y) != 0 || view.hitRotator(x, y))
                return false;
        return true;
    }

    public boolean down()
    {
        if (!super.down())
            return false;
        ShapeSelection selection = getDrawingView().getSelection();
        ShapeSpec shape = hitShapeView.getShape();
        // A plain press on a shape that is already selected keeps the whole selection, so that a
        // drag moves all of it.
        if (isShiftDown() || isControlDown())
            selection.toggleSelection(shape);
        else if (!selection.isSelected(shape))
            selection.setSelection(shape, (short)0);
        getDrawingView().selectPane(layerIndex);
        return true;
    }

    /**
     * A double click in the text rectangle of a text box opens the edit of its text.
     */
    public boolean dblClk()
    {
        ShapeSpec shape = hitShapeView.getShape();
        if (!shape.hasClientTextbox() || !hitShapeView.m_rcTextRect.contains(getX(), getY()))
            return false;
        getDrawingView().getSelection().setSelection(shape, (short)5);
        getDrawingView().selectPane(layerIndex);
        // When the edit is refused with a CellSecurityException, the double click still counts as
        // handled.
        try {
            hitShapeView.startEditTextbox();
        }
        catch (app.codec.CellSecurityException e) {
        }
        return true;
    }

    /** Keeps the moved shapes in the cells of the pane. */
    protected boolean restrictMovement()
    {
        ImageObserver bounds = new ImageObserver();
        getDrawingView().getPainter(layerIndex, 3).getDocBounds(bounds);
        // The dragged point is clamped into the pane's bounds: with bounds.left 0, start x 10 and
        // delta -30, x becomes 0 and delta -10.
        int x = Math.min(Math.max(startPoint.x + delta.x, bounds.left), bounds.right);
        int y = Math.min(Math.max(startPoint.y + delta.y, bounds.top), bounds.bottom);
        boolean changed = x != startPoint.x + delta.x || y != startPoint.y + delta.y;
        delta.set(x - startPoint.x, y - startPoint.y);
        // True when the clamp changed the delta.
        return changed;
    }

    protected void invert(DrawingContext g, IntPoint begin, IntPoint end)
    {
        PaneContext context = getDrawingView().getPainter(layerIndex, 3);
        for (ShapeView view = context.getFirstShapeView(); view != null; view = view.getNext())
            if (view.isSelected())
                context.moveShape(g, view, end.x - begin.x, end.y - begin.y);
    }

    public void finishPlacement()
    {
        DrawingView view = getDrawingView();
        SavedState edit = null;
        // The edit captures the shapes before they move, so undoing it restores their old
        // positions; it is fired only after the move.
        if (getController().wantsUndoableEdit())
            edit = view.getPropertiesEdit(1073741829);
        view.moveSelection(layerIndex, endPoint.x - startPoint.x, endPoint.y - startPoint.y);
        if (edit != null)
            getController().fireUndoableEdit(edit);
    }

    final DrawingView getDrawingView()
    {
        return (DrawingView)getView();
    }
}
