package app.drawing.shapes;

import app.codec.SheetSource;

/**
 * What holds drawings (a book shown in a view, a chart): the palette and locale group of the
 * formats of its shapes, and the drawing group that keeps their pictures.
 */
public interface DrawingContainer extends SheetSource
{
	ShapeOwner getDrawingGroup();
}
