/*
 * A placement tool that creates a shape from the drag's start and current points. When the new
 * shape carries a client textbox, the tool selects the shape and opens the textbox for text
 * editing.
 */
package app.drawing.shapes;

import app.codec.CellSecurityException;
import app.geometry.ImageObserver;

class TextboxInsertTool extends ShapePlacementBase {
    TextboxInsertTool(ShapeTool port) {
        super(port);
    }

    public boolean hit() {
        // Hit testing is active only when the mode type is 1.
        return (getModeType() == 1) ? super.hit() : false;
    }

    protected void addShape(DrawingView sc, ShapeTool view) throws CellSecurityException {
        short shapeKind = getModeShape();
        ShapeSpec shape = sc.createShape(activePane, startPoint, currentPoint, shapeKind, isAllowFlip(shapeKind));

        if (shape.hasClientTextbox()) {
            sc.getSelection().setSelection(shape, (short) 5);
            sc.getClientController().startEditTextbox(shape.m_ct, new ImageObserver());
        }
    }

    protected boolean isAllowFlip(short shapeKind) {
        // Only shape kind 2 may be flipped during placement.
        return (shapeKind == 2);
    }

    protected int getUndoResourceID() {
        return 1073741824;
    }
}
