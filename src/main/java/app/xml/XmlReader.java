/*
 * Contract for a reader over XML whose element and attribute names resolve to enum tokens. It
 * hands out sub-readers bound to a namespace context and to element and attribute enum classes. It
 * exposes child elements and attributes as Object, either all of them or per token, and in raw
 * form. It also converts text to int, double, boolean, Guid, Calendar, or an enum constant or its
 * adapter.
 */
package app.xml;

import xml.reader.XmlElement;

import app.codec.CellSecurityException;
import app.codec.Guid;
import app.codec.ReferenceSyntaxException;
import app.codec.TextBuffer;

import enumadapter.EnumConstantAdapter;

import java.io.IOException;
import java.util.Calendar;

import net.sf.retrotranslator.runtime.java.lang.Enum_;

public interface XmlReader
{

    public abstract XmlReader getSubReader(NamespaceContext namespacecontext, Class elementClass, Class attributeClass)
        throws XmlReadException;

    public abstract void close()
        throws XmlReadException;

    public abstract Object childElements();

    public abstract Object childElements(Enum_ token);

    public abstract Object attributes();

    public abstract Object attributes(Enum_ token);

    public abstract String getText()
        throws XmlReadException;

    public abstract void getText(TextBuffer textbuffer)
        throws XmlReadException;

    /**
     * Besides XmlReadException, the numeric getters declare NumberFormatException and getDate
     * declares IllegalArgumentException; these are unchecked, so callers are not forced to catch
     * them.
     */
    public abstract int getInt()
        throws XmlReadException, NumberFormatException;

    public abstract double getDouble()
        throws XmlReadException, NumberFormatException;

    public abstract boolean getBoolean()
        throws XmlReadException;

    public abstract Guid getGUID()
        throws XmlReadException;

    public abstract Calendar getDate()
        throws XmlReadException, IllegalArgumentException;

    public abstract Enum_ getEnum(Class enumClass)
        throws XmlReadException;

    public abstract EnumConstantAdapter getEnumAdapter(Class enumClass)
        throws XmlReadException;

    public abstract XmlElement readAttributesAndElements(String s)
        throws XmlReadException, ReferenceSyntaxException, IOException, CellSecurityException;

    /**
     * The ElementHandler overload declares the same checked exceptions as
     * ElementHandler.handleElement, so a handler's failures can pass through unchanged.
     */
    public abstract XmlElement readAttributesAndElements(String s, ElementHandler elementhandler)
        throws XmlReadException, ReferenceSyntaxException, IOException, CellSecurityException;

    public abstract Object rawChildElements();

    public abstract Object rawAttributes();
    public abstract String getRawText() throws XmlReadException;
}
