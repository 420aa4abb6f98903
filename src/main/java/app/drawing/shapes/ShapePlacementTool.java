package app.drawing.shapes;

import app.codec.CellSecurityException;

class ShapePlacementTool extends ShapePlacementBase
{
	/**
	 * Places controls. hit accepts only drawing-mode type 2, and the tracking frame is never
	 * flipped.
	 */
	ShapePlacementTool(ShapeTool shapeTool)
	{
		super(shapeTool);
	}

	/**
	 * Returns true if the drawing mode inserts a control and the point is
	 * inside the drawing client.
	 *
	 * @return true if the point can receive a control
	 */
	@Override
	public boolean hit()
	{
		return (getModeType() == 2 && super.hit());
	}

	/**
	 * Inserts a new control.
	 *
	 * @param drawingView the current drawing area
	 * @param shapeTool the shape tool
	 *
	 * @throws CellSecurityException if unable to insert the desired control
	 */
	@Override
	protected void addShape(DrawingView drawingView, ShapeTool shapeTool)
			throws CellSecurityException
	{
		drawingView.insertControl(activePane, startPoint, currentPoint,
				shapeTool.getDrawingModeFormControlFactory());
	}

	@Override
	protected int getUndoResourceID()
	{
		return 1073741825;
	}

	@Override
	protected boolean isAllowFlip(short drawingModeShape)
	{
		return false;
	}

}
