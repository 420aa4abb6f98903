package app.geometry;

import java.util.ArrayList;

/**
 * An area made of rectangles, for example the cells to invert for a selection.
 */
public class Region {
    private final ArrayList m_rects = new ArrayList();

    public Region() {
    }

    public int getNrRects() {
        return m_rects.size();
    }

    public ImageObserver getRect(int index) {
        return (ImageObserver) m_rects.get(index);
    }

    /** Adds a copy of the rectangle; empty rectangles are skipped. */
    public void addRect(ImageObserver rect) {
        if (!rect.isEmpty()) {
            m_rects.add(new ImageObserver(rect));
        }
    }

    public void addRect(int left, int top, int right, int bottom) {
        addRect(new ImageObserver(left, top, right, bottom));
    }

    /** Puts the smallest rectangle holding all the rectangles into box (empty when there are none). */
    public void getRgnBox(ImageObserver box) {
        // Cleared first, so a region with no rectangles gives 0,0,0,0.
        box.set(0, 0, 0, 0);
        for (int i = 0; i < m_rects.size(); i++) {
            ImageObserver r = getRect(i);
            // The first rectangle seeds the box, so the origin is not pulled in.
            if (i == 0) {
                box.set(r);
            } else {
                box.set(Math.min(box.left, r.left), Math.min(box.top, r.top), Math.max(box.right, r.right), Math.max(box.bottom, r.bottom));
            }
        }
    }

    /** Makes this region hold the same rectangles as other. */
    public void copy(Region other) {
        m_rects.clear();
        for (int i = 0; i < other.getNrRects(); i++) {
            m_rects.add(new ImageObserver(other.getRect(i)));
        }
    }

    /**
     * Keeps the rectangles that are in exactly one of the two regions, compared rectangle by
     * rectangle: inverting the result turns the rectangles of this region into those of other.
     */
    public void xor(Region other) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < m_rects.size(); i++) {
            // Rectangles match only on all four edges, so overlapping unequal ones are both kept.
            // For {A, B} xor {B, C} the result is {A, C}.
            if (other.indexOf(getRect(i)) < 0) {
                result.add(getRect(i));
            }
        }
        for (int i = 0; i < other.getNrRects(); i++) {
            if (indexOf(other.getRect(i)) < 0) {
                result.add(new ImageObserver(other.getRect(i)));
            }
        }
        // The result is built apart because indexOf reads m_rects during both loops.
        m_rects.clear();
        m_rects.addAll(result);
    }

    private int indexOf(ImageObserver r) {
        for (int i = 0; i < m_rects.size(); i++) {
            ImageObserver o = getRect(i);
            if (o.left == r.left && o.top == r.top && o.right == r.right && o.bottom == r.bottom) {
                return i;
            }
        }
        return -1;
    }

    public void clear() {
        m_rects.clear();
    }

    /** True when the point lies in one of the rectangles. */
    public boolean contains(int x, int y) {
        for (int i = 0; i < m_rects.size(); i++) {
            ImageObserver r = getRect(i);
            // Right and bottom edges are outside, as in MutableBounds.contains.
            if (x >= r.left && x < r.right && y >= r.top && y < r.bottom) {
                return true;
            }
        }
        return false;
    }
}
