package app.geometry;

/**
 * A decoded picture a DrawingContext can draw scaled into a rectangle.
 */
public class Image2 {
    private final java.awt.Image m_image;

    public Image2(java.awt.Image image) {
        m_image = image;
    }

    public java.awt.Image getImage() {
        return m_image;
    }

    public int getWidth() {
        // AWT returns -1 while the size is not yet known, because no observer is passed.
        return m_image.getWidth(null);
    }

    public int getHeight() {
        return m_image.getHeight(null);
    }
}
