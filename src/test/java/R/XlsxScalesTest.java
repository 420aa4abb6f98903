/*
 * Reads a fixture holding three kinds of scale rule and checks them through check. It then paints
 * the sheet and samples pixels to confirm the drawn colours, bar and icon, and finally saves the
 * book and runs check again on the copy read back. The second test builds a colour scale and an
 * icon set from scratch and inspects the saved worksheet XML directly. rule returns the first
 * format of the i-th conditional format block, and the blocks are in sheet order: scale, bar,
 * icons.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.codec.LocaleContext;

import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;

/**
 * A colour scale (A1:A5), a data bar (B1:B5), an icon set (C1:C5) and =MOD(7,3) (D1) in a book
 * made by openpyxl: read, painted, saved and read again.
 */
public class XlsxScalesTest {
    private static DataPointInfo read(File file) throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext());
        book.read(file);
        return book;
    }

    private static ConditionalFormat rule(Sheet sheet, int i) {
        return sheet.getConditionalFormatInfo(i).getConditionalFormat(0);
    }

    private static void check(Sheet sheet) {
        // D1 is =MOD(7,3), and 7 = 2 * 3 + 1.
        assertEquals(1, sheet.getNumber(0, 3), 0);
        // Criteria index 1 is the scale's middle point, whose colour is the yellow seen at A3 when
        // painted.
        PieDelegate mid = (PieDelegate)rule(sheet, 0).getColorScale().getCriteria().get(1);
        assertEquals(5, mid.getType());
        assertEquals(0xFFEB84, mid.getColor().getRGB() & 0xFFFFFF);
        assertEquals(0x638EC6, rule(sheet, 1).getDatabar().getBarColor().getRGB() & 0xFFFFFF);
        IconSetRule icons = rule(sheet, 2).getIconSet();
        assertEquals(0, icons.getIconSet());
        assertEquals("67", icons.getIconCriteria()[2].getValue());
    }

    @Test
    public void scalesBarsAndIconsShowAndSurviveASave() throws Exception {
        DataPointInfo book = read(new File(getClass().getResource("openpyxl-scales.xlsx").toURI()));
        check(book.getSheet(0));

        SheetView view = new SheetView(book, null);
        // Moving the active cell to J10 keeps the selection away from A1:C5, so the sampled pixels
        // show only the rule colours.
        view.getSelection().setActiveCell(9, 9);
        BufferedImage image = SheetShapeModelTest.paint(view);
        int w = view.getColWidth(0), h = view.getRowHeight(0);
        // A1 red, A3 (the percentile 50) yellow, A5 green; B5's bar runs most of the way
        assertEquals(0xF8696B, image.getRGB(30 + 3, 18 + h / 2) & 0xFFFFFF);
        assertEquals(0xFFEB84, image.getRGB(30 + 3, 18 + 2 * h + h / 2) & 0xFFFFFF);
        assertEquals(0x63BE7B, image.getRGB(30 + 3, 18 + 4 * h + h / 2) & 0xFFFFFF);
        // The bar is sampled half a column into B, 3 pixels below row 5's top. Its blue must
        // exceed its red by more than 0x30, as the 0x638EC6 bar colour does.
        int bar = image.getRGB(30 + w + w / 2, 18 + 4 * h + 3);
        assertTrue(Integer.toHexString(bar), (bar & 0xFF) > ((bar >> 16) & 0xFF) + 0x30);
        // the icon of C1 (the lowest third) is red
        int icon = image.getRGB(30 + 2 * w + 7, 18 + h / 2);
        // A red icon means a red channel above 0xC0 and a green channel below 0x40.
        assertTrue(Integer.toHexString(icon), ((icon >> 16) & 0xFF) > 0xC0 && ((icon >> 8) & 0xFF) < 0x40);

        File file = File.createTempFile("scales", ".xlsx");
        file.deleteOnExit();
        DocumentSaver saver = book.getDocumentSaver();
        saver.save(file, saver.getDocumentSaveOptions());
        check(read(file).getSheet(0));
    }

    /** A colour scale and an icon set made anew are saved with their default colours and points. */
    @Test
    public void newScaleAndIconSetAreSavedWithTheirDefaults() throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext());
        Sheet sheet = book.addSheet("S");
        ConditionalFormat scale = new ConditionalFormat(sheet), icons = new ConditionalFormat(sheet);
        scale.setType((short)4);
        icons.setType((short)11);
        // Only the icon style is chosen. Everything else the saver writes for these two rules
        // comes from their defaults.
        icons.getIconSet().setIconSet(0);
        // Each call adds one block: A1:A5 for the scale, B1:B5 for the icons.
        sheet.setConditionalFormats(new ConditionalFormat[] { scale }, new CellRange2[] { new CellRange(0, 0, 4, 0) });
        sheet.setConditionalFormats(new ConditionalFormat[] { icons }, new CellRange2[] { new CellRange(0, 1, 4, 1) });
        File file = File.createTempFile("scales", ".xlsx");
        file.deleteOnExit();
        DocumentSaver saver = book.getDocumentSaver();
        saver.save(file, saver.getDocumentSaveOptions());
        java.util.zip.ZipFile zip = new java.util.zip.ZipFile(file);
        // Reading the raw part checks what the saver wrote, not what a reader makes of it. The
        // only sheet is saved as sheet1.xml.
        String part = new String(zip.getInputStream(zip.getEntry("xl/worksheets/sheet1.xml")).readAllBytes(), "UTF-8");
        zip.close();
        // orange to light yellow, opaque
        assertTrue(part, part.contains("<color rgb=\"FFFF7128\"/><color rgb=\"FFFFEF9C\"/>"));
        // The icon set ends with points at 33 and 67 percent.
        assertTrue(part, part.contains("<cfvo type=\"percent\" val=\"33\"/><cfvo type=\"percent\" val=\"67\"/></iconSet>"));
    }
}
