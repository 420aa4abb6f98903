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
        return new MutableBounds(this, context);
    }

    public void copy(CopySource source, CopyContext context) {
        setBounds((MutableBounds) source);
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

    /** The x just right of the rectangle. */
    public int right() {
        return x + width;
    }

    /** The y just below the rectangle. */
    public int bottom() {
        return y + height;
    }

    /** True when the rectangle has no area. */
    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    /** True when the point lies inside; the right and bottom edges are outside. */
    /** Moves each side out by dx (left and right) and dy (top and bottom); negative values shrink. */
    public void grow(int dx, int dy) {
        x -= dx;
        y -= dy;
        width += 2 * dx;
        height += 2 * dy;
    }

    public boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    public String toString() {
        return "MutableBounds[" + x + "," + y + "," + width + "," + height + "]";
    }
}
