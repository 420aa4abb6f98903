/*
 * Walks a StAX stream reader forward through an XML document and hands out reusable iterators over
 * the child elements and attributes of the current element. A chain of ElementInfo records, one
 * per nesting depth and reused for sibling elements, tracks where the reader is. The advance
 * method reads one event and, through enterElement and exitElement, moves that chain down or up.
 * Each iterator asks advance for events until a direct child start tag or its own element's end
 * tag appears, so unread grandchildren are skipped. Attributes must be read while the reader still
 * sits on the element's start tag.
 */
package xml.reader;

import app.codec.TextBuffer;

import app.xml.EnumTokenMap;
import app.xml.XmlReadException;

import java.io.InputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.lang.Iterable_;

/**
 * StAX parser event reader. Wraps a stream reader and keeps track of the
 * element nesting for the element and attribute iterators.
 */
class StaxEventReader {

    private final XMLStreamReader reader;
    /**
     * Record for the element the reader is inside; it moves one depth down on each START_ELEMENT
     * and back to its parent on each END_ELEMENT.
     */
    private ElementInfo current;
    /**
     * Shared buffer behind getText and getRawText; readText clears it on each element read, so the
     * returned string must be taken before the next read.
     */
    private final TextBuffer textBuffer;

    /**
     * Creates the stream reader and moves it to the first start element.
     */
    StaxEventReader(final InputStream inputStream, final XMLInputFactory factory) throws XmlReadException {
        try {
            current = new ElementInfo(null);
            textBuffer = new TextBuffer();
            reader = factory.createXMLStreamReader(inputStream);
            // Prolog events such as comments or a DOCTYPE are skipped until the root start tag, so
            // the root ElementInfo begins inside the document element.
            do {
                current.eventType = reader.next();
            } while (current.eventType != XMLStreamReader.START_ELEMENT);
        } catch (final XMLStreamException e) {
            // Checked StAX errors are wrapped in XmlReadException throughout this class.
            throw new XmlReadException(e);
        }
    }

    void close() throws XmlReadException {
        try {
            reader.close();
        } catch (final XMLStreamException e) {
            throw new XmlReadException(e);
        }
    }

    /**
     * Resets an iterator to enumerate the child elements or
     * child elements matching a specified name, if
     * any, for the current element.
     */
    Object childElements(final EnumTokenMap tokenMap) {
        // A null name means no filter, so every child whose name the token map recognises is
        // returned.
        return childElements(tokenMap, null);
    }

    Object childElements(final EnumTokenMap tokenMap, final Enum_ child) {
        // Iterators are cached on the ElementInfo and reset rather than recreated. Because
        // ElementInfo records are reused for siblings at the same depth, one iterator object
        // serves every element at that depth, and the same object is returned each time.
        if (current.childIterator == null) {
            current.childIterator = new ElementIterator(current, tokenMap, child);
        } else {
            current.childIterator.reset(tokenMap, child);
        }
        return current.childIterator;
    }

    /**
     * Same caching as childElements, but children are reported by prefixed local name with no
     * token lookup or filter.
     */
    Object rawChildElements() {
        if (current.rawChildIterator == null) {
            current.rawChildIterator = new RawElementIterator(current);
        } else {
            current.rawChildIterator.reset();
        }
        return current.rawChildIterator;
    }

    /**
     * Resets an iterator to enumerate the attributes or
     * attributes matching a specified name, if
     * any, for the current element.
     */
    Object attributes(final EnumTokenMap tokenMap, final Enum_ attribute) {
        // Resetting sets inAttributes on the current element, which switches getText and readText
        // to attribute values until the iterator runs out or the element is exited. Attribute
        // counts and values are read straight from the reader, so it must still be on this
        // element's start tag.
        if (current.attributeIterator == null) {
            current.attributeIterator = new AttributeIterator(current, tokenMap, attribute);
        } else {
            current.attributeIterator.reset(tokenMap, attribute);
        }
        return current.attributeIterator;
    }

    Object attributes(final EnumTokenMap tokenMap) {
        return attributes(tokenMap, null);
    }

    Object rawAttributes() {
        // Raw counterpart of attributes: every attribute by local name, with no token map.
        if (current.rawAttributeIterator == null) {
            current.rawAttributeIterator = new RawAttributeIterator(current);
        } else {
            current.rawAttributeIterator.reset();
        }
        return current.rawAttributeIterator;
    }

    /**
     * Gets the text content for the current element, or the value of
     * the current attribute.
     */
    String getText() throws XmlReadException {
        // Element mode consumes events through the element's end tag, so the current element has
        // been left afterwards. Attribute mode reads the value at the iterator's index without
        // moving the reader.
        if (!current.inAttributes) {
            readText(textBuffer);
            return textBuffer.toString();
        } else {
            return current.attributeIterator.getValue();
        }
    }

    /**
     * Same as getText, except that in attribute mode the value comes from the raw attribute
     * iterator.
     */
    String getRawText() throws XmlReadException {
        if (!current.inAttributes) {
            readText(textBuffer);
            return textBuffer.toString();
        } else {
            return current.rawAttributeIterator.getValue();
        }
    }

    /**
     * Reads text content or attribute value into the specified buffer.
     */
    void readText(final TextBuffer text) throws XmlReadException {
        try {
            int eventType;
            if (!current.inAttributes) {
                eventType = reader.getEventType();
                // Text can only be read from the start tag; once a child iterator has advanced
                // past it, the event type differs and the read fails.
                if (eventType != XMLStreamReader.START_ELEMENT) {
                    throw new XMLStreamException("parser must be on START_ELEMENT to read next text", reader.getLocation());
                }
                text.clear();
                do {
                    eventType = reader.next();
                    // Example: for <a>x<!--c-->y</a> the buffer ends as xy. Comments and
                    // processing instructions are skipped; character, whitespace, entity and CDATA
                    // events are appended; a nested start tag or the end of the document is an
                    // error.
                    switch (eventType) {
                        default:
                            throw new XMLStreamException("Unexpected event type " + eventType, reader.getLocation());

                        case XMLStreamReader.START_ELEMENT:
                            throw new XMLStreamException("element text content may not contain START_ELEMENT", reader.getLocation());

                        case XMLStreamReader.PROCESSING_INSTRUCTION:
                        case XMLStreamReader.COMMENT:
                            continue;

                        case XMLStreamReader.END_ELEMENT:
                            // Reaching the end tag pops the current element, so the enclosing
                            // iterator continues from the parent.
                            exitElement(eventType);
                            return;

                        case XMLStreamReader.CHARACTERS:
                        case XMLStreamReader.SPACE:
                        case XMLStreamReader.ENTITY_REFERENCE:
                        case XMLStreamReader.CDATA:
                            text.append(reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength());
                            break;

                        case XMLStreamReader.END_DOCUMENT:
                            throw new XMLStreamException("unexpected end of document when reading element text content", reader.getLocation());
                    }
                } while (true);
            }
            // Reached only in attribute mode, since the element branch leaves only by return or
            // exception; the value comes from the enum-based attribute iterator's current index.
            text.init(current.attributeIterator.getValue());
        } catch (XMLStreamException e) {
            throw new XmlReadException(e);
        }
    }


    /**
     * Reads one event and returns the ElementInfo it belongs to. For a start tag this is the
     * enclosing element, and the new child becomes current. For an end tag it is the element being
     * closed. Otherwise it is the current element, with its eventType updated. Iterators compare
     * this result with their own record to pick out direct children.
     */
    private ElementInfo advance() throws XMLStreamException {
        final int eventType = reader.next();
        ElementInfo rtn;
        switch (eventType) {
            case XMLStreamReader.START_ELEMENT:
                rtn = enterElement(eventType);
                break;

            case XMLStreamReader.END_ELEMENT:
                rtn = exitElement(eventType);
                break;

            default:
                rtn = current;
                current.eventType = eventType;
        }
        return rtn;
    }

    /**
     * Marks the parent with START_ELEMENT so an iterator on it sees a child start, then descends,
     * creating the deeper record only the first time this depth is reached.
     */
    private ElementInfo enterElement(final int eventType) {
        final ElementInfo tmpParentInfo = current;

        current.eventType = eventType;
        if (current.child == null) {
            current.child = new ElementInfo(current);

        }
        current = current.child;
        // A reused record had inElement cleared when its previous sibling closed, so it is set
        // again here.
        current.inElement = true;

        return tmpParentInfo;
    }

    /**
     * Clears the closing record's flags so the next sibling at this depth starts with attribute
     * mode off. It then returns the closed record so advance can report its END_ELEMENT.
     */
    private ElementInfo exitElement(final int eventType) {
        final ElementInfo currentInfo = current;

        current.inElement = false;
        current.eventType = eventType;
        current.endReached = false;
        current.inAttributes = false;

        current = current.parent;
        return currentInfo;
    }

    /**
     * Per-depth state; the parent and child links form a chain from the root down to the deepest
     * depth reached so far.
     */
    private class ElementInfo {

        final ElementInfo parent;
        ElementInfo child = null;

        int eventType = -1;
        ElementIterator childIterator = null;
        RawElementIterator rawChildIterator = null;
        boolean endReached = false;
        AttributeIterator attributeIterator = null;
        RawAttributeIterator rawAttributeIterator = null;
        boolean inAttributes = false;
        /**
         * True from the start tag until the matching end tag; iterators stop when it turns false.
         */
        boolean inElement = true;

        ElementInfo(final ElementInfo parent) {
            this.parent = parent;
        }
    }

    /**
     * Iterable over the current element's direct children whose names map to tokens, optionally
     * only one token. Since iterator() returns this object, it can be looped over once per reset.
     */
    private class ElementIterator implements Iterable_, Iterator {

        private Enum_ match;
        private final ElementInfo elementInfo;
        private EnumTokenMap token;
        private Enum_ enumFilter;
        private boolean started;

        void reset(final EnumTokenMap token, final Enum_ enum_) {
            started = false;
            this.token = token;
            enumFilter = enum_;
        }

        ElementIterator(final ElementInfo elementInfo, final EnumTokenMap token, final Enum_ enum_) {
            this.elementInfo = elementInfo;
            reset(token, enum_);
        }

        public boolean hasNext() {
            // Advances until a direct child start tag whose token passes the filter appears, or
            // until this element's end tag clears inElement. Children with unknown names or the
            // wrong token are skipped, as is any unread subtree of a previous child. The started
            // flag keeps repeated hasNext calls from advancing again until next is called.
            if (!started) {
                try {
                    while (elementInfo.inElement) {
                        if (advance() != elementInfo || elementInfo.eventType != XMLStreamReader.START_ELEMENT) continue;
                        match = token.getToken(reader.getNamespaceURI(), reader.getLocalName());
                        if (match == null || enumFilter != null && match != enumFilter) continue;
                        break;
                    }
                } catch (final XMLStreamException e) {
                    // Iterator methods cannot throw checked exceptions, so the XmlReadException
                    // travels wrapped in UndeclaredThrowableException.
                    throw new UndeclaredThrowableException(new XmlReadException(e));
                }
            }
            started = true;
            if (!elementInfo.inElement) {
                elementInfo.endReached = false;
            }
            return elementInfo.inElement;
        }

        public Enum_ next() {
            if (hasNext()) {
                // Clearing started makes the following hasNext search for the next child.
                started = false;
                return match;
            } else throw new NoSuchElementException();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public Iterator iterator() {
            return this;
        }
    }

    /**
     * Like ElementIterator, but it yields the child's name as a string for every direct child,
     * with no token map or filter.
     */
    private class RawElementIterator implements Iterable_, Iterator {

        private final ElementInfo state;
        String localName;
        private boolean started;

        void reset() {
            started = false;
        }

        public boolean hasNext() {
            if (!started) {
                try {
                    while (state.inElement) {
                        if (advance() != state || state.eventType != XMLStreamReader.START_ELEMENT) continue;
                        localName = reader.getLocalName();
                        if (localName == null) continue;
                        break;
                    }
                    // A prefixed name is joined with an underscore, so p:item becomes p_item.
                    final String prefix = reader.getPrefix();
                    if (prefix != null && prefix.length() > 0) {
                        localName = prefix + "_" + localName;
                    }
                } catch (XMLStreamException e) {
                    throw new UndeclaredThrowableException(new XmlReadException(e));
                }
            }
            started = true;
            if (!state.inElement) {
                state.endReached = false;
            }
            return state.inElement;
        }

        public String next() {
            if (hasNext()) {
                started = false;
                return localName;
            } else throw new NoSuchElementException();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public Iterator iterator() {
            return this;
        }

        RawElementIterator(final ElementInfo state) {
            this.state = state;
            reset();
        }
    }

    /**
     * Iterable over the current element's attributes whose namespace and local name map to tokens,
     * optionally only one token; the matched index is kept so getValue can read the value.
     */
    private class AttributeIterator implements Iterable_, Iterator {

        private final ElementInfo elementInfo;
        private EnumTokenMap token;
        private Enum_ enumFilter;
        private int attributeIndex;
        private Enum_ match;
        private boolean scanned;

        void reset(final EnumTokenMap token, final Enum_ match) {
            elementInfo.inAttributes = true;
            scanned = false;
            this.token = token;
            enumFilter = match;
            // Start before the first attribute, since hasNext pre-increments the index.
            attributeIndex = -1;
            this.match = null;
        }

        String getValue() {
            return reader.getAttributeValue(attributeIndex);
        }

        public boolean hasNext() {
            // Scans forward from the last index. Example: with attributes x and y and filter y,
            // the index moves from -1 to 0 (x, rejected) to 1 (y, accepted), and getValue then
            // reads attribute 1.
            if (!scanned) {
                match = null;
                while (++attributeIndex < reader.getAttributeCount()) {
                    match = token.getToken(reader.getAttributeNamespace(attributeIndex), reader.getAttributeLocalName(attributeIndex));
                    if (match == null || enumFilter != null && match != enumFilter) continue;
                    break;
                }
                // no attribute left that matches the filter
                if (attributeIndex >= reader.getAttributeCount()) {
                    // The last attribute examined may have mapped to a token that failed the
                    // filter. With only x present and filter y, match would still hold x's token
                    // and hasNext would otherwise return true.
                    match = null;
                }
                scanned = true;
            }
            if (match == null) {
                // Once no match remains, attribute mode ends, so later getText calls read element
                // text again.
                elementInfo.inAttributes = false;
            }
            return elementInfo.inAttributes;
        }

        public Enum_ next() {
            if (hasNext()) {
                scanned = false;
                return match;
            } else throw new NoSuchElementException();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public Iterator iterator() {
            return this;
        }

        AttributeIterator(final ElementInfo elementInfo, final EnumTokenMap token, final Enum_ enum_) {
            this.elementInfo = elementInfo;
            reset(token, enum_);
        }
    }

    /**
     * Raw counterpart of AttributeIterator: yields every attribute's local name in document order
     * and keeps the index for getValue.
     */
    private class RawAttributeIterator implements Iterable_, Iterator {

        ElementInfo elementInfo;
        int attributeIndex;
        protected boolean started;
        String localName;

        void reset() {
            elementInfo.inAttributes = true;
            started = false;
            attributeIndex = -1;
            localName = null;
        }

        public boolean hasNext() {
            if (!started) {
                localName = null;
                // Same forward scan as AttributeIterator, without a token lookup; a null local
                // name is passed over.
                while (++attributeIndex < reader.getAttributeCount()) {
                    localName = reader.getAttributeLocalName(attributeIndex);
                    if (localName == null) continue;
                    break;
                }
                started = true;
            }
            if (localName == null) {
                elementInfo.inAttributes = false;
            }
            return elementInfo.inAttributes;
        }

        public String next() {
            if (hasNext()) {
                started = false;
                return localName;

            } else throw new NoSuchElementException();
        }

        public Iterator iterator() {
            return this;
        }

        String getValue() {
            // Reads from the reader at the kept index, so the reader must still be on the
            // element's start tag.
            return reader.getAttributeValue(attributeIndex);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        RawAttributeIterator(final ElementInfo elementInfo) {
            this.elementInfo = elementInfo;
            reset();
        }
    }

}
