package app.drawing.shapes;

import app.codec.CellSecurityException;
import app.geometry.IntPoint;

class RotateTool extends ToolBase {
    RotateTool(ToolHost port) {
        super(port, (short) 32, false);
        pivot = new IntPoint();
    }

    public boolean down() {
        if (super.down()) {
            setCursor((short) 33);
            return true;
        }
        return false;
    }

    protected boolean restrictMovement() {
        return true;
    }

    public void finishPlacement() throws CellSecurityException, PlotInfo {
        int dx = mousePoint.x - pivot.x;
        int dy = mousePoint.y - pivot.y;
        double a = Math.acos(-dy / Math.sqrt(dx * dx + dy * dy));

        if (dx < 0) {
            a = 2 * Math.PI - a;
        }

        a = a + 2 * Math.PI - rotatingShape.getRotation();

        ShapeCanvas sc = (ShapeCanvas) getView();
        PlotGroup tb = null;

        if (DragManager.wantsUndoableEdit()) {
            tb = PlotGroup.getPropertiesEdit(sc, 1073741831);
        }

        PieDelegate css = sc.getPainter(layerIndex, 3).getFirstShapeView();

        while (css != null) {
            if (css.isSelected() && css.getShape().isAllowTransform()) {
                css.getShape().setRotation(css.addRotation(a, true));
            }

            css = css.getNext();
        }

        if (tb != null) {
            DragManager.fireUndoableEdit(tb);
        }
    }

    public boolean hit() {
        boolean hit = false;

        if (super.hit() && layerIndex >= 0) {
            ShapeCanvas sc = (ShapeCanvas) getView();
            int x = getX();
            int y = getY();
            PieDelegate css = sc.getPainter(layerIndex, 3).getFirstShapeView();

            while (css != null) {
                if (css.hitRotator(x, y)) {
                    rotatingShape = css;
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

    protected void invert(ShapeGraphics wnd, IntPoint ptFrom, IntPoint ptTo) {
        int dx = ptTo.x - pivot.x;
        int dy = ptTo.y - pivot.y;
        double a = Math.acos(-dy / Math.sqrt(dx * dx + dy * dy));

        if (dx < 0) {
            a = 2 * Math.PI - a;
        }

        a = a + 2 * Math.PI - rotatingShape.getRotation();

        ShapeCanvas sc = (ShapeCanvas) getView();
        ConnectorLines pShapeConnectors = sc.getPainter(layerIndex, 3);
        PieDelegate css = pShapeConnectors.getFirstShapeView();

        while (css != null) {
            if (css.isSelected() && css.getShape().isAllowTransform()) {
                pShapeConnectors.rotateShape(wnd, css, a);
            }

            css = css.getNext();
        }
    }

    PieDelegate rotatingShape; // shape being rotated
    IntPoint pivot;
}
