/*
 * Builds source sheets with a header row over records and checks PivotCache: its records and the
 * items of each field, including blank, error and date items. It also checks a number field with
 * more distinct values than the item limit, which keeps its record numbers but has no items and
 * cannot be placed in the row area.
 */
package pivot;

import static org.junit.Assert.*;

import R.CellFormat2;
import R.CellRange;
import R.DataPointInfo;
import R.Sheet;
import app.codec.CellValue;
import app.codec.LocaleContext;

import org.junit.Test;

/**
 * The cache of a source range: its fields and their distinct items, empty and error cells as items,
 * and the limit of 32,500 distinct items in a field of numbers.
 */
public class PivotCacheTest
{
	/** The book's sheet "Data": a column Region of the regions (null: an empty cell) beside a column of the numbers. */
	static Sheet addRegionSheet(DataPointInfo book, String numberName, String[] regions, double[] numbers) throws Exception
	{
		Sheet sheet = book.addSheet("Data");
		sheet.setText(0, 0, "Region");
		sheet.setText(0, 1, numberName);
		// Record r goes to sheet row r + 1; the number is set even when the region is null.
		for (int r = 0; r < regions.length; r++) {
			if (regions[r] != null)
				sheet.setText(r + 1, 0, regions[r]);
			sheet.setNumber(r + 1, 1, numbers[r]);
		}
		return sheet;
	}

	@Test
	public void readsFieldsWithBlankAndErrorItems() throws Exception
	{
		Sheet sheet = addRegionSheet(new DataPointInfo(new LocaleContext()), "Sales", new String[] { "East", "west", "West", null, "East" }, new double[] { 1, 2, 3, 4, 5 });
		CellValue error = new CellValue();
		error.setError(CellValue.eErrNA);
		sheet.setValue(2, 1, error);
		// The range takes in the header row 0 and five records in rows 1 to 5.
		PivotCache cache = new PivotCache(sheet, new CellRange(0, 0, 5, 1));

		assertEquals(5, cache.getRecordCount());
		// Found by the name "region" although the header reads "Region".
		ItemRecord region = cache.getItemRecord("region");
		// Three items: East, then west and West as one, then the blank; records 1 and 2 share
		// their item.
		assertEquals(3, region.getItemCount());
		assertEquals("East", region.getItemText(0));
		assertEquals(region.getRecordItem(1), region.getRecordItem(2));
		assertTrue(region.getItem(region.getRecordItem(3)).isBlank());
		ItemRecord sales = cache.getItemRecord(1);
		// The #N/A set in sheet row 2, record 1, keeps the field from being numeric, and that
		// record's number reads as NaN.
		assertFalse(sales.isNumeric());
		assertTrue(sales.getItem(sales.getRecordItem(1)).isError());
		assertTrue(Double.isNaN(sales.getRecordNumber(1)));
		assertEquals(5.0, sales.getRecordNumber(4), 0);
	}

	@Test
	public void numbersInADateFormatAreDateItems() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Data");
		sheet.setText(0, 0, "Day");
		CellFormat2 date = new CellFormat2();
		date.m_nValueFormat = 14;
		sheet.setNumber(1, 0, 45356);
		sheet.initCell(1, 0).setCellFormat(book.newFormat(date));
		sheet.setNumber(2, 0, 45356);
		PivotCache cache = new PivotCache(sheet, new CellRange(0, 0, 2, 0));
		ItemRecord day = cache.getItemRecord(0);
		assertTrue(day.hasDates());
		// The same number gives two items because only row 1 carries the date format; the
		// unformatted one is item 1.
		assertEquals(2, day.getItemCount());
		assertTrue(day.getItem(0).isDate());
		assertEquals(45356, day.getItem(0).getRawNumber(), 0);
		assertEquals("3/5/24", day.getItemText(0)); // value format 14 of the locale
		assertEquals(1, day.getItem(1).getIndex());
	}

	@Test
	public void numberFieldPastTheItemLimitKeepsNumbersButNoItems() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Data");
		sheet.setText(0, 0, "Id");
		sheet.setText(0, 1, "Kind");
		// 32,501 distinct ids, one past the limit, while Kind alternates between 0 and 1.
		for (int r = 1; r <= 32501; r++) {
			sheet.setNumber(r, 0, r);
			sheet.setNumber(r, 1, r % 2);
		}
		PivotCache cache = new PivotCache(sheet, new CellRange(0, 0, 32501, 1));
		assertTrue(cache.getItemRecord(0).isOverLimit());
		assertEquals(0, cache.getItemRecord(0).getItemCount());
		// Record 32500 is sheet row 32501, whose id is 32501.
		assertEquals(32501.0, cache.getItemRecord(0).getRecordNumber(32500), 0);
		assertEquals(2, cache.getItemRecord(1).getItemCount());
		PivotTable table = new PivotTable(cache, book.addSheet("Pivot"), 0, 0);
		try {
			table.setFieldArea(table.getFieldAt(0), PageField.eRow);
			fail();
		}
		catch (PivotErrors e) {
			assertSame(PivotErrors.eTooManyItems, e.getType());
		}
		assertTrue(cache.getItemRecord(1).hasOnlyIntegers());

		// The last id becomes 1, a repeat, so 32,500 distinct values remain and refresh brings the
		// field back under the limit.
		sheet.setNumber(32501, 0, 1);
		cache.refresh();
		assertFalse(cache.getItemRecord(0).isOverLimit());
		assertEquals(32500, cache.getItemRecord(0).getItemCount());
	}
}
