package app.geometry;

/**
 * A text extent or other integer size: width cx and height cy.
 */
public class LegendItem {
    public int cx;
    public int cy;

    public LegendItem() {
    }

    public LegendItem(int cx, int cy) {
        set(cx, cy);
    }

    public void set(int cx, int cy) {
        this.cx = cx;
        this.cy = cy;
    }

    /**
     * Copies the values, so later changes to either size leave the other alone.
     */
    public void copy(LegendItem other) {
        set(other.cx, other.cy);
    }
}
