package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

/**
 * A closed polygon of integer points. Its owners change npoints and the point arrays in place,
 * so no bounds are cached: getBounds and contains always look at the current points.
 */
public class Polygon extends ModelBase {
    public int npoints;
    public int[] xpoints;
    public int[] ypoints;

    public Polygon() {
        this(4);
    }

    /** An empty polygon with room for the given number of points. */
    public Polygon(int capacity) {
        // A capacity of 0 or less still gets one slot instead of a negative array size.
        xpoints = new int[Math.max(capacity, 1)];
        ypoints = new int[xpoints.length];
    }

    public Polygon(int[] xs, int[] ys, int count) {
        // count must not exceed the length of xs or ys, or arraycopy throws.
        this(count);
        System.arraycopy(xs, 0, xpoints, 0, count);
        System.arraycopy(ys, 0, ypoints, 0, count);
        npoints = count;
    }

    public Copyable newInstance(CopyContext context) {
        // Sized for the source's points; copy then fills them.
        return new Polygon(npoints);
    }

    public void copy(CopySource source, CopyContext context) {
        set((Polygon) source);
    }

    /** 0 when the other polygon has the same points in the same order (equals asks this). */
    public int compare(CopySource source) {
        Polygon p = (Polygon) source;
        int d = npoints - p.npoints;
        for (int i = 0; d == 0 && i < npoints; i++) {
            // The first point that differs decides, by x first and by y where x is equal.
            d = xpoints[i] != p.xpoints[i] ? xpoints[i] - p.xpoints[i] : ypoints[i] - p.ypoints[i];
        }
        return d;
    }

    /** Drops all points. */
    public void reset() {
        npoints = 0;
    }

    public void addPoint(int x, int y) {
        if (npoints >= xpoints.length || npoints >= ypoints.length) {
            // Doubles the room, at least to 4: a one-slot array grows to 4, then 8, then 16.
            int size = Math.max(npoints * 2, 4);
            int[] xs = new int[size];
            int[] ys = new int[size];
            System.arraycopy(xpoints, 0, xs, 0, npoints);
            System.arraycopy(ypoints, 0, ys, 0, npoints);
            xpoints = xs;
            ypoints = ys;
        }
        xpoints[npoints] = x;
        ypoints[npoints] = y;
        npoints++;
    }

    /** Appends all points of p after this polygon's points. */
    public void add(Polygon p) {
        for (int i = 0; i < p.npoints; i++) {
            addPoint(p.xpoints[i], p.ypoints[i]);
        }
    }

    /** Makes this a copy of the points of p. */
    public void set(Polygon p) {
        reset();
        add(p);
    }

    /** Makes this the four corners of the rectangle, clockwise from its top left. */
    public void set(MutableBounds r) {
        reset();
        addPoint(r.x, r.y);
        addPoint(r.right(), r.y);
        addPoint(r.right(), r.bottom());
        addPoint(r.x, r.bottom());
    }

    public void translate(int dx, int dy) {
        for (int i = 0; i < npoints; i++) {
            xpoints[i] += dx;
            ypoints[i] += dy;
        }
    }

    /** The smallest rectangle holding all points; empty at 0,0 when there are none. */
    public MutableBounds getBounds() {
        if (npoints == 0) {
            return new MutableBounds();
        }
        int left = xpoints[0], top = ypoints[0], right = left, bottom = top;
        for (int i = 1; i < npoints; i++) {
            left = Math.min(left, xpoints[i]);
            right = Math.max(right, xpoints[i]);
            top = Math.min(top, ypoints[i]);
            bottom = Math.max(bottom, ypoints[i]);
        }
        // The width is the x span, so points on the rightmost x lie on right(), outside
        // MutableBounds.contains.
        return new MutableBounds(left, top, right - left, bottom - top);
    }

    /** True when the point is inside, by the even-odd rule (the same rule as java.awt.Polygon). */
    public boolean contains(int x, int y) {
        // Fewer than three points enclose no area; the AWT polygon is built anew from the current
        // points each call.
        return npoints > 2 && toAwt().contains(x, y);
    }

    /** This polygon as a java.awt.Polygon, for drawing on a Graphics. */
    public java.awt.Polygon toAwt() {
        return new java.awt.Polygon(xpoints, ypoints, npoints);
    }
}
