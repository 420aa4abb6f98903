/*
 * Writes XML text into a StringWriter supplied by the caller. Each attribute overload writes a
 * leading space, the name, and the value in quotes; the overloads that take a default write
 * nothing when the value equals that default. CalendarToString builds a yyyy-MM-ddTHH:mm:ss
 * timestamp, using padNumber to zero-fill each field.
 */
package app.codec;

import java.io.StringWriter;
import java.util.Calendar;

public class XmlWriter {

    /**
     * Links each element to its enclosing one; the constructor starts the chain with a root whose
     * parent is null.
     */
    private class ElementInfo {

        ElementInfo(ElementInfo parentElement) {
            this.parent = parentElement;
        }
        final ElementInfo parent;
    }

    private java.io.StringWriter writer;        // The XMl is written to this stream
    private final TextBuffer scratch = new TextBuffer();
    
    private ElementInfo current;
    private boolean appending;

    public XmlWriter(java.io.StringWriter writer) {
        this.writer = writer;
        this.current = new ElementInfo(null);
        this.appending = false;
    }

    public final void write(String s) {
        this.writer.write(s);
    }

    public final void writeAttribute(String name, boolean value, boolean defValue) {
        if (value != defValue) {
            this.writeAttribute(name, value);
        }
    }

    public final void writeAttribute(String name, boolean value) {
        // Booleans are written as "1" or "0", and this overload also writes a space after the
        // closing quote.
        this.writer.write(" " + name + "=" + (value ? "\"1\" " : "\"0\" "));
    }

    public final void writeAttribute(String name, String value, String defValue) {
        // A null value writes nothing, as does a value equal to defValue, so callers can pass null
        // for an absent attribute.
        if (value != null && !value.equals(defValue)) {
            this.writeAttribute(name, value);
        }
    }

    public final void writeAttribute(String name, String value) {
        // The value goes through XmlCharEscaper, so characters that XML reserves can appear in it.
        this.writer.write(" " + name + "=\"" + XmlCharEscaper.escapeString(value) + "\"");
    }

    public final void writeAttribute(String name, int value, int defValue) {
        if (value != defValue) {
            this.writeAttribute(name, value);
        }
    }

    public final void writeAttribute(String name, int value) {
        this.writer.write(" " + name + "=\"" + value + "\"");
    }

    /**
     * Formats a Calendar as yyyy-MM-ddTHH:mm:ss.
     * @param cal includes Date data
     * @return the formatted date and time
     */
    public static String CalendarToString(Calendar cal) {
        TextBuffer buf = new TextBuffer();
        int m_nLength;
        Calendar.getInstance();

        // prepare to build a text string that represents the date.
        m_nLength = 0;
        buf.m_nLength = m_nLength;

        // year
        buf.append(cal.get(Calendar.YEAR));
        buf.append("-");

        // month
        buf.append(padNumber(cal.get(Calendar.MONTH) + 1, 2));
        buf.append("-");

        // date
        buf.append(padNumber(cal.get(Calendar.DATE), 2));
        buf.append("T");

        // time
        // hour
        buf.append(padNumber(cal.get(Calendar.HOUR_OF_DAY), 2));
        buf.append(":");

        // minutes
        buf.append(padNumber(cal.get(Calendar.MINUTE), 2));
        buf.append(":");

        // seconds
        buf.append(padNumber(cal.get(Calendar.SECOND), 2));

        return buf.toString();
    }

    /**
     * CalendarToString support
     * @param num the number to format
     * @param size the minimum number of digits
     * @return the number, left-padded with zeros
     */
    private static TextBuffer padNumber(int num, int size) {

        TextBuffer result = new TextBuffer();

        result.append(num);

        // Each pass inserts "0" at position 0 until the length reaches size, so 7 with size 2
        // gives "07" and 123 stays "123".
        while (result.length() < size) {
            result.insert("0", 0);
        }

        return result;
    }
    
    public final void writeAttribute(String name, TextBuffer value) {
        // The buffer's text is escaped exactly as in the String overload.
        this.writer.write(" " + name + "=\"" + XmlCharEscaper.escapeString(value.toString()) + "\"");
    }    
}
