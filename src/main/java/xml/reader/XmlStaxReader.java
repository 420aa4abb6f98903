/*
 * Reads typed values and element trees from XML through a StaxEventReader, translating element and
 * attribute names to enum tokens with two token maps. Iteration and text calls are delegated to
 * the event reader. Typed getters such as getInt, getBoolean and getDate read the current element
 * or attribute text into a reused buffer before converting it. Sub-readers made by getSubReader
 * share the same event reader and stream position but use their own token maps, and only the
 * reader that created the event reader closes it.
 */
package xml.reader;

import app.codec.LocaleContext;
import app.codec.CellSecurityException;
import app.codec.Guid;
import app.codec.IntField;
import app.codec.ReferenceSyntaxException;
import app.codec.TextBuffer;

import app.xml.ElementHandler;
import app.xml.EnumTokenMap;
import app.xml.NamespaceContext;
import app.xml.XmlReadException;
import app.xml.XmlReader;
import app.xml.XmlReaderFactory;

import enumadapter.EnumAdapterFactory;
import enumadapter.EnumConstantAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Iterator;

import javax.xml.stream.XMLInputFactory;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang._Iterable;

public final class XmlStaxReader implements XmlReader {

    private final EnumAdapterFactory enumAdapterFactory;
    private final EnumTokenMap elementToken;
    private final EnumTokenMap attributeToken;
    private final TextBuffer text = new TextBuffer();
    /**
     * Integer parser reused by getInt, getBoolean and getDate; it is reinitialised from the text
     * before each use.
     */
    private IntField parser = new IntField((LocaleContext) null);
    private NamespaceContext namespaceContext;
    private final StaxEventReader staxReader;
    /**
     * True only for the public constructor, which opened the event reader itself; sub-readers
     * share it without owning it.
     */
    private final boolean ownsReader;
    private final XmlReaderFactory mapper;

    public XmlStaxReader(XmlReaderFactory mapper, EnumTokenMap tok, EnumTokenMap atok,
                         EnumAdapterFactory enumAdapterFactory, InputStream istream,
                         XMLInputFactory factory, NamespaceContext namespace) throws XmlReadException {
        this(mapper, tok, atok, enumAdapterFactory, new StaxEventReader(istream, factory), true, namespace);
    }

    private XmlStaxReader(XmlReaderFactory mapper, EnumTokenMap elementToken, EnumTokenMap attributeToken, EnumAdapterFactory enumAdapterFactory,
                          StaxEventReader reader, boolean ownsReader, NamespaceContext namespace) {
        this.mapper = mapper;
        this.elementToken = elementToken;
        this.attributeToken = attributeToken;
        this.enumAdapterFactory = enumAdapterFactory;
        staxReader = reader;
        this.ownsReader = ownsReader;
        namespaceContext = namespace;
    }

    public XmlReader getSubReader(NamespaceContext namespace, Class tokenClass, Class attributeClass) throws XmlReadException {
        namespace = namespaceContext.merge(namespace);
        // With ownsReader false, closing the sub-reader leaves the shared stream open for this
        // reader.
        return new XmlStaxReader(mapper,
                mapper.getTokenMap(tokenClass, namespace, false),
                mapper.getTokenMap(attributeClass, namespace, true),
                enumAdapterFactory, staxReader, false, namespace);
    }

    public void close() throws XmlReadException {
        if (ownsReader) {
            staxReader.close();
        }
    }

    public Object childElements() {
        return staxReader.childElements(elementToken);

    }

    public Object rawChildElements() {
        return staxReader.rawChildElements();
    }

    public Object childElements(Enum_ element) {
        return staxReader.childElements(elementToken, element);
    }

    public Object attributes() {
        return staxReader.attributes(attributeToken);
    }

    public Object attributes(Enum_ attribute) {
        return staxReader.attributes(attributeToken, attribute);
    }

    public Object rawAttributes() {
        return staxReader.rawAttributes();
    }

    public String getText() throws XmlReadException {
        return staxReader.getText();
    }

    public String getRawText() throws XmlReadException {
        return staxReader.getRawText();
    }

    /**
     * Reads the text of the current element or attribute into the given
     * buffer.
     *
     * @param buffer buffer to receive the text.
     */
    public void getText(TextBuffer buffer) throws XmlReadException {
        staxReader.readText(buffer);
    }

    /**
     * Reads an int value from the current text contents.
     * <br>
     * If the text cannot be parsed as an int,
     * a NumberFormatException is thrown.
     *
     * @return 32-bit int value parsed from the text.
     */
    public int getInt() throws XmlReadException, NumberFormatException {
        // The text is parsed from the shared buffer, and a false result from clipInt is reported
        // as NumberFormatException.
        staxReader.readText(text);
        parser.init(text);
        if (!parser.clipInt()) {
            throw new NumberFormatException();
        } else return parser.m_nInt;
    }

    /**
     * Reads a 64-bit double value from the current text
     * contents.
     *
     * @return double value parsed from the text.
     */
    public double getDouble() throws XmlReadException, NumberFormatException {
        // Double.parseDouble throws NumberFormatException on unparsable text.
        return Double.parseDouble(staxReader.getText());
    }


    /**
     * Reads a boolean value from the current text
     * contents.
     *
     * @return boolean value true or false parsed from the text.
     */
    public boolean getBoolean() throws XmlReadException {
        staxReader.readText(text);
        // A one-character value is true only when it is 1, so 0, t or y give false. The word true
        // gives true, and anything else is true only when clipInt succeeds and yields 1.
        if (text.length() == 1) {
            return text.charAt(0) == '1';
        } else if (text.equals("true")) {
            return true;
        } else {
            parser.init(text);
            return parser.clipInt() && parser.m_nInt == 1;
        }
    }

    public Guid getGUID() throws XmlReadException {
        staxReader.readText(text);
        try {
            // Any failure while building the Guid, checked or not, is wrapped in XmlReadException.
            return new Guid(text.toString());
        } catch (Exception e) {
            throw new XmlReadException(e);
        }
    }

    public Calendar getDate() throws XmlReadException, IllegalArgumentException {
        final TextBuffer part = new TextBuffer();
        staxReader.readText(text);
        // Only the exact 19-character form year-month-dayThour:minute:second is accepted. The year
        // is at offsets 0-3, month 5-6, day 8-9, hour 11-12, minute 14-15 and second 17-18.
        // Hyphens sit at 4 and 7, T at 10, and colons at 13 and 16. A zone suffix or fraction
        // changes the length and is rejected.
        if (text.length() != 19) throw new IllegalArgumentException();
        part.init(text.substring(0, 4));
        parser.init(part);
        parser.clipInt();
        final int year = parser.m_nInt;
        part.init(text.substring(4, 5));
        if (part.getChar(0) != '-') throw new IllegalArgumentException();
        part.init(text.substring(5, 7));
        parser.init(part);
        parser.clipInt();
        final int month = parser.m_nInt - 1; // Java's month is 0-11
        part.init(text.substring(7, 8));
        if (part.getChar(0) != '-') throw new IllegalArgumentException();
        part.init(text.substring(8, 10));
        parser.init(part);
        parser.clipInt();
        final int date = parser.m_nInt;
        part.init(text.substring(10, 11));
        if (part.getChar(0) != 'T') throw new IllegalArgumentException();
        part.init(text.substring(11, 13));
        parser.init(part);
        parser.clipInt();
        final int hour = parser.m_nInt;
        part.init(text.substring(13, 14));
        if (part.getChar(0) != ':') throw new IllegalArgumentException();
        part.init(text.substring(14, 16));
        parser.init(part);
        parser.clipInt();
        final int minute = parser.m_nInt;
        part.init(text.substring(16, 17));
        if (part.getChar(0) != ':') throw new IllegalArgumentException();
        part.init(text.substring(17, 19));
        parser.init(part);
        parser.clipInt();
        final int second = parser.m_nInt;
        // Fields are set in the default time zone. The milliseconds kept from getInstance are
        // reset to zero.
        final Calendar calendar = Calendar.getInstance();
        // The calendar from getInstance is lenient by default, so out-of-range fields roll over
        // into neighbouring fields rather than fail.
        calendar.set(year, month, date, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Reads a enum value from an input text node's text contents.
     *
     * @return The registered <code>EnumConstantAdapter</code> enum for
     *         the specified enum class and text input token.
     */
    public Enum_ getEnum(Class enumClass) throws XmlReadException {
        // The text is matched to a constant through the adapter the factory finds for enumClass.
        return enumAdapterFactory.getAdapter(enumClass, staxReader.getText()).getEnumValue();
    }

    public EnumConstantAdapter getEnumAdapter(Class enumClass) throws XmlReadException {
        return enumAdapterFactory.getAdapter(enumClass, staxReader.getText());
    }

    /**
     * Attributes are read first because their values are only available while the reader is on
     * this element's start tag; the child loop then moves past it.
     */
    public XmlElement readAttributesAndElements(final String elementName, final ElementHandler elementHandler)
            throws XmlReadException, ReferenceSyntaxException, IOException, CellSecurityException {
        final XmlElement element = new XmlElement(elementName);
        for (Iterator atts = _Iterable.iterator(rawAttributes()); atts.hasNext(); ) {
            final String attName = (String) atts.next();
            // getRawText returns the attribute value here because the raw attribute iterator keeps
            // attribute mode on until it is exhausted.
            element.addAttribute(new XmlAttribute(attName, getRawText()));
        }
        XmlElement child;
        // The update clause adds each child after the body has chosen it. Character data between
        // children falls through advance and is not kept in the tree.
        for (Iterator childs = _Iterable.iterator(rawChildElements()); childs.hasNext(); element.addChildElement(child)) {
            final String childName = (String) childs.next();
            child = null;
            if (elementHandler != null) {
                // A handler may build the child itself. Returning null falls back to recursive
                // reading, which works on the child's own ElementInfo because it is current after
                // next. Anything the handler leaves unread is skipped by the next hasNext.
                child = elementHandler.handleElement(this, element, childName);
            }
            if (child == null) {
                child = readAttributesAndElements(childName, elementHandler);
            }
        }
        return element;
    }

    public XmlElement readAttributesAndElements(final String elementName)
            throws XmlReadException, ReferenceSyntaxException, IOException, CellSecurityException {
        // With no handler, every child is read recursively.
        return readAttributesAndElements(elementName, null);
    }
}
