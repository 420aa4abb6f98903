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

    /** Makes this a copy of the points of p. */
    public void set(Polygon p) {
        reset();
        for (int i = 0; i < p.npoints; i++) {
            addPoint(p.xpoints[i], p.ypoints[i]);
        }
    }
}
