package app.geometry;

import app.codec.NestedArray;
import app.codec.ShortCode;

import java.util.Hashtable;

/**
 * A node of an image map tree. Each node holds its children, a type, string attributes, an
 * optional offset and coordinate sets.
 */
public class ImageMapElement extends NestedArray {
    /**
     * Creates a new <code>ImageMapElement</code> instance, subclassed from
     * <code>NestedArray</code>.
     *
     * @param elementType what kind of element to create
     */
    public ImageMapElement(EElementType elementType) {
        super(ImageMapElement.class);
        setType(elementType);
    }

    /**
     * Empties this element and makes it a map element with the given offset.
     *
     * @param x the x offset
     * @param y the y offset
     */
    public void init(int x, int y) {
        // Attributes, the parent link and coordinate sets are not reset here.
        setSize(0, false);
        setType(eMapElement);
        setOffset(x, y);
    }

    /**
     * Creates a new <code>ImageMapElement</code> instance.
     */
    public ImageMapElement() {
        this(eMapElement);
    }

    /**
     * Set the type of this element.
     *
     * @param elementType what type of element this is
     */
    public void setType(EElementType elementType) {
        type = elementType;
    }

    /**
     * Add another child element.
     *
     * @param elementType what type of child element to add
     * @return a new ImageMapElement instance
     */
    public ImageMapElement addChild(EElementType elementType) {
        return addChild(new ImageMapElement(elementType));
    }

    /**
     * Add another child element.
     *
     * @param child a new Image map element
     * @return the added child
     */
    public ImageMapElement addChild(ImageMapElement child) {
        add(child);
        child.parent = this;
        // The child shares the parent's offset point, so coordinates added to it are moved by the
        // same amount. A later setOffset on either node replaces only that node's reference.
        child.offset = offset;
        return child;
    }

    /**
     * Set an attribute of the current element.
     *
     * @param attributeType the name of the attribute
     * @param value the value for the attribute
     */
    public void setAttribute(EAttributeType attributeType, String value) {
        // The table is created on first use. Hashtable rejects null, so a null value throws
        // NullPointerException.
        if (attributes == null)
            attributes = new Hashtable();
        // Keyed by the attribute's text, so setting the same attribute again replaces the earlier
        // value.
        attributes.put(attributeType.getText(), value);
    }

    /**
     * Set an attribute of the current element.
     *
     * @param attributeType the name of the attribute
     * @param value the value for the attribute
     */
    public void setAttribute(EAttributeType attributeType, int value) {
        setAttribute(attributeType, String.valueOf(value));
    }

    /**
     * Set the <code>index</code> attribute
     *
     * @param index the value of the index attribute
     */
    public void setIndexAttribute(int index) {
        setAttribute(eIndexAttribute, index);
    }

    /**
     * set the <code>name</code> attribute
     *
     * @param name the value of the name attribute
     */
    public void setNameAttribute(String name) {
        setAttribute(eNameAttribute, name);
    }

    /**
     * set the <code>value</code> attribute
     *
     * @param value the value for the value attribute
     */
    public void setValueAttribute(String value) {
        setAttribute(eValueAttribute, value);
    }

    /**
     * Get the parent of this node.
     *
     * @return the parent, or null if this is the root
     */
    public ImageMapElement getParent() {
        return parent;
    }

    /**
     * Sets the coordinates of this element given a Polygon.
     *
     * @param p the Polygon object describing the map element
     */
    public void setCoordinates(Polygon p) {
        Coordinates coordinates = new Coordinates();
        coordinates.set(p);
        // Polygon and rectangle coordinates are always moved by the offset.
        addCoordinateSet(coordinates, true);
    }

    /**
     * Sets the coordinates of this element given a Rectangle.
     *
     * @param r the Rectangle object describing the map element
     */
    public void setCoordinates(MutableBounds r) {
        Coordinates coordinates = new Coordinates();
        coordinates.set(r);
        addCoordinateSet(coordinates, true);
    }

    /**
     * Adds a coordinate set holding a single point.
     *
     * @param x    the X component
     * @param y    the Y component
     * @param text a message associated with the point or null if none is present
     * @param offsetZero true to move the point by this element's offset
     */
    public void addCoordinates(int x, int y, String text, boolean offsetZero) {
        Coordinates coords = new Coordinates();
        coords.addPoint(x, y);
        coords.setText(text);
        // offsetZero is passed on as the adjust flag: true moves the point by this element's
        // offset.
        addCoordinateSet(coords, offsetZero);
    }

    private void addCoordinateSet(Coordinates coords, boolean adjustOrigin) {
        // The offset is applied to the coordinate set itself, before it is stored.
        if (adjustOrigin && offset != null) coords.translate(offset.x, offset.y);
        if (coordinateSets == null) {
            coordinateSets = new NestedArray(Coordinates.class);
        }
        coordinateSets.add(coords);
    }

    /**
     * Sets the offset added to coordinates; a zero offset clears it.
     *
     * @param x the x offset
     * @param y the y offset
     */
    public void setOffset(int x, int y) {
        // A zero offset is stored as null so that addCoordinateSet skips the translation.
        if (x == 0 && y == 0) {
            offset = null;
        } else {
            offset = new IntPoint(x, y);
        }
    }

    private ImageMapElement parent;
    private EElementType type;
    private Hashtable attributes;
    private IntPoint offset;
    private NestedArray coordinateSets;
    public static final EElementType eMapElement = new EElementType("map");
    public static final EElementType eCoordsElement = new EElementType("coords");
    public static final EElementType ePointElement = new EElementType("point");
    public static final EAttributeType eURLAttribute = new EAttributeType("url");
    public static final EAttributeType eNameAttribute = new EAttributeType("name");
    public static final EAttributeType eIndexAttribute = new EAttributeType("index");
    public static final EAttributeType eValueAttribute = new EAttributeType("value");
    public static final EAttributeType eXAttribute = new EAttributeType("x");
    public static final EAttributeType eYAttribute = new EAttributeType("y");

    /**
     * An element type.
     */
    public static class EElementType extends ShortCode {
        /**
         * Create a new element type.
         *
         * @param name the name of the element type
         */
        public EElementType(String name) {
            this.name = name;
        }

        private String name;
    }

    /**
     * An attribute type.
     */
    public static class EAttributeType extends ShortCode {
        /**
         * Get the Text for this attribute type.
         */
        public String getText() {
            return name;
        }

        /**
         * Create a new attribute type.
         *
         * @param name the text for this attribute type.
         */
        public EAttributeType(String name) {
            this.name = name;
        }

        private String name;
    }

    /**
     * Coordinate Set for ImageMapElement
     */
    public class Coordinates extends Polygon {

        /**
         * Coordinates is an inner class, so each set belongs to one ImageMapElement instance, and
         * only this class creates them.
         */
        private Coordinates() {
        }

        /**
         * Get the text property.
         *
         * @return a String.
         */
        private String getText() {
            return text;
        }

        /**
         * Set the text property.
         *
         * @param text the new value.
         */
        private void setText(String text) {
            this.text = text;
        }

        /**
         * Scale the points in this coordinate set.
         *
         * @param zoomX the X zoom factor.
         * @param zoomY the Y zoom factor.
         */
        private void scale(double zoomX, double zoomY) {
            for (int i = 0; i < npoints; ++i) {
                // Each coordinate is scaled and rounded in place; for example an x of 10 with
                // zoomX 1.5 becomes 15.
                xpoints[i] = DrawingContext.round(xpoints[i] * zoomX);
                ypoints[i] = DrawingContext.round(ypoints[i] * zoomY);
            }
        }

        private String text;
    }
}
