package app.geometry;

/**
 * A node of the image map a DrawingContext collects while drawing: the element it stands for
 * and the area it covers. Drawing code adds a child, makes it current with
 * setImageMap and returns to the parent with collapseImageMap.
 */
public class ImageMap {
    private final ImageMap m_parent;
    private final int m_nElement;
    private final Region m_area = new Region();

    public ImageMap() {
        this(null, -1);
    }

    protected ImageMap(ImageMap parent, int element) {
        m_parent = parent;
        m_nElement = element;
    }

    public ImageMap getParent() {
        return m_parent;
    }

    public int getElement() {
        return m_nElement;
    }

    public ImageMap addChild(int element) {
        return new ImageMap(this, element);
    }

    /** The area the element covers, in device pixels. */
    public Region getArea() {
        return m_area;
    }
}
