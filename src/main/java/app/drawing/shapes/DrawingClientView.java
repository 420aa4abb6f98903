package app.drawing.shapes;

import app.codec.CellSecurityException;

/**
 * The view whose drawing the shape tools and the clipboard work on: the drawing shown, its
 * model, the pane in use, and whether a shape may be selected.
 */
public interface DrawingClientView
{
	Drawing getActiveDrawing();

	ShapeModel getActiveDrawingClient();

	int getActivePane();

	/**
	 * Throws when the shape may not be selected in the given mode.
	 */
	void checkAllowSelection(ShapeSpec shape, short mode) throws CellSecurityException;
}
