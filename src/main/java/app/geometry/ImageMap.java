package app.geometry;

import java.util.ArrayList;

/**
 * A node of the image map a DrawingContext collects while drawing: the element it stands for,
 * the area it covers and its child nodes. Drawing code adds a child, makes it current with
 * setImageMap and returns to the parent with collapseImageMap.
 */
public class ImageMap {
    private final ImageMap m_parent;
    private final int m_nElement;
    private final ArrayList m_children = new ArrayList();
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
        ImageMap child = new ImageMap(this, element);
        m_children.add(child);
        return child;
    }

    public int getChildCount() {
        return m_children.size();
    }

    public ImageMap getChild(int index) {
        return (ImageMap) m_children.get(index);
    }

    /** The area the element covers, in device pixels. */
    public Region getArea() {
        return m_area;
    }
}
