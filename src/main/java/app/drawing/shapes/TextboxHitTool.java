/*
 * Claims a mouse press on the text area of a textbox shape and starts editing that textbox. hit
 * must run before down: it records the pane and the view under the pointer, and down then uses
 * them.
 */
package app.drawing.shapes;

import app.clipboard.model.MouseTool;
import app.codec.CellSecurityException;
import action.EditAction;

public class TextboxHitTool extends MouseTool {

	private ShapeView shapeView;

	private int pane;

	TextboxHitTool(ShapeTool shapeTool) {
		super(shapeTool, (short) 13, false, ShapeToolAction.eContextShape);
	}

	public boolean dblClk() {
		return true;
	}

	/**
	 * A CellSecurityException while selecting the pane or starting the edit is ignored, and the
	 * press is still reported as handled.
	 */
	public boolean down() {
		super.down();
		try {
			getWorkbook().selectPane(pane);
			shapeView.startEditTextbox();
		} catch (CellSecurityException e) {
		}
		return true;
	}

	/**
	 * The press is rejected when Shift or Control is held, when the point is outside the text
	 * rectangle, or when checkAllowSelection refuses the shape. The pane and view fields are
	 * written even when the result is false.
	 */
	public boolean hit() {
		if (isShiftDown() || isControlDown())
			return false;
		int i = getX();
		int j = getY();
		DrawingView drawingView = getWorkbook();
		pane = drawingView.getPane(i, j);
		shapeView = drawingView.getShapeView(i, j);
		if (shapeView != null) {
			ShapeSpec shape = shapeView.getShape();
			if (shape.hasClientTextbox() && shapeView.m_rcTextRect.contains(i, j))
				try {
					drawingView.drawingInterface.checkAllowSelection(shape, (short) 5);
					return true;
				} catch (CellSecurityException _ex) {
					return false;
				}
		}
		return false;
	}

	public boolean move() {
		return true;
	}

	public boolean up() {
		return super.up();
	}

	public boolean wantMovesWithMouseUp() {
		return false;
	}

	protected EditAction newTool(EditAction.EAction eAction) {
		return new ShapeToolAction(this, eAction);
	}

	private final DrawingView getWorkbook() {
		return (DrawingView) getView();
	}
}
