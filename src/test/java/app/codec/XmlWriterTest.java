/*
 * Checks XmlWriter's ISO text for a Calendar and its rule of writing an attribute only when it
 * differs from its default, each attribute with a leading space.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;
import java.util.Calendar;

import org.junit.Test;

public class XmlWriterTest {

    @Test
    public void calendarIsPaddedIsoText() {
        Calendar cal = Calendar.getInstance();
        // Calendar months count from zero, so FEBRUARY is used, and each field comes out padded to
        // two digits.
        cal.set(2001, Calendar.FEBRUARY, 3, 4, 5, 6);
        assertEquals("2001-02-03T04:05:06", XmlWriter.CalendarToString(cal));
    }

    @Test
    public void defaultAttributesAreOmitted() {
        StringWriter out = new StringWriter();
        XmlWriter w = new XmlWriter(out);
        // Values equal to their defaults, and a null string, write nothing; the TextBuffer form
        // takes no default and is always written.
        w.writeAttribute("a", 1, 1);
        w.writeAttribute("b", "x", "x");
        w.writeAttribute("c", (String) null, "x");
        w.writeAttribute("d", 7, 0);
        w.writeAttribute("e", new TextBuffer("t"));
        assertEquals(" d=\"7\" e=\"t\"", out.toString());
    }
}
