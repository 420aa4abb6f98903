/*
 * Tests ClipboardOps copying a view's selection as tab-separated text and pasting it from the
 * active cell, and the sheet's own setClipText and getClipText.
 */
package R;

import static org.junit.Assert.*;

import app.codec.LocaleContext;

import com.mirafen.RangeRef;

import org.junit.Test;

/**
 * Copy and paste of cells as tab-separated text through a sheet view (R.ClipboardOps).
 */
public class ClipboardOpsTest
{
	@Test
	public void copyAndPasteAsTabSeparatedText() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		SheetView view = new SheetView(book, null);
		view.setController(new ObjectController(view));
		sheet.enter(null, 0, 0, "1");
		sheet.enter(null, 0, 1, "x");
		sheet.enter(null, 1, 0, "2");
		sheet.enter(null, 1, 1, "=A1+A2");
		view.getSelection().setSelection(0, 0, 1, 1, 0, 0, 0, 0);

		ClipboardOps ops = new ClipboardOps();
		ops.copy(view);
		// Tabs separate columns and a line end separates rows; the formula A1+A2 is copied as its
		// value, 3.
		assertEquals("1\tx\n2\t3", ops.getText());

		// pasted from the active cell on, a final line end starting no row; the range pasted is selected
		view.getSelection().setActiveCell(4, 3);
		ClipboardOps.paste(view, ops.getText() + "\r\n");
		// Pasted at row 4, column 3, the 3 lands at row 5, column 4 as a number.
		assertEquals(3.0, sheet.getNumber(5, 4), 0);
		assertEquals("x", sheet.getText(4, 4));
		CellRange2 area = view.getSelection().getAreaConst(0);
		assertEquals(4, area.getRow1());
		assertEquals(3, area.getCol1());
		assertEquals(5, area.getRow2());
		assertEquals(4, area.getCol2());
		assertEquals("", sheet.getText(6, 3));

		// two areas: refused, nothing changes
		view.getSelection().addCell(9, 9);
		try {
			ClipboardOps.paste(view, "7");
			fail();
		}
		catch (SheetOpException e) {
		}
		assertEquals("", sheet.getText(9, 9));
	}

	@Test
	public void clipTextAsTextAndSkippingBlanks() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		sheet.enter(null, 0, 1, "keep");
		RangeRef range = new RangeRef(0, 0);
		// With both flags set, the formula text stays text, the empty middle field leaves "keep"
		// in place, and the range grows to column 2.
		sheet.setClipText("=1+1\t\t5", range, true, true);
		assertEquals("=1+1", sheet.getText(0, 0));
		assertEquals("keep", sheet.getText(0, 1));
		assertEquals("5", sheet.getText(0, 2));
		assertEquals(2, range.getCol2());
		// Reading the row back joins the three texts with tabs, the formula as it was entered.
		assertEquals("=1+1\tkeep\t5", sheet.getClipText(0, 0, 0, 2, true));
	}
}
