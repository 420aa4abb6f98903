package app.drawing.shapes;

/**
 * One part of the format of a shape, such as its fill or its size, kept apart from the shape and
 * read from its properties.
 */
public interface ShapeFormat
{
}
