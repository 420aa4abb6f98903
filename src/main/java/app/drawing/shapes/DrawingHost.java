package app.drawing.shapes;

/**
 * What drives the drawing of new shapes in a drawing view (the shape tool): the drawing mode that
 * the next drag on the view puts a shape or a control in.
 */
public interface DrawingHost
{
	/** 0 for selecting, 1 while a shape is drawn, 2 while a form control is drawn. */
	short getDrawingModeType();
}
