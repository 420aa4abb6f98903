/*
 * Once the base tool's hit test succeeds, finds the shape view under the pointer and stores it in
 * hitShapeView for subclasses to use.
 */
package app.drawing.shapes;

import app.clipboard.model.ViewController;
import app.ui.ContextSource;

public abstract class HitTestTool extends ToolBase {
    HitTestTool(ViewController port, short dfltCursor, boolean leaveCapture) {
        super(port, dfltCursor, leaveCapture);
    }

    HitTestTool(ViewController port, short dfltCursor, boolean leaveCapture, ContextSource.EContext menuLocation) {
        super(port, dfltCursor, leaveCapture, menuLocation);
    }

    public boolean hit() {
        boolean hit = super.hit();

        if (hit) {
            DrawingView sc = (DrawingView) getView();
            int x = getX();
            int y = getY();
            // A negative layerIndex means there is no layer to search, so no view is looked up.
            hitShapeView = (layerIndex < 0) ? null : sc.getShapeView(x, y);

            hit = hitShapeView != null;

            // Returns false, even though hitShapeView already refers to the invisible shape.
            if ((hitShapeView != null) && !hitShapeView.getShape().m_visible) {
                return false;  // We can't hit invisible shapes.
            }

            // As a fallback, walks the layer's shape-view list from its head and takes the first
            // view whose area contains the point.
            if (!hit && (layerIndex >= 0)) {
                ShapeView css = sc.getPainter(layerIndex, 3).getFirstShapeView();

                while (css != null) {
                    if (css.containsPoint(x, y)) {
                        hitShapeView = css;
                        hit = true;

                        break;
                    }

                    css = css.getNext();
                }
            }
        }

        return hit;
    }

    /**
     * Set only when the base hit succeeds; otherwise it keeps the value from an earlier call.
     */
    protected ShapeView hitShapeView;
}
