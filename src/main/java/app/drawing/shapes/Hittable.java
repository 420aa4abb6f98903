package app.drawing.shapes;

/**
 * Something drawn that can say whether a point hits it.
 */
public interface Hittable
{
    /**
     * True when the point hits: anywhere inside when hitFilledShapes is set, else near the
     * outline.
     */
    boolean hit(int x, int y, boolean hitFilledShapes);
}
