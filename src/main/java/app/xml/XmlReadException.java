package app.xml;

/**
 * Thrown when an XML part cannot be read: the parser failed or a value had the wrong form. The
 * parser's exception is kept as the cause.
 */
public class XmlReadException extends Exception
{
    public XmlReadException(Exception cause)
    {
        // The parser's or the conversion's exception stays reachable as the cause.
        super(cause);
    }
}
