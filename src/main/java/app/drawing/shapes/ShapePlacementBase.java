package app.drawing.shapes;

import app.codec.CellSecurityException;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;

/**
 * Base class for controlling the placement of shapes.
 */
abstract class ShapePlacementBase extends ShapeToolBase
{

	private ImageObserver totalBounds = new ImageObserver();
	private ImageObserver paneBounds = new ImageObserver();

	/**
	 * Construct a new shape placement tool for the specified controller
	 * object.
	 *
	 * @param shapeTool the shape tool
	 */
	ShapePlacementBase(ShapeTool shapeTool)
	{
		super(shapeTool, (short) 23, true);
	}

	/**
	 * Invoked when the mouse button has been pressed on a component.
	 *
	 * @return true
	 */
	public boolean down()
	{
		super.down();
		DrawingView view = getDrawingView();
		view.selectPane(activePane);
		return true;
	}

	/**
	 * Returns true if the point lies inside the drawing client of a pane.
	 *
	 * @return true if the point lies inside the drawing client of a pane
	 */
	public boolean hit()
	{
		// Accepts the point only if super.hit succeeds, a pane lies under it, and the point is
		// inside that pane's drawing client.
		if (super.hit())
		{
			DrawingView drawingView = getDrawingView();
			int x = getX(), y = getY();
			int pane = drawingView.getPane(x, y);
			// A negative pane means the point is outside every pane.
			if (pane < 0)
			{
				return false;
			}

			PaneContext painter = drawingView.getPainter(pane, 3);
			return painter.isInDrawingClient(x, y);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Draws or erases the frame of a shape.
	 *
	 * @param g the graphics context where the shape should be outlined
	 * @param pStart the starting point of the tracker
	 * @param pFinish the ending point of the tracker
	 */
	protected void invert(ShapeGraphics g, IntPoint pStart, IntPoint pFinish)
	{
		DrawingView drawingView = getDrawingView();
		PaneContext painter = drawingView.getPainter(activePane, 0);
		ShapeTool shapeTool = getDrawingController();
		short type = shapeTool.getDrawingModeType();
		short shape = shapeTool.getDrawingModeShape();
		painter.invertFrame(g, pStart, pFinish, type, shape, false, isAllowFlip(shape));
	}

	protected abstract void addShape(DrawingView drawingView, ShapeTool shapeTool)
			throws CellSecurityException;

	protected abstract int getUndoResourceID();

	protected abstract boolean isAllowFlip(short shape);

	/**
	 * Pop the drawing mode and place the shape.
	 */
	public void finishPlacement()
	{
		// The undo edit is fired only when addShape returns normally. A CellSecurityException
		// skips it, and the drawing mode is cancelled either way.
		ShapeTool shapeTool = getDrawingController();
		try
		{
			DrawingView drawingView = getDrawingView();
			InsertDeleteShapeEdit undo = null;
			if (shapeTool.wantsUndoableEdit())
				undo = InsertDeleteShapeEdit.getInsDelShapeEdit(drawingView, getUndoResourceID());

			addShape(drawingView, shapeTool);

			// Fire the undo event.
			if (undo != null)
				shapeTool.fireUndoableEdit(undo);
		}
		catch (CellSecurityException e)
		{
		}
		finally
		{
			// finished with this tool
			shapeTool.cancelDrawingMode();
		}

		// finished with this tool
		shapeTool.cancelDrawingMode();
	}

	/**
	 * Restrict movement to inside the visible window.
	 *
	 * @return true if movement is not allowed
	 */
	protected boolean restrictMovement()
	{
		DrawingView drawingView = getDrawingView();

		// Restrict movement to legal window bounds
		drawingView.getPainter(activePane, 3).getClientPainter().getDocBounds(totalBounds);
		for (int pane = 0; pane < 4; pane++)
		{
			if (pane == activePane || !drawingView.isVisiblePane(pane))
				continue;
			drawingView.getPainter(pane, 3).getClientPainter().getDocBounds(paneBounds);
			totalBounds.union(paneBounds);
		}

		// With Shift held, every shape except a connector (mode shape 2) is held at least 8 units
		// from the start point in the drag direction. For example, a start x of 100 moving right
		// gives an x of at least 108.
		if (shiftDown) // Shift key
		{
			if (isNotConnector())
			{
				currentPoint.x = direction.x <= 0 ? Math.min(currentPoint.x, startPoint.x - 8) : Math.max(currentPoint.x, startPoint.x + 8);
				currentPoint.y = direction.y <= 0 ? Math.min(currentPoint.y, startPoint.y - 8) : Math.max(currentPoint.y, startPoint.y + 8);
			}
		}

		// Clamping to the pane bounds runs after the Shift rule, so the bounds win if the two
		// conflict.
		currentPoint.x = Math.min(Math.max(currentPoint.x, totalBounds.left), totalBounds.right);
		currentPoint.y = Math.min(Math.max(currentPoint.y, totalBounds.top), totalBounds.bottom);
		// Always false, so movement is never reported as disallowed.
		return false;
	}

	final boolean isNotConnector()
	{
		return getModeShape() != 2;
	}

	final ShapeTool getDrawingController()
	{
		return (ShapeTool) getController();
	}

	final short getModeType()
	{
		return getDrawingController().getDrawingModeType();
	}

	final short getModeShape()
	{
		return getDrawingController().getDrawingModeShape();
	}

	final DrawingView getDrawingView()
	{
		return (DrawingView) getView();
	}

}
