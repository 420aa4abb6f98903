package app.drawing.shapes;

/**
 * The API object of a shape that a factory added to a drawing: what a program gets to work with
 * the shape.
 */
public interface ControlApi
{
}
