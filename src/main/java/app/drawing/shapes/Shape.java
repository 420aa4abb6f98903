package app.drawing.shapes;

/**
 * What the shape API hands out about a shape on a sheet (its anchor, as {@link R.Placeable}).
 */
public interface Shape
{
}
