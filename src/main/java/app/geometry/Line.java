package app.geometry;

import app.codec.ModelBase;

/**
 * A line segment from x1,y1 to x2,y2.
 */
public class Line extends ModelBase {
    public int x1;
    public int y1;
    public int x2;
    public int y2;

    public Line() {
    }

    public Line(int x1, int y1, int x2, int y2) {
        set(x1, y1, x2, y2);
    }

    public void set(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /** True when the point is on the segment, within the hit tolerance of Numbers.isPointOnLine. */
    public boolean contains(int x, int y) {
        return app.math.Numbers.isPointOnLine(x1, y1, x2, y2, x, y);
    }

    /** Sets r to the smallest rectangle holding both end points. */
    public void getBounds(MutableBounds r) {
        // The width and height are absolute differences. For example, 10,5 to 2,8 gives x 2, y 5,
        // width 8, height 3, and a horizontal line has height 0.
        r.setBounds(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** The smaller and larger x and y of the end points. */
    public int minX() {
        return Math.min(x1, x2);
    }

    public int maxX() {
        return Math.max(x1, x2);
    }

    public int minY() {
        return Math.min(y1, y2);
    }

    public int maxY() {
        return Math.max(y1, y2);
    }
}
