package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

/**
 * A rectangle given by its origin and size, changed in place by its owners.
 */
public class MutableBounds extends ModelBase {
    public int x;
    public int y;
    public int width;
    public int height;

    public MutableBounds() {
    }

    public MutableBounds(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    protected MutableBounds(MutableBounds source, CopyContext context) {
        super(source, context);
    }

    public Copyable newInstance(CopyContext context) {
        // The new instance starts at 0,0,0,0; copy gives it its bounds.
        return new MutableBounds(this, context);
    }

    public void copy(CopySource source, CopyContext context) {
        setBounds((MutableBounds) source);
    }

    /** 0 when the other rectangle has the same origin and size (as equals asks); else not 0. */
    public int compare(CopySource source) {
        MutableBounds other = (MutableBounds) source;
        // A wrapped int difference is 0 only for equal values, so the OR is 0 exactly when all
        // four match, even on overflow; its sign means nothing.
        return (other.x - x) | (other.y - y) | (other.width - width) | (other.height - height);
    }

    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Takes the bounds of the rectangle. */
    public void set(ImageObserver rect) {
        setBounds(rect.left, rect.top, rect.getWidth(), rect.getHeight());
    }

    public void setBounds(MutableBounds other) {
        setBounds(other.x, other.y, other.width, other.height);
    }

    /** Makes this rectangle equal to other. */
    public void copy(MutableBounds other) {
        setBounds(other);
    }

    /** Moves the rectangle by dx and dy. */
    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /** Moves the left edge right by dx, keeping the right edge. */
    public void moveX(int dx) {
        x += dx;
        // For x 10 and width 30, moveX(5) gives x 15 and width 25; the right edge stays at 40.
        width -= dx;
    }

    /** Moves the top edge by dy, keeping the bottom. */
    public void moveY(int dy) {
        y += dy;
        height -= dy;
    }

    /** Moves each edge inwards by the matching edge of insets. */
    public void inset(ImageObserver insets) {
        x += insets.left;
        y += insets.top;
        // Insets wider than the rectangle leave a negative size, which isEmpty reports and add
        // skips.
        width -= insets.left + insets.right;
        height -= insets.top + insets.bottom;
    }

    /**
     * Makes this the union of itself and r. A rectangle with a negative size counts as none, so a
     * union starts from the first real one.
     */
    public void add(MutableBounds r) {
        // Only a negative size counts as none: a zero-width rectangle still widens the union.
        if (r.width < 0 || r.height < 0) {
            return;
        }
        if (width < 0 || height < 0) {
            setBounds(r);
            return;
        }
        int left = Math.min(x, r.x);
        int top = Math.min(y, r.y);
        int rightEdge = Math.max(right(), r.right());
        int bottomEdge = Math.max(bottom(), r.bottom());
        setBounds(left, top, rightEdge - left, bottomEdge - top);
    }

    /** True when the two rectangles share some area. */
    public boolean intersects(MutableBounds r) {
        // Edges are half-open, so rectangles that only touch do not intersect.
        return !isEmpty() && !r.isEmpty() && r.x < right() && x < r.right() && r.y < bottom() && y < r.bottom();
    }

    /** The four corners as a polygon, clockwise from the top left. */
    public Polygon createPolygon() {
        Polygon p = new Polygon(4);
        p.set(this);
        return p;
    }

    /**
     * Scales a w by h box to the largest size that fits in size, keeping its aspect ratio. The
     * fitted size is written back into size, and the scale is returned in percent; a box with no
     * area leaves size as it is and gives 100.
     */
    public static int getAspectDimensions(IntPoint size, int w, int h) {
        if (w <= 0 || h <= 0) {
            return 100;
        }
        // For size 200 by 100 and a 400 by 100 box the scale is min(0.5, 1.0) = 0.5: size becomes
        // 200 by 50 and 50 is returned.
        double scale = Math.min((double) size.x / w, (double) size.y / h);
        size.x = (int) Math.round(w * scale);
        size.y = (int) Math.round(h * scale);
        return (int) Math.round(scale * 100);
    }

    /** The x just right of the rectangle. */
    public int right() {
        return x + width;
    }

    /** The y just below the rectangle. */
    public int bottom() {
        return y + height;
    }

    /** The x of the middle. */
    public int midX() {
        // Division truncates: x 0 and width 5 give 2.
        return x + width / 2;
    }

    /** The y of the middle. */
    public int midY() {
        return y + height / 2;
    }

    /** Half the width, the radius of a circle drawn in a square rectangle. */
    public int halfWidth() {
        return width / 2;
    }

    public int halfHeight() {
        return height / 2;
    }

    /** True when the rectangle has no area. */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    /** Moves each side out by dx (left and right) and dy (top and bottom); negative values shrink. */
    public void grow(int dx, int dy) {
        x -= dx;
        y -= dy;
        width += 2 * dx;
        height += 2 * dy;
    }

    /** True when the point lies inside; the right and bottom edges are outside. */
    public boolean contains(int px, int py) {
        // An empty rectangle never contains a point, as px < x + width then fails.
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    public String toString() {
        return "MutableBounds[" + x + "," + y + "," + width + "," + height + "]";
    }
}
