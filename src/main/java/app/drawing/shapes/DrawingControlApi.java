package app.drawing.shapes;

/**
 * The API of a factory of shapes for a view's drawing, as {@link ShapeFactoryBase#getAPI} hands
 * it to a program.
 */
public interface DrawingControlApi
{
}
