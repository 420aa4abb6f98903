/*
 * Groups the values of a row field three ways (numeric ranges, a hand-picked group of items, dates
 * by months or by days) and checks the labels, the sums and the refused bounds. Each test builds
 * its own book; makeTable shares the numeric set-up. Grouping is always called before layout so
 * that the laid-out sheet shows the buckets. After a manual group, refresh re-reads changed source
 * cells, and a save and read back must give the same cells.
 */
package pivot;

import static org.junit.Assert.*;

import R.CellRange;
import R.DataPointInfo;
import R.Sheet;
import app.codec.LocaleContext;

import org.junit.Test;

/**
 * Numeric grouping (NumericRangeGroup) of a row field: the bucket labels the code builds, the
 * sums per bucket, and the bounds it refuses.
 */
public class PivotGroupingTest
{
	/**
	 * Qty is both the row field and the only data field, so each bucket's cell sums the Qty values
	 * themselves. The Sales column of ones is never read, and layout is left to the caller so
	 * grouping can come first.
	 */
	private PivotTable makeTable(Sheet out) throws Exception
	{
		Sheet data = out.getBook().addSheet("Data");
		data.setText(0, 0, "Qty");
		data.setText(0, 1, "Sales");
		int[] qty = { 10, 20, 30, 40, 5, 15, 25, 35, 1, 2, 3, 4 };
		for (int r = 0; r < qty.length; r++) {
			data.setNumber(r + 1, 0, qty[r]);
			data.setNumber(r + 1, 1, 1);
		}
		PivotTable table = new PivotTable(new PivotCache(data, new CellRange(0, 0, qty.length, 1)), out, 0, 0);
		table.setFieldArea(table.getField("Qty"), PageField.eRow);
		table.addDataField(table.getField("Qty"), 0);
		return table;
	}

	@Test
	public void bucketsFromLeastToGreatestNumber() throws Exception
	{
		Sheet out = new DataPointInfo(new LocaleContext()).addSheet("Pivot");
		PivotTable table = makeTable(out);
		// NaN for both bounds lets the code take them from the data: the least value, 1, starts
		// the first inner bucket, and a width of 10 gives 1-10 through 31-40.
		table.getField("Qty").groupNumbers(Double.NaN, Double.NaN, 10);
		table.layout();
		String[] labels = { "<1", "1-10", "11-20", "21-30", "31-40", ">41" };
		// No record falls below or above the range, so only the four inner buckets show.
		for (int i = 1; i <= 4; i++)
			assertEquals(labels[i], out.getText(i + 1, 0));
		// Worked sums: 1-10 holds 10, 5, 1, 2, 3 and 4, which make 25; 11-20 holds 20 and 15 (35);
		// 21-30 holds 30 and 25 (55); 31-40 holds 40 and 35 (75).
		double[] sums = { 25, 35, 55, 75 };
		for (int i = 0; i < 4; i++)
			assertEquals(sums[i], out.getCell(i + 2, 1).getNumber(), 0);
		// The grand total is 25 + 35 + 55 + 75 = 190.
		assertEquals(190, out.getCell(6, 1).getNumber(), 0);
		// Six items in all: the four inner buckets plus the below and above ones, which exist even
		// though they stay empty.
		assertEquals(6, table.getField("Qty").getCacheField().getShownItemCount());
	}

	@Test
	public void refusesAnEndBelowTheStartAndTooManyBuckets() throws Exception
	{
		Sheet out = new DataPointInfo(new LocaleContext()).addSheet("Pivot");
		PivotTable table = makeTable(out);
		PageField qty = table.getField("Qty");
		try {
			qty.groupNumbers(50, 10, 5);
			fail();
		}
		catch (PivotErrors e) {
			assertSame(PivotErrors.eEndingLessThanStart, e.getType());
		}
		// A refused call leaves the field ungrouped rather than half grouped.
		assertFalse(qty.getCacheField().isGrouped());
		try {
			// A width of 0.001 over 0 to 40 would ask for 40,000 buckets.
			qty.groupNumbers(0, 40, 0.001);
			fail();
		}
		catch (PivotErrors e) {
			assertSame(PivotErrors.eTooManyItems, e.getType());
		}
		assertFalse(qty.getCacheField().isGrouped());
		// Index 0 is the below-range bucket. The last bucket runs up to the end bound, so it reads
		// 20-40 rather than 20-39.
		qty.groupNumbers(0, 40, 20);
		assertEquals("<0", qty.getCacheField().getShownItemText(0));
		assertEquals("0-19", qty.getCacheField().getShownItemText(1));
		assertEquals("20-40", qty.getCacheField().getShownItemText(2));
	}

	@Test
	public void manualGroupMakesAFieldOutsideTheGroupedOne() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet data = PivotCacheTest.addRegionSheet(book, "Sales", new String[] { "East", "West", "North", "East", "South" }, new double[] { 1, 2, 3, 4, 5 });
		Sheet out = book.addSheet("Pivot");
		PivotTable table = new PivotTable(new PivotCache(data, new CellRange(0, 0, 5, 1)), out, 0, 0);
		PageField region = table.getField("Region");
		table.setFieldArea(region, PageField.eRow);
		table.addDataField(table.getField("Sales"), 0);
		// The lowercase "north" still picks the North item, and the new Area field becomes the
		// outer row field.
		PageField area = region.groupItems("Area", "Cold", new String[] { "north", "West" });
		table.layout();
		// Rows: the group with its items, its subtotal, then each other item on its own.
		assertEquals("Area", out.getText(1, 0));
		assertEquals("Region", out.getText(1, 1));
		assertEquals("Cold", out.getText(2, 0));
		assertEquals("North", out.getText(2, 1));
		assertEquals("West", out.getText(3, 1));
		// Cold's subtotal is West 2 plus North 3.
		assertEquals(5, out.getCell(4, 2).getNumber(), 0);
		assertEquals("East", out.getText(5, 0));
		assertEquals(5, out.getCell(6, 2).getNumber(), 0);

		// Record 2 is West, so its sales go from 2 to 10 and, after refresh, Cold's subtotal
		// becomes 10 + 3 = 13.
		data.setNumber(2, 1, 10);
		table.refresh();
		assertEquals(13, out.getCell(4, 2).getNumber(), 0);
		assertSame(area.getCacheField(), table.getCache().getItemRecord("Area"));
	}

	@Test
	public void groupingsOpenAgainFromTheSavedBook() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		// With groupNumbers(0, 40, 20) below, 41 falls into the above-range bucket.
		Sheet data = PivotCacheTest.addRegionSheet(book, "Qty", new String[] { "East", "West", "North", "East", "South" }, new double[] { 1, 11, 21, 31, 41 });
		Sheet out = book.addSheet("Pivot");
		PivotTable table = new PivotTable(new PivotCache(data, new CellRange(0, 0, 5, 1)), out, 0, 0);
		table.setFieldArea(table.getField("Region"), PageField.eRow);
		table.setFieldArea(table.getField("Qty"), PageField.eColumn);
		table.addDataField(table.getField("Qty"), 1);
		table.getField("Qty").groupNumbers(0, 40, 20);
		table.getField("Region").groupItems("Area", "Cold", new String[] { "North", "West" });
		table.layout();
		java.io.File file = java.io.File.createTempFile("groups", ".xlsx");
		file.deleteOnExit();
		R.DocumentSaver saver = book.getDocumentSaver();
		saver.save(file, saver.getDocumentSaveOptions());
		DataPointInfo read = new DataPointInfo(new LocaleContext());
		read.read(file);
		// Sheet index 1 is the Pivot sheet, added after Data. The comparison below covers the
		// first 10 rows and 6 columns.
		PivotTable again = read.getSheet(1).getPivotRangeImpl(0);
		assertEquals(PageField.eRow, again.getField("Area").getArea());
		assertEquals("0-19", again.getField("Qty").getCacheField().getShownItemText(1));
		for (int r = 0; r < 10; r++)
			for (int c = 0; c < 6; c++)
				assertEquals(r + "," + c, out.getText(r, c), read.getSheet(1).getText(r, c));
	}

	@Test
	public void datesGroupByMonthsAndByDays() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet data = book.addSheet("Data");
		data.setText(0, 0, "Day");
		data.setText(0, 1, "Sales");
		R.CellFormat2 format = new R.CellFormat2();
		format.m_nValueFormat = 14;
		format = book.newFormat(format);
		double[] days = { 45296, 45311, 45332, 45352 }; // 1/5/24, 1/20/24, 2/10/24, 3/1/24
		for (int r = 0; r < days.length; r++) {
			data.setNumber(r + 1, 0, days[r]);
			data.initCell(r + 1, 0).setCellFormat(format);
			data.setNumber(r + 1, 1, r + 1);
		}
		Sheet out = book.addSheet("Pivot");
		PivotTable table = new PivotTable(new PivotCache(data, new CellRange(0, 0, 4, 1)), out, 0, 0);
		PageField day = table.getField("Day");
		table.setFieldArea(day, PageField.eRow);
		table.addDataField(table.getField("Sales"), 0);
		// Fourteen items: twelve months plus the below and above buckets, whose labels are taken
		// from the first and last date.
		day.groupDates(GroupingItem.eMonths, 1);
		table.layout();
		ItemRecord field = day.getCacheField();
		assertEquals(14, field.getShownItemCount());
		assertEquals("<1/5/24", field.getShownItemText(0));
		assertEquals(">3/1/24", field.getShownItemText(13));
		assertEquals(field.getShownItemText(1), out.getText(2, 0));
		// January sums records 1 and 2 (1 + 2), February holds record 3 and March record 4.
		assertEquals(3, out.getCell(2, 1).getNumber(), 0);
		assertEquals(3, out.getCell(3, 1).getNumber(), 0);
		assertEquals(4, out.getCell(4, 1).getNumber(), 0);

		// Regrouping reuses the same ItemRecord. Thirty-day buckets start at the first date, so
		// the first holds records 1 and 2 (3) and the second records 3 and 4 (7).
		day.groupDates(GroupingItem.eDays, 30);
		table.layout();
		assertEquals("1/5/24 - 2/3/24", field.getShownItemText(1));
		assertEquals("2/4/24 - 3/1/24", field.getShownItemText(2));
		assertEquals(3, out.getCell(2, 1).getNumber(), 0);
		assertEquals(7, out.getCell(3, 1).getNumber(), 0);
	}
}
