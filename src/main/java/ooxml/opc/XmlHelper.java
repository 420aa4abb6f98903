package ooxml.opc;

import app.codec.LocaleContext;
import app.codec.XmlCharEscaper;
import app.codec.TextBuffer;
import app.codec.IntField;

import app.xml.XmlReadException;
import app.xml.XmlReader;

import R.SheetModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.retrotranslator.runtime.java.lang._Iterable;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * standard XML functions for reading documents
 */
public class XmlHelper {

    public static Document parseXML(InputStream in)
            throws SAXException, IOException, ParserConfigurationException {
        // A null stream gives a null document rather than an exception.
        if (in == null) {
            return null;
        }
        EncodingDetectingStream det = new EncodingDetectingStream(in,
            "utf-8");
        // This first call runs detection and consumes any byte order mark before parsing; the next
        // call returns the cached value.
        det.getEncoding();

        return parseXML(det, det.getEncoding());
    }

    /**
     * parses an InputStream in order to create a org.w3c.dom.Document
     * @param in the Object use as source
     * @param enc the encoding - "UTF-8"
     * @return the XML Document
     */
    public static Document parseXML(InputStream in, String enc)
            throws SAXException, IOException, ParserConfigurationException {
        // The factory is created once, under a lock on the XmlHelper class.
        synchronized (xmlHelperClass) {
            if (documentBuilderFactory == null)
                documentBuilderFactory = DocumentBuilderFactory.newInstance();
        }

        // These settings are applied to the shared factory again on every call.
        documentBuilderFactory.setNamespaceAware(true);
        documentBuilderFactory.setValidating(false);
        documentBuilderFactory.setIgnoringElementContentWhitespace(true);
        // external entities and DTDs are not loaded
        try {
            // If one feature is unsupported, the exception skips the features after it, and
            // parsing continues with the remaining defaults.
            documentBuilderFactory.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
            documentBuilderFactory.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // the parser does not support these features
        }

        DocumentBuilder documentBuilder = documentBuilderFactory
                .newDocumentBuilder();
        // The parser is given characters decoded with enc, so the encoding declaration in the XML
        // prolog does not control decoding.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in,
                enc));
        Document document = documentBuilder.parse(new InputSource(reader));

        return document;
    }

    /**
     * finds the first subnode of root with the given tag
     * @param root the root node
     * @param tagName the tag name
     * @return the sub-node of root
     */
    public static Element getChildNodeByTagName(Element root, String tagName) {
        Element e;
        // Only direct children are searched. The tag is compared with the qualified node name,
        // prefix included. Returns null when none match.
        NodeList childNodes = root.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            if (node instanceof Element) {
                e = ((Element) node);
                if (tagName.equals(e.getNodeName())) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * finds all children of root with the corresponding tag name
     * @param root the root node
     * @param tagName the tag name
     * @return a node list with all childNodes with the corresponding tag
     */
    public static NodeList getChildNodesByTagName(Element root, String tagName) {
        NodeList childNodes = root.getChildNodes();
        int len = childNodes.getLength();
        // With no children the original empty list is returned; otherwise a new list, which may
        // still be empty.
        if (len > 0) {
            class nodeListImpl implements NodeList {
                /**
                 * Sized to the total child count, an upper bound on the matches.
                 */
                Vector nodes = new Vector(len);

                public int getLength() {
                    return nodes.size();
                }

                public Node item(int i) {
                    return (Node) (nodes.elementAt(i));
                }

                public void addItem(Node node) {
                    nodes.addElement(node);
                }
            };

            nodeListImpl nodeList = new nodeListImpl();

            for (int i = 0; i < len; i++) {
                if (childNodes.item(i) instanceof Element) {
                    Element e = (Element) childNodes.item(i);
                    if (e.getTagName().equals(tagName)) {
                        nodeList.addItem(e);
                    }
                }
            }
            return nodeList;
        } else {
            return childNodes;
        }
    }

    /**
     * see if root has an attribute with the corresponding name
     * @param root the root node
     * @param name the name of the attribute
     * @return true if the attribute exists; false otherwise
     */
    public static boolean hasAttribute(Element root, String name) {
        return (root.getAttributeNode(name) != null);
    }

    /**
     * see if root has an attribute with the corresponding name in a specific
     * name space
     * @param root the root node
     * @param name the name of the attribute
     * @param uri the name space URI
     * @return true if the attribute exists; false otherwise
     */
    public static boolean hasAttributeNS(Element root, String name, String uri) {
        return (root.getAttributeNodeNS(uri, name) != null);
    }

    /**
     * gets an attribute of an element
     * @param root the root node
     * @param name the attribute name
     * @return the value of the attribute
     */
    public static String getAttribute(Element root, String name) {
        Attr attr = root.getAttributeNode(name);
        return (attr != null) ? attr.getValue() : null;
    }

    /**
     * get an attribute of an element in a specific name space
     * @param root the root node
     * @param name the attribute name
     * @param uri the name space URI
     * @return the value of the attribute
     */
    public static String getAttributeNS(Element root, String name, String uri) {
        Attr attr = root.getAttributeNodeNS(uri, name);
        return (attr != null) ? attr.getValue() : null;
    }

    /**
     * gets an attribute as double from a root node
     * @param root the root node
     * @param name the attribute name
     * @return the double value
     */
    public static double getAttributeAsDouble(Element root, String name) {
        // A missing attribute passes null to Double.parseDouble, which throws
        // NullPointerException.
        double retVal = Double.parseDouble(getAttribute(root, name));
        return retVal;
    }

    /**
     * gets an attribute given as a hex string from a root node
     * @param root the root node
     * @param name the attribute name
     * @return the short value
     */
    public static short getAttributeAsHexShort(Element root, String name) {
        // Only the low 16 bits are kept, so "FFFF" (65535) becomes -1.
        return (short) getHexInt(getAttribute(root, name));
    }

    /**
     * Characters that are not hex digits are skipped, so "0x1F" gives 31 and "1aF" gives 1*256 +
     * 10*16 + 15 = 431. There is no sign, and more than eight digits overflow int.
     */
    public static int getHexInt(String str) {
        int idx;
        int retVal = 0;
        TextBuffer s = new TextBuffer(str);
        for (idx = 0; idx < s.length(); idx++) {
            char c = s.charAt(idx);
            if (c <= '9' && c >= '0') {
                retVal *= 16;
                retVal += c - '0';
            } else if (c <= 'F' && c >= 'A') {
                retVal *= 16;
                retVal += c - 'A';
                retVal += 10;
            } else if (c <= 'f' && c >= 'a') {
                retVal *= 16;
                retVal += c - 'a';
                retVal += 10;
            }
        }
        return retVal;
    }

    /**
     * gets an attribute as an integer from a root node
     * @param root the root node
     * @param name the attribute name
     * @return the integer value
     */
    public static int getAttributeAsInt(Element root, String name) {
        // A missing attribute passes null to Integer.parseInt, which throws NumberFormatException.
        int retVal = Integer.parseInt(getAttribute(root, name));
        return retVal;
    }

    /**
     * gets an attribute as a boolean from a root node
     * @param root the root node
     * @param name the attribute name
     * @return the boolean value
     */
    public static boolean getAttributeAsBoolean(Element root, String name) {
        String attrValue = getAttribute(root, name);
        // Only "1" or "true", in any case, give true. A missing attribute or "yes" gives false.
        return ((attrValue != null) && (attrValue
                .equalsIgnoreCase("1") || attrValue.equalsIgnoreCase("true")));
    }

    /**
     * gets the value of a node as double
     * @param root the node
     * @return the double value
     */
    public static double getValueAsDouble(Node root) {
        // getValue returns null for a null node, which makes parseDouble throw.
        double val = Double.parseDouble(getValue(root));
        return val;
    }

    /**
     * gets the value of a node as string
     * @param root the root node
     * @return the value as String
     */
    public static String getValue(Node root) {
        if (root == null)
            return null;
        // Only the first text or CDATA child is used. An entity reference met before it is mapped
        // through entityMap, but a later text child replaces that value. With no such children,
        // the result is "".
        String val = "";

        NodeList childNodes = root.getChildNodes();
        int len = childNodes.getLength();
        for (int i = 0; i < len; i++) {
            Node node = childNodes.item(i);
            if (node.getNodeType() == Node.TEXT_NODE) {
                val = node.getNodeValue();
                break;
            } else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
                val = node.getNodeValue();
                break;
            } else if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
                String entVal = "&" + node.getNodeName() + ";";
                String replacement = (String) entityMap.get(entVal);
                if (replacement != null)
                    val = replacement;
            }
        }
        if (val == null)
            return null;
        // The text is passed once more through XmlCharEscaper.unescapeString.
        return XmlCharEscaper.unescapeString(val);
    }

    /**
     * get the date value of the attribute
     * @param root the root Element
     * @param name the name of the attribute
     * @return a Calendar Object, or null if the attribute is missing or empty
     */
    public static Calendar getAttributeAsDate(Element root, String name) {
        String dateTime = getAttribute(root, name);

        return getStringAsDate(dateTime);
    }

    /**
     * get a date from a string in the form yyyy-MM-ddTHH:mm:ss
     * @param String the date as string
     * @return the date
     */
    public static Calendar getStringAsDate(String String) {
        // Null or empty input gives null.
        if (String == null || String.length() == 0) {
            return null;
        }
        // yyyy'-'MM'-'dd'T'HH':'mm':'ss
        // 1997-07-16T19:20:30
        TextBuffer s = new TextBuffer(String);
        // Exactly 19 characters are required, so "1997-07-16T19:20:30Z" or fractional seconds are
        // rejected with IllegalArgumentException.
        TextBuffer z = new TextBuffer();
        IntField zf = new IntField((LocaleContext) null);
        // length check
        if (!(s.m_nLength == 19))
            throw new IllegalArgumentException();

        // year
        z.init(s.substring(0, 4));
        zf.init(z);
        zf.clipInt();
        int year = zf.m_nInt;
        // Range checks throw AssertionError, an Error rather than an Exception. Only month is
        // bounded both ways. Other fields are only required to be non-negative.
        if (!(year >= 0))
            throw new AssertionError();

        // -
        z.init(s.substring(4, 5));
        if (!(z.getChar(0) == '-'))
            throw new IllegalArgumentException();

        // month
        z.init(s.substring(5, 7));
        zf.init(z);
        zf.clipInt();
        if (!(zf.m_nInt >= 1))
            throw new AssertionError();
        if (!(zf.m_nInt <= 12))
            throw new AssertionError();
        // Calendar months are zero-based, so "07" becomes 6.
        int month = zf.m_nInt - 1; // 0=Jan, ..., 11=Dec

        // -
        z.init(s.substring(7, 8));
        if (!(z.getChar(0) == '-'))
            throw new IllegalArgumentException();

        // day
        z.init(s.substring(8, 10));
        zf.init(z);
        zf.clipInt();
        int day = zf.m_nInt;
        if (!(day >= 0))
            throw new AssertionError();

        // T
        z.init(s.substring(10, 11));
        if (!(z.getChar(0) == 'T'))
            throw new IllegalArgumentException();

        // hours
        z.init(s.substring(11, 13));
        zf.init(z);
        zf.clipInt();
        int hours = zf.m_nInt;
        if (!(hours >= 0))
            throw new AssertionError();

        // :
        z.init(s.substring(13, 14));
        if (!(z.getChar(0) == ':'))
            throw new IllegalArgumentException();

        // minutes
        z.init(s.substring(14, 16));
        zf.init(z);
        zf.clipInt();
        int minutes = zf.m_nInt;
        if (!(minutes >= 0))
            throw new AssertionError();

        // :
        z.init(s.substring(16, 17));
        if (!(z.getChar(0) == ':'))
            throw new IllegalArgumentException();

        // seconds
        z.init(s.substring(17, 19));
        zf.init(z);
        zf.clipInt();
        int seconds = zf.m_nInt;
        if (!(seconds >= 0))
            throw new AssertionError();

        // The fields are read in the default time zone. A lenient Calendar rolls values over, so
        // day 32 of July becomes August 1.
        Calendar retVal = Calendar.getInstance();
        retVal.set(year, month, day, hours, minutes, seconds);
        // set(year, ..., seconds) leaves the milliseconds of the current time, so they are
        // cleared.
        retVal.set(Calendar.MILLISECOND, 0);
        return retVal;
    }

    // ###############
    // ### READER ###
    // ###############

    /**
     * see if root has an attribute with the corresponding name
     * @param reader Element with attributes
     * @param name the name of the attribute
     * @return true if the attribute exists; false otherwise
     */
    public static boolean hasAttribute(XmlReader reader, String name) {
        Iterator it = _Iterable.iterator(reader.attributes());
        boolean retVal = false;
        while (it.hasNext()) {
            SheetModel.Attribute4Sheet attr = (SheetModel.Attribute4Sheet) it
                .next();
            // Attribute names are matched ignoring case.
            if (attr.name().equalsIgnoreCase(name)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    /**
     * get an attribute of an element
     * @param reader the root node
     * @param name the attribute name
     * @return the value of the attribute
     */
    public static String getAttribute(XmlReader reader, String name)
            throws XmlReadException {
        String retVal = null;
        Iterator it = _Iterable.iterator(reader.attributes());
        while (it.hasNext()) {
            SheetModel.Attribute4Sheet attr = (SheetModel.Attribute4Sheet) it
                .next();
            if (attr.name().equalsIgnoreCase(name)) {
                // The value comes from reader.getText() once a name matches. The result is null
                // when none matches.
                retVal = reader.getText();
                break;
            }
        }
        return retVal;
    }

    /**
     * get an attribute of an element
     * @param reader the root node
     * @param name the attribute name
     * @return the value of the attribute
     */
    public static int getAttributeAsInt(XmlReader reader, String name)
            throws XmlReadException {
        // -1 is returned when the attribute is absent, so an absent attribute looks the same as a
        // stored -1.
        int retVal = -1;
        Iterator it = _Iterable.iterator(reader.attributes());
        while (it.hasNext()) {
            SheetModel.Attribute4Sheet attr = (SheetModel.Attribute4Sheet) it
                .next();
            if (attr.name().equalsIgnoreCase(name)) {
                retVal = reader.getInt();
                break;
            }
        }
        return retVal;
    }

    /**
     * gets an attribute as a boolean from a root node
     * @param reader the root node
     * @param name the attribute name
     * @return the boolean value
     */
    public static boolean getAttributeAsBoolean(XmlReader reader, String name)
            throws XmlReadException {
        // false is returned when the attribute is absent.
        boolean retVal = false;
        Iterator it = _Iterable.iterator(reader.attributes());
        while (it.hasNext()) {
            SheetModel.Attribute4Sheet attr = (SheetModel.Attribute4Sheet) it
                .next();
            if (attr.name().equalsIgnoreCase(name)) {
                retVal = reader.getBoolean();
                break;
            }
        }
        return retVal;
    }

    /**
     * gets an attribute as double from a root node
     * @param reader the root node
     * @param name the attribute name
     * @return the double value
     */
    public static double getAttributeAsDouble(XmlReader reader, String name)
            throws XmlReadException {
        // 0 is returned when the attribute is absent.
        double retVal = 0;
        Iterator it = _Iterable.iterator(reader.attributes());
        while (it.hasNext()) {
            SheetModel.Attribute4Sheet attr = (SheetModel.Attribute4Sheet) it
                .next();
            if (attr.name().equalsIgnoreCase(name)) {
                retVal = reader.getDouble();
                break;
            }
        }
        return retVal;

    }

    /**
     * gets the value of an element as string
     * @param reader the root node
     * @return the value as String
     */
    public static String getValue(XmlReader reader) throws XmlReadException {
        return reader.getText();
    }

    /**
     * gets the value of an element as double
     * @param reader the root node
     * @return the value as double
     */
    public static double getValueAsDouble(XmlReader reader)
            throws XmlReadException {
        return reader.getDouble();
    }

    /**
     * Parallel rows: row 0 holds the entity text and row 1 its replacement at the same index. Both
     * rows must be the same length.
     */
    private static String[][] entities = { { "&amp;", "&lt;", "&gt;", "&quot;",
            "&#RE;", "&#RS;" }, { "&", "<", ">", "\"", "\r", "\n" } };

    private static Hashtable entityMap = new Hashtable();
    static {
        for (int i = 0; i < entities[0].length; i++)
            entityMap.put(entities[0][i], entities[1][i]);
    }

    static DocumentBuilderFactory documentBuilderFactory = null;

    /**
     * Resolves to XmlHelper.class and serves as the lock for lazy creation of the factory.
     */
    static Class xmlHelperClass = new XmlHelper[0].getClass()
            .getComponentType();
}
