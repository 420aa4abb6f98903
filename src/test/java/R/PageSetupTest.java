package R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.codec.ChartPainter;
import app.codec.LocaleContext;

import java.util.Arrays;

import org.junit.Test;

public class PageSetupTest {
    /**
     * The same en-US locale serves both arguments of the book's locale context.
     */
    private static final int EN_US = ChartPainter.makeLocaleID("en", "US", (short) 0);

    @Test
    public void headerSectionsAndPageBreaks() throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        Sheet sheet = book.addSheet("Report");
        PageSetup ps = sheet.getPageSetup();
        assertTrue(ps.isShowGridLines());
        assertFalse(ps.isShowRowHeading(3));
        // The default texts come from the (blank) resource table: no header.
        assertNull(ps.getHeader());
        assertEquals("", ps.getFullHeaderString());

        // A page break only updates the layout; a new header marks the book changed.
        ps.getRowBreaks().add(8);
        assertFalse(book.isModified());
        ps.setHeader("&LLeft&CMid&RRight");
        assertTrue(book.isModified());
        // headerParts holds the left, centre and right sections in that order.
        assertArrayEquals(new String[] { "Left", "Mid", "Right" }, ps.headerParts);
        assertEquals("&LLeft&CMid&RRight", ps.getFullHeaderString());
        // Plain text is the centre section; text before &C without &L is the left one; empty
        // sections are left out when joined.
        ps.setFooter("Page");
        assertEquals("&CPage", ps.getFullFooterString());
        ps.setFooter("x&Cy");
        assertEquals("x&Cy", ps.getFooter());
        // getFooter keeps the text as set; only the full string gets the &L marker.
        assertEquals("&Lx&Cy", ps.getFullFooterString());
        ps.setFooter("x&Ry");
        // Text before &R with no marker is the centre section.
        assertEquals("&Cx&Ry", ps.getFullFooterString());

        // Breaks are kept ascending and distinct; removing one closes the gap.
        PageBreakList rows = sheet.getPageSetup().getRowBreaks();
        rows.add(3);
        rows.add(5);
        // A duplicate add leaves three breaks: 3, 5 and 8.
        rows.add(5);
        assertEquals(3, rows.getBreakCount());
        // Only the first getBreakCount entries are compared.
        assertArrayEquals(new int[] { 3, 5, 8 }, Arrays.copyOf(rows.getBreaks(), 3));
        assertEquals(5, rows.getNextBreak(4));
        // No break after row 9 gives -1.
        assertEquals(-1, rows.getNextBreak(9));
        rows.remove(5);
        assertEquals(2, rows.getBreakCount());
        assertFalse(rows.isPageBreak(5));
        assertEquals(8, rows.getNextBreak(4));
        ps.getColBreaks().add(2);
        assertEquals(1, ps.getColBreaks().getBreakCount());
        // Column breaks are a list of their own; the row breaks are still two.
        assertEquals(2, rows.getBreakCount());
    }
}
