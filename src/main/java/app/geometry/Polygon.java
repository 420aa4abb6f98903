package app.geometry;

/**
 * A closed polygon of integer points (npoints, xpoints, ypoints, addPoint, contains).
 */
public class Polygon extends java.awt.Polygon {
    public Polygon() {
    }

    public Polygon(int[] xs, int[] ys, int count) {
        super(xs, ys, count);
    }
}
