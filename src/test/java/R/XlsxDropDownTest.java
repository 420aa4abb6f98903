package R;

import static org.junit.Assert.assertEquals;

import app.codec.ChartPainter;
import app.codec.LocaleContext;
import app.drawing.shapes.Drawing;

import org.junit.Test;

/** A drop-down saved in the sheet's VML part and read back, with no window on the book. */
public class XlsxDropDownTest {
    private static final int EN_US = ChartPainter.makeLocaleID("en", "US", (short) 0);

    @Test
    public void dropDownSurvivesTheRoundTrip() throws Exception {
        DataPointInfo book = new DataPointInfo(new LocaleContext(EN_US, EN_US));
        Sheet sheet = book.addSheet("Sheet1");
        for (int r = 0; r < 4; r++)
            sheet.setText(r, 0, "Item" + (r + 1));
        VmlShape box = new VmlShape(sheet, sheet.getDrawingImpl());
        box.getClientAnchor().setPosition(1, 1, 3, 2);
        sheet.getDrawingImpl().addShape(box);
        box.setRange("A1:A4");
        box.setCellLink("D1");
        box.setValue(3);

        DataPointInfo back = XlsxFileTest.saveAndRead(book);

        Drawing drawing = back.getSheet(0).getDrawingImpl();
        assertEquals(1, drawing.getShapeCount());
        VmlShape read = (VmlShape) drawing.getShapeImpl(0);
        assertEquals(20, read.m_eControl);
        assertEquals("A1:A4", read.getRange());
        assertEquals("D1", read.getCellLink());
        assertEquals(1, read.getClientAnchor().getCol1());
        assertEquals(2, read.getClientAnchor().getRow2());
        assertEquals(3, read.getValue());
        assertEquals("Item3", ((VmlShape.Model) read.getModel()).getItemText(3, false).toString());
    }
}
