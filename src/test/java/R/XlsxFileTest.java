/*
 * Checks that the xlsx reader and writer keep a fixture book made by openpyxl intact: values,
 * formulas, an array formula, a defined name, formats, column and row sizes, validation, a
 * conditional format, hyperlinks and page setup. read builds a book under an en-US locale context
 * and loads a file. checkBook holds every assertion about the fixture. It runs on the normal file
 * read, on a read through the DOM director, and on a book that was saved and read back. The last
 * test feeds in a plain text file and a zip with one empty worksheet part, and expects both to be
 * refused.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.codec.ChartPainter;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

import com.mirafen.CellException;

import app.util.PagedByteBuffer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class XlsxFileTest {
    /**
     * Every book read here uses this ID for both of its locales, so the formula and name texts
     * compared below come out in their en-US form.
     */
    private static final int EN_US = ChartPainter.makeLocaleID("en", "US", (short) 0);

    private static DataPointInfo read(File file) throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        book.read(file);
        return book;
    }

    /** The book saved to a new xlsx file with its saver's options, and read again. */
    static DataPointInfo saveAndRead(DataPointInfo book) throws Exception {
        // Each call gets a fresh temp file, so round trips never share a file, and deleteOnExit
        // removes it when the JVM stops.
        File file = File.createTempFile("book", ".xlsx");
        file.deleteOnExit();
        DocumentSaver saver = book.getDocumentSaver();
        saver.save(file, saver.getDocumentSaveOptions());
        return read(file);
    }

    private static String cellText(Sheet sheet, int row, int col) {
        TextBuffer tb = new TextBuffer();
        // The buffer receives the cell's entry text. For formula cells the assertions take the
        // formula source from here and the computed result from getNumber.
        sheet.getCellText(row, col, false, tb);
        return tb.toString();
    }

    /** The contents of src/test/resources/R/openpyxl-book.xlsx (made by openpyxl). */
    private static void checkBook(DataPointInfo book) {
        assertEquals(2, book.getSheetCount());
        assertEquals("My Calc", book.getSheetName(1));
        Sheet data = book.getSheet(0), calc = book.getSheet(1);
        assertEquals("Item", data.getText(0, 0));
        assertEquals(1.5, data.getNumber(1, 1), 0);
        // Indexes are zero-based, so row 2 - 1 and column 2 is C2, the cell whose date serial is
        // 45366.
        assertEquals(45366, data.getNumber(2 - 1, 2), 0);
        assertEquals("=SUM(B2:B3)", cellText(data, 3, 1));
        // The sum gives 13.5, so B3 holds 13.5 - 1.5 = 12, which the formatted text of B3 below
        // also shows as 12.00 kg.
        assertEquals(13.5, data.getNumber(3, 1), 0);
        assertEquals("TRUE", data.getText(4, 0));
        assertEquals("=Data!B4*2", cellText(calc, 0, 0));
        // Data!B4 is 13.5, and doubled that is 27.
        assertEquals(27, calc.getNumber(0, 0), 0);
        assertEquals("=Total+1", cellText(calc, 1, 0));
        // Total names Data!$B$4, as checked further down, so the result is 13.5 + 1 = 14.5.
        assertEquals(14.5, calc.getNumber(1, 0), 0);
        assertEquals("x & <y>", calc.getText(2, 0));
        assertEquals("Gr\u00fc\u00dfe \u20ac", calc.getText(3, 0));
        assertEquals("='My Calc'!A1+1", cellText(data, 3, 2));
        // C4 refers back to the second sheet: 27 + 1 = 28. Formulas must therefore resolve across
        // sheets in both directions.
        assertEquals(28, data.getNumber(3, 2), 0);
        // an array formula over B1:B2
        assertEquals("=Data!B2:B3*2", cellText(calc, 1, 1));
        assertTrue(calc.getCell(1, 1).isMatrix());
        // B2 is the second cell of the array, so it shows Data!B3 doubled: 12 * 2 = 24.
        assertEquals(24, calc.getNumber(1, 1), 0);

        // formats: 0.00 and a date; bold red font; yellow solid fill; thin blue bottom border; merged D1:E1
        assertEquals(2, data.getCellFormat(1, 1).m_nValueFormat);
        assertEquals(14, data.getCellFormat(1, 2).m_nValueFormat);
        assertEquals("Calibri", data.getCellFormat(0, 1).m_font.getName());
        // Heights are in twentieths of a point, as the 30-point row read as 600 confirms, so 220
        // is 11 points.
        assertEquals(220, book.getDefaultFormat().m_font.m_nHeight);
        CellFormat2 a1 = data.getCellFormat(0, 0);
        assertTrue(a1.m_font.m_bBold);
        assertEquals(220, a1.m_font.m_nHeight);
        // The mask drops the alpha byte so that only the RGB part is compared; the same masking is
        // used throughout.
        assertEquals(0xFF0000, a1.m_font.color.getRGB() & 0xFFFFFF);
        CellFormat2 b3 = data.getCellFormat(2, 1);
        assertEquals(1, b3.m_nFillPattern);
        assertEquals(0xFFFF00, b3.m_nFGColor.getRGB() & 0xFFFFFF);
        CellFormat2 b4 = data.getCellFormat(3, 1);
        assertEquals(1, b4.m_border.m_nBottomStyle);
        assertEquals(0x0000FF, b4.m_border.m_nBottomColor.getRGB() & 0xFFFFFF);
        assertTrue(data.getCellFormat(0, 3).m_bMergeCells && data.getCellFormat(0, 4).m_bMergeCells);
        assertTrue(!data.getCellFormat(0, 5).m_bMergeCells);
        assertEquals(2, data.getCellFormat(1, 0).m_nHAlign);
        assertTrue(data.getCellFormat(1, 0).m_bWordWrap);
        app.codec.TextResult shown = new app.codec.TextResult();
        data.getFormattedText(2, 1, false, shown);
        assertEquals("12.00 kg", shown.toString());

        // column A 20 characters wide, row 3 30 points high
        assertEquals((20 * 7 + 5) * 15, data.getColWidth(0));
        // Column B has no width of its own in the fixture, so it reports the default.
        assertEquals(RowInfo.DEFAULT_COL_WIDTH, data.getColWidth(1));
        // 30 points times 20 is 600.
        assertEquals(600, data.getRowHeight(2));

        // The name's formula comes back with absolute references and without a leading =.
        assertEquals("Data!$B$4", book.findDefinedName("Total").getFormula(book, 0, 0, book.getGroup().getBasicLocaleInfo()));

        assertEquals(1, book.getValidationRuleCount());
        ValidationRule rule = book.getValidationRule(0);
        assertEquals(ValidationRule.eInteger, rule.getType());
        assertEquals("1", rule.getFormula1());
        assertEquals("10", rule.getFormula2());
        // The CellRange arguments are row1, col1, row2, col2, as the A1:C4 autofilter below also
        // shows, so this range is F1:F5.
        assertTrue(rule.containsRange(new CellRange(0, 5, 4, 5)));

        assertEquals(1, data.getConditionalFormatInfoCount());
        ConditionalFormat cf = data.getConditionalFormatInfo(0).getConditionalFormat(0);
        assertEquals(5, cf.getOperator());
        // getFormula1 takes a cell position; evaluated at B2, the rule's first formula reads 10.
        assertEquals("10", cf.getFormula1(1, 1));
        assertTrue(cf.isFontBold() && cf.isPatternDefined());

        assertEquals(2, data.getHyperlinkCount());
        hyperlink.Hyperlink site = data.getHyperlink(0), place = data.getHyperlink(1);
        assertEquals(1, site.getType());
        // The & in the query must come back unescaped after reading the XML.
        assertEquals("https://example.com/a?b=1&c=2", site.getLinkString());
        assertEquals("Go", site.getToolTipString());
        assertEquals(0, place.getType());
        assertEquals("'My Calc'!A1", place.getLinkString());
        // Bounds are zero-based, so row 5 and column 1 is B6.
        assertEquals(5, place.getBounds().getRow1());
        assertEquals(1, place.getBounds().getCol1());

        assertTrue(data.getPageSetup().isLandscape());
        assertEquals("&CPrices", data.getPageSetup().getFullHeaderString());
    }

    @Test
    public void readsABookMadeByOpenpyxl() throws Exception {
        // The classpath resource is turned into a File so that the file-based read path is the one
        // exercised.
        checkBook(read(new File(getClass().getResource("openpyxl-book.xlsx").toURI())));
        // the DOM director reads it the same
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        // Given a paged byte buffer and flag 0, the factory picks a director. The assertion pins
        // that choice to the DOM director and not the StAX one.
        ReadDirector dom = ReadDirector.getReadDirector(book,
            new PagedByteBuffer(getClass().getResourceAsStream("openpyxl-book.xlsx")), 0);
        assertTrue(dom instanceof DomReadDirector && !(dom instanceof StaxReadDirector));
        dom.Construct();
        // Recalculation runs before checkBook because checkBook asserts the computed formula
        // results as well as their texts.
        book.getCalcEngine().checkRecalc(book, false, false);
        checkBook(book);
    }

    @Test
    public void savedBookReadsBackTheSame() throws Exception {
        DataPointInfo book = read(new File(getClass().getResource("openpyxl-book.xlsx").toURI()));
        // an autofilter on A1:C4 showing the records whose B is over 2 (row 2 hidden)
        filter.AutoFilter af = new filter.AutoFilter(book.getSheet(0), new CellRange(0, 0, 3, 2));
        book.getSheet(0).setAutoFilter(af);
        // Column 1 of the filter range is B, and it gets the criterion >2. With B2 = 1.5, B3 = 12
        // and B4 = 13.5, only row 2 fails it.
        af.setCustom(1, ">2", false, null);
        File file = File.createTempFile("roundtrip", ".xlsx");
        file.deleteOnExit();
        DocumentSaver saver = book.getDocumentSaver();
        saver.save(file, saver.getDocumentSaveOptions());
        // Saving also points the book at the file it was saved to.
        assertEquals(file, book.file);
        DataPointInfo back = read(file);
        checkBook(back);
        af = back.getSheet(0).getAutoFilter();
        assertEquals(3, af.getRange().getRow2());
        assertEquals(filter.AutoFilter.eCustom, af.getChoice(1));
        assertEquals(">2", af.getCriteria(1, 1));
        // The hidden row comes back with a height of zero.
        assertEquals(0, back.getSheet(0).getRowHeight(1));
    }

    @Test
    public void aFileThatIsNoXlsxOrDamagedIsRefused() throws Exception {
        File file = File.createTempFile("notxlsx", ".xlsx");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        // These bytes are not a zip at all, so the read fails before any part is parsed.
        out.write("just text".getBytes("UTF-8"));
        out.close();
        try {
            read(file);
            fail();
        }
        catch (CellException e) {
            assertTrue(e.getDescription(), e.getDescription().contains("not an xlsx file"));
        }
        // a damaged file leaves the book new, without the sheets read before the damage
        File damaged = File.createTempFile("damaged", ".xlsx");
        damaged.deleteOnExit();
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(getClass().getResource("openpyxl-book.xlsx").toURI()));
        java.util.zip.ZipOutputStream zout = new java.util.zip.ZipOutputStream(new FileOutputStream(damaged));
        // Every entry is copied, but sheet2.xml is given no bytes. The package stays a valid zip,
        // so the failure comes from parsing that part.
        for (java.util.Enumeration en = zip.entries(); en.hasMoreElements();) {
            java.util.zip.ZipEntry entry = (java.util.zip.ZipEntry) en.nextElement();
            zout.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
            if (!entry.getName().equals("xl/worksheets/sheet2.xml"))
                zout.write(zip.getInputStream(entry).readAllBytes());
        }
        zout.close();
        zip.close();
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        try {
            book.read(damaged);
            fail();
        }
        catch (CellException e) {
            assertTrue(e.getDescription(), e.getDescription().contains("bad XML"));
        }
        // The first sheet was already read when the second failed, yet the count is zero, so a
        // failed read leaves no sheets behind.
        assertEquals(0, book.getSheetCount());
    }
}
