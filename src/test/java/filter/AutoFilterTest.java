package filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.codec.LocaleContext;
import app.drawing.shapes.DrawingView;

import com.mirafen.View;

import org.junit.Test;

import R.DataPointInfo;
import R.SheetObject;
import R.Sheet;
import R.VmlShape;

/**
 * An autofilter's drop-down in a label cell, hosted in the sheet view: its list holds the fixed
 * rows, the field's values once each in order, blanks and non-blanks; choosing a value hides the
 * records without it, choosing all shows them again.
 */
public class AutoFilterTest
{
	@Test
	public void dropDownChoiceFiltersRecords() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		String[] region = { "Region", "west", "east", "", "west" };
		for (int r = 0; r < region.length; r++) {
			// Row 3 is left empty so the list holds a blank.
			if (region[r].length() > 0)
				sheet.setText(r, 0, region[r]);
			sheet.enter(null, r, 1, r == 0 ? "Sales" : String.valueOf(r * 10));
		}
		View view = new View(book);
		// The range covers two columns, so the filter has one drop-down for each.
		AutoFilter filter = view.getRange(0, 0, 4, 1).autoFilter();
		// the filter's own, not shapes of the sheet's drawing (which is saved)
		assertEquals(0, sheet.getDrawingImpl().getShapeCount());
		assertEquals(2, filter.getDropDownCount());
		VmlShape box = filter.getDropDown(0);
		assertTrue(box.isUsedByFilter());
		((DrawingView)view.getSSView().getOverlay(0)).getPainter(0, 3);
		VmlShape.View boxView = (VmlShape.View)((SheetObject)box.getShapeViewRef().get()).getView();
		VmlShape.Model model = boxView.getComboBoxModel();
		// all, top 10, custom, east, west, blanks, non-blanks
		assertEquals(7, model.getNumItems());
		// Items count from 1: all, top 10 and custom take 1 to 3, so the sorted values start at 4.
		assertEquals("east", model.getItemText(4, true).toString());
		assertEquals("west", model.getItemText(5, true).toString());
		// Choosing west keeps the label row and rows 1 and 4 and hides the rest.
		model.setSelection(5, true);
		boxView.m_listener.onSelection();
		assertEquals("xx--x", shown(sheet));
		// A drop-down with a choice in effect is shown in its special colour.
		assertTrue(model.getUseSpecialColor());
		// Item 6, blanks, keeps only row 3 besides the label row.
		model.setSelection(6, true);
		boxView.m_listener.onSelection();
		assertEquals("x--x-", shown(sheet));
		// Item 1, all, shows every row again.
		model.setSelection(1, true);
		boxView.m_listener.onSelection();
		assertEquals("xxxxx", shown(sheet));
		// A new autofilter over column A alone takes the place of the old one, which is left with
		// no drop-downs.
		assertEquals(1, view.getRange(0, 0, 4, 0).autoFilter().getDropDownCount());
		assertEquals(0, filter.getDropDownCount());
	}

	@Test
	public void numbersListInOrderWithoutBlankRows() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		// The duplicate 30 appears in the list once, and the values are ordered as numbers, 5, 30,
		// 100, not as text.
		String[] sales = { "Sales", "30", "5", "30", "100" };
		for (int r = 0; r < sales.length; r++)
			sheet.enter(null, r, 0, sales[r]);
		View view = new View(book);
		VmlShape box = view.getRange(0, 0, 4, 0).autoFilter().getDropDown(0);
		((DrawingView)view.getSSView().getOverlay(0)).getPainter(0, 3);
		VmlShape.Model model = ((VmlShape.View)((SheetObject)box.getShapeViewRef().get()).getView()).getComboBoxModel();
		// all, top 10, custom, 5, 30, 100: no blanks or non-blanks
		assertEquals(6, model.getNumItems());
		assertEquals("5", model.getItemText(4, true).toString());
		assertEquals("100", model.getItemText(6, true).toString());
	}

	private static String shown(Sheet sheet)
	{
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < 5; r++)
			s.append(sheet.isRowHidden(r) ? '-' : 'x');
		return s.toString();
	}
}
