package R;

import static org.junit.Assert.*;

import app.codec.LocaleContext;

import com.mirafen.CellException;

import org.junit.Test;

/**
 * AutoFill continues a custom list of the book (AutoFillList.fillSeries).
 */
public class AutoFillListTest
{
	@Test
	public void fillContinuesTheListAndWraps() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		AutoFillList lists = book.getAutoFillList();
		// the built-in lists come from blank resource texts: none is made
		assertEquals(0, lists.getSize());
		lists.addItems("north,east,south,west");
		assertEquals("north,east,south,west", lists.getItems(0));

		sheet.setText(0, 0, "east");
		// Starting from east in A1, the list runs on and wraps: south, west, north, east.
		lists.fillSeries(sheet, 0, 0, 4, 0, 1, 0, 1);
		assertEquals("south", sheet.getText(1, 0));
		assertEquals("west", sheet.getText(2, 0));
		assertEquals("north", sheet.getText(3, 0));
		assertEquals("east", sheet.getText(4, 0));

		// to the right, from a run of two
		sheet.setText(0, 2, "south");
		sheet.setText(0, 3, "west");
		// From the run south, west in C1:D1, the next cell to the right takes north.
		lists.fillSeries(sheet, 0, 3, 0, 1, 0, 1, 2);
		assertEquals("north", sheet.getText(0, 4));

		sheet.setText(6, 0, "zebra");
		try {
			// A value on no list refuses the fill, and nothing is written below it.
			lists.fillSeries(sheet, 6, 0, 2, 0, 1, 0, 1);
			fail();
		}
		catch (CellException e) {
		}
		assertEquals("", sheet.getText(7, 0));
	}
}
