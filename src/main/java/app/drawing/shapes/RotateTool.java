/*
 * Rotates the selected shapes when the user drags a shape's rotation handle. hit finds the shape
 * whose handle is under the pointer and sets the pivot to the centre of that shape's rectangle.
 * invert then previews the rotation for each selected shape that allows transforms, and
 * finishPlacement applies it, wrapped in an undoable edit when the controller wants one. hit must
 * run first, because invert and finishPlacement both read rotatingShape and pivot.
 */
package app.drawing.shapes;

import app.codec.CellSecurityException;
import app.clipboard.model.SavedState;
import app.clipboard.model.ViewController;
import app.geometry.DrawingContext;
import app.geometry.IntPoint;

class RotateTool extends ToolBase {
    RotateTool(ViewController port) {
        super(port, (short) 32, false);
        pivot = new IntPoint();
    }

    public boolean down() {
        if (super.down()) {
            // Switches the cursor for the drag; up later restores the tool's default cursor.
            setCursor((short) 33);
            return true;
        }
        return false;
    }

    protected boolean restrictMovement() {
        return true;
    }

    public void finishPlacement() throws CellSecurityException {
        int dx = mousePoint.x - pivot.x;
        int dy = mousePoint.y - pivot.y;
        // Gives the pointer's angle around the pivot, measured clockwise from straight up, since
        // screen y grows downward. A pointer directly above gives acos(1)=0; one directly right
        // (dx=10, dy=0) gives π/2.
        double a = Math.acos(-dy / Math.sqrt(dx * dx + dy * dy));

        // acos only covers 0 to π, so points left of the pivot are mirrored: dx=-10, dy=0 gives
        // 2π-π/2=3π/2.
        if (dx < 0) {
            a = 2 * Math.PI - a;
        }

        // Makes the angle relative to the grabbed shape's current rotation. Adding 2π keeps the
        // sum non-negative whenever getRotation is at most 2π.
        a = a + 2 * Math.PI - rotatingShape.getRotation();

        DrawingView sc = (DrawingView) getView();
        SavedState tb = null;

        // The edit is requested before the loop, so it comes ahead of every rotation change.
        if (getController().wantsUndoableEdit()) {
            tb = sc.getPropertiesEdit(1073741831);
        }

        ShapeView css = sc.getPainter(layerIndex, 3).getFirstShapeView();

        while (css != null) {
            if (css.isSelected() && css.getShape().isAllowTransform()) {
                css.getShape().setRotation(css.addRotation(a, true));
            }

            css = css.getNext();
        }

        if (tb != null) {
            getController().fireUndoableEdit(tb);
        }
    }

    public boolean hit() {
        boolean hit = false;

        if (super.hit() && layerIndex >= 0) {
            DrawingView sc = (DrawingView) getView();
            int x = getX();
            int y = getY();
            ShapeView css = sc.getPainter(layerIndex, 3).getFirstShapeView();

            while (css != null) {
                if (css.hitRotator(x, y)) {
                    rotatingShape = css;
                    // The pivot is the centre of the shape's rectangle, computed with integer
                    // division of its width and height.
                    pivot.set(
                        css.getRC().left + css.getRC().getWidth() / 2,
                        css.getRC().top + css.getRC().getHeight() / 2);
                    hit = true;
                    setCursor((short) 32);
                    break;
                }

                css = css.getNext();
            }
        }

        return hit;
    }

    public boolean up() {
        if (super.up()) {
            setCursor((short) 32);
            return true;
        }
        return false;
    }

    protected void invert(DrawingContext wnd, IntPoint ptFrom, IntPoint ptTo) {
        int dx = ptTo.x - pivot.x;
        int dy = ptTo.y - pivot.y;
        double a = Math.acos(-dy / Math.sqrt(dx * dx + dy * dy));

        if (dx < 0) {
            a = 2 * Math.PI - a;
        }

        a = a + 2 * Math.PI - rotatingShape.getRotation();

        DrawingView sc = (DrawingView) getView();
        PaneContext pShapeConnectors = sc.getPainter(layerIndex, 3);
        ShapeView css = pShapeConnectors.getFirstShapeView();

        while (css != null) {
            if (css.isSelected() && css.getShape().isAllowTransform()) {
                pShapeConnectors.rotateShape(wnd, css, a);
            }

            css = css.getNext();
        }
    }

    ShapeView rotatingShape; // shape being rotated
    IntPoint pivot;
}
