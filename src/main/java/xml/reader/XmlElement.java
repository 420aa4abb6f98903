package xml.reader;

import java.util.ArrayList;

/*
 * An XML element with its name, child elements and attributes.
 */
public class XmlElement implements Cloneable {

    /**
     * XML element type name
     */

    private final String name;
    private ArrayList children = new ArrayList();
    private ArrayList attributes = new ArrayList();

    public XmlElement(final String name) {
        this.name = name;
    }

    public void addChildElement(final XmlElement xmlElement) {
        children.add(xmlElement);
    }

    public void addAttribute(final XmlAttribute xmlAttribute) {
        attributes.add(xmlAttribute);
    }

    /**
     * Returns a copy that has its own (shallow) copies of the child
     * and attribute lists.
     */
    public Object clone() throws CloneNotSupportedException {
        final XmlElement copy = (XmlElement) super.clone();
        copy.children = this.children == null ? null : (ArrayList) children.clone();
        copy.attributes = this.attributes == null ? null : (ArrayList) this.attributes.clone();
        return copy;
    }

}
