/*
 * Tests A1 references both ways: CellRefs writes rows, columns, '$' flags and sheet names as text,
 * and AreaRefParser and CellReferenceParser read text back, including the rejection of
 * out-of-range rows and columns. A last test checks how CellRange.subtract splits a range around a
 * cut.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.codec.CellReferenceParser;
import app.codec.ChartPainter;
import app.codec.IntField;
import app.codec.LocaleContext;
import app.codec.ReferenceSyntaxException;
import app.codec.TextBuffer;

import org.junit.Test;

public class A1TextTest {
    private static final int EN_US = ChartPainter.makeLocaleID("en", "US", (short) 0);

    private final LocaleContext lc = new LocaleContext(EN_US, EN_US);
    private final AreaRefParser parser = new AreaRefParser();

    /** Parses text with AreaRefParser and writes it back with the parsed '$' flags. */
    private String roundTrip(String text) {
        IntField scanner = new IntField(lc);
        scanner.init(text);
        assertTrue(text, parser.cvtArea(scanner, true));
        TextBuffer tb = new TextBuffer();
        // The parser reports relative flags and formatArea takes absolute ones, so each flag is
        // negated; for "$C5:A$2" the corners come back as A$2 (row 1, col 0, row absolute) and
        // then $C5 (row 4, col 2, col absolute).
        CellRefs.formatArea(parser.getRow1(), parser.getCol1(), parser.getRow2(), parser.getCol2(),
                !parser.isRow1Relative(), !parser.isCol1Relative(), !parser.isRow2Relative(), !parser.isCol2Relative(),
                false, tb);
        return tb.toString();
    }

    @Test
    public void referencesAndAreasToTextAndBack() throws Exception {
        // The arguments are a zero-based row, then a column: (2, 1) is B3, and (1048575, 16383) is
        // the last cell, XFD1048576.
        assertEquals("$B$3", CellRefs.formatRCNr(2, 1, true));
        assertEquals("XFD1048576", CellRefs.formatRCNr(1048575, 16383, false));

        // Column letters read in either case; a single '$' corner survives normalizing.
        IntField scanner = new IntField(lc);
        scanner.init("ab12");
        CellPosition pos = new CellPosition();
        assertTrue(parser.cvtRCNr(scanner, pos));
        // Both are zero-based, so row 12 is 11 and column AB is 26 + 1 = 27.
        assertEquals(11, pos.row);
        assertEquals(27, pos.col);
        assertEquals("A$2:$C5", roundTrip("$C5:A$2"));
        assertEquals("B:D", roundTrip("b:d"));
        assertEquals("3:$7", roundTrip("3:$7"));

        // Sheet names are quoted when they need it, with an apostrophe doubled.
        DataPointInfo book = new DataPointInfo(lc);
        TextBuffer tb = new TextBuffer();
        CellRefs.formatArea(book.addSheet("Data"), 0, 0, 1, 1, false, false, true, true, false, tb);
        assertEquals("Data!A1:$B$2", tb.toString());
        tb.clear();
        CellRefs.formatArea(book.addSheet("Bob's list"), 4, 2, 4, 2, true, true, true, true, false, tb);
        assertEquals("'Bob''s list'!$C$5", tb.toString());
        tb.clear();
        // Q1 is itself a cell address, and the sheet name is expected to be quoted.
        CellRefs.formatArea(book.addSheet("Q1"), 0, 0, 0, 0, false, false, false, false, false, tb);
        assertEquals("'Q1'!A1", tb.toString());

        CellReferenceParser a1 = new CellReferenceParser();
        assertEquals("B2:C10", a1.getArea("b2:C10").toString());
        assertEquals("A:C", a1.getArea("A:C").toString());
        assertEquals(27, a1.getCell("AB1").getCol());
        // The cases are: row 0, a column past XFD, a row past 1048576, a row of 2^32 + 1 that
        // would read as 1 if cut to 32 bits, and trailing text.
        for (String bad : new String[] { "A0", "XFE1", "A1048577", "A4294967297", "A1x" }) {
            try {
                a1.getCell(bad);
                fail(bad);
            } catch (ReferenceSyntaxException expected) {
            }
        }
        scanner.init("A1B");
        // The trailing letter after A1 makes the whole area fail to parse.
        assertFalse(parser.cvtArea(scanner, false));
    }

    @Test
    public void subtractLeavesTheBandsAroundTheCut() {
        // Cutting D4:E5 out of A1:J10 leaves the full rows above it, the pieces left and right of
        // it within its rows, and the full rows below it.
        CellRange[] parts = new CellRange(0, 0, 9, 9).subtract(new CellRange(3, 3, 4, 4));
        StringBuilder text = new StringBuilder();
        for (CellRange part : parts)
            text.append(part).append(' ');
        assertEquals("A1:J3 A4:C5 F4:J5 A6:J10 ", text.toString());
    }
}
