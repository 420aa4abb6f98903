/*
 * Callback that takes a reader, the current XmlElement and a string, and returns an XmlElement.
 */
package app.xml;

import xml.reader.XmlElement;

import app.codec.CellSecurityException;
import app.codec.ReferenceSyntaxException;

import java.io.IOException;

public interface ElementHandler
{
    public abstract XmlElement handleElement(XmlReader xmlreader, XmlElement xmlelement, String s)
        throws XmlReadException, ReferenceSyntaxException, IOException, CellSecurityException;
}
