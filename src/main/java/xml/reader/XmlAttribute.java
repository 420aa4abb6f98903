package xml.reader;

/**
 * Trivial XML Attribute class, holds attribute
 * name and value.
 */
public class XmlAttribute {

    /**
     * attribute name
     */
    private final String name;

    /**
     * attribute text value
     */
    private final String value;

    /**
     * Constructs from name and value.
     */
    public XmlAttribute(final String name, final String value) {
        this.name = name;
        this.value = value;
    }
}
