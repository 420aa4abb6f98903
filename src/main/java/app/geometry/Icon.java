package app.geometry;

/**
 * A small picture drawn at its own size, such as a toolbar or button image.
 */
public interface Icon {
    /**
     * paintIcon takes no size, so the icon is always drawn at this width and height.
     */
    int getIconWidth();

    int getIconHeight();

    /** Paints the icon with its top left corner at x,y on an AWT graphics. */
    void paintIcon(java.awt.Graphics g, int x, int y);
}
