package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.math.Numbers;

/**
 * Defines a polyline figure by a series of connected points.
 *
 * <p>The <code>PolylineShape</code> is similar to the
 * {@link Polygon Polygon} figure.
 *
 * <p>A polyline with fewer than two points never contains a point.
 */

public class PolylineShape extends Polygon {
    /**
     * Creates an empty polyline.
     */

    public PolylineShape() {
    }

    /**
     * Constructor calls model super-class constructor with same number of parameters.
     *
     * @param maxPoints the number of points to make room for
     */

    public PolylineShape(int maxPoints) {
        super(maxPoints);
    }

    /**
     * Creates an empty polyline with room for as many points as this one has.
     *
     * @param memento copy instructions
     * @return the new polyline
     */

    public Copyable newInstance(CopyContext memento) {
        // Reserves room for as many points as this polyline has but starts empty, so copy can fill
        // it.
        PolylineShape polyline = new PolylineShape(npoints);
        polyline.npoints = 0;
        return polyline;
    }

    /**
     * Copies the given source into this polyline.
     *
     * @param source      the source to copy
     * @param copyContext copy instructions
     */

    public void copy(CopySource source, CopyContext copyContext) {
        super.copy(source, copyContext);
    }

    /**
     * Returns true if the point is on the line, iterating each pair of points at
     * a time to see if the point lies on the line between each pair.
     *
     * @param x    the x-coordinate
     * @param y    the y-coordinate
     * @return true if the point is on the line
     */

    public boolean contains(int x, int y) {
        // The bounding box check rejects far points cheaply. A polyline with fewer than two points
        // has no segment and contains nothing.
        if (getBounds().contains(x, y) && npoints > 1) {
            // Only consecutive points are joined; unlike a polygon, no segment closes the last
            // point back to the first.
            for (int j = 0; j < npoints - 1; j++) {
                if (Numbers.isPointOnLine(xpoints[j], ypoints[j], xpoints[j + 1],
                        ypoints[j + 1], x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Makes the segment from (x1, y1) to (x2, y2) the only segment of this polyline.
     *
     * @param x1 the x-coordinate of the first point
     * @param y1 the y-coordinate of the first point
     * @param x2 the x-coordinate of the second point
     * @param y2 the y-coordinate of the second point
     */
    public void setFirstSegment(int x1, int y1, int x2, int y2) {
        // The point arrays must hold at least two entries. Any points after the second are dropped
        // by setting npoints to 2.
        xpoints[0] = x1;
        xpoints[1] = x2;
        ypoints[0] = y1;
        ypoints[1] = y2;
        npoints = 2;
    }
}
