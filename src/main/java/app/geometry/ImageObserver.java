package app.geometry;

/**
 * A rectangle given by its edges; the right and bottom edges lie just outside it.
 */
public class ImageObserver {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public ImageObserver() {
    }

    public ImageObserver(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    /** The edges of the rectangle. */
    public ImageObserver(MutableBounds bounds) {
        set(bounds);
    }

    public ImageObserver(ImageObserver other) {
        set(other);
    }

    public void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void set(ImageObserver other) {
        set(other.left, other.top, other.right, other.bottom);
    }

    public void set(MutableBounds bounds) {
        set(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    public boolean isEmpty() {
        // A rectangle of zero or negative width or height is empty.
        return right <= left || bottom <= top;
    }

    /**
     * Cuts this rectangle down to its overlap with the other one and reports whether anything is
     * left.
     */
    public boolean intersect(ImageObserver other) {
        // This rectangle is cut even when nothing is left. For example, 0,0,10,10 cut by 5,5,20,20
        // leaves 5,5,10,10, while rectangles that do not overlap leave right < left.
        left = Math.max(left, other.left);
        top = Math.max(top, other.top);
        right = Math.min(right, other.right);
        bottom = Math.min(bottom, other.bottom);
        return !isEmpty();
    }

    /** Grows this rectangle to hold the other one too. */
    public void union(ImageObserver other) {
        // An empty rectangle still stretches the result to its edges.
        left = Math.min(left, other.left);
        top = Math.min(top, other.top);
        right = Math.max(right, other.right);
        bottom = Math.max(bottom, other.bottom);
    }

    /** True when the rectangle left,top,right,bottom lies wholly inside this one. */
    public boolean contains(int l, int t, int r, int b) {
        // The right and bottom edges may equal this rectangle's, since both lie just outside.
        return l >= left && t >= top && r <= right && b <= bottom;
    }

    /** True when the point x,y lies inside the rectangle. */
    public boolean contains(int x, int y) {
        // A point on the right or bottom edge (x == right) lies outside.
        return x >= left && x < right && y >= top && y < bottom;
    }

    public boolean contains(ImageObserver other) {
        return contains(other.left, other.top, other.right, other.bottom);
    }

    public String toString() {
        return "ImageObserver[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
