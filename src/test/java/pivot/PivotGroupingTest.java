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
		table.getField("Qty").groupNumbers(Double.NaN, Double.NaN, 10);
		table.layout();
		String[] labels = { "<1", "1-10", "11-20", "21-30", "31-40", ">41" };
		// No record falls below or above the range, so only the four inner buckets show.
		for (int i = 1; i <= 4; i++)
			assertEquals(labels[i], out.getText(i + 1, 0));
		double[] sums = { 25, 35, 55, 75 };
		for (int i = 0; i < 4; i++)
			assertEquals(sums[i], out.getCell(i + 2, 1).getNumber(), 0);
		assertEquals(190, out.getCell(6, 1).getNumber(), 0);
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
		assertFalse(qty.getCacheField().isGrouped());
		try {
			qty.groupNumbers(0, 40, 0.001);
			fail();
		}
		catch (PivotErrors e) {
			assertSame(PivotErrors.eTooManyItems, e.getType());
		}
		assertFalse(qty.getCacheField().isGrouped());
		qty.groupNumbers(0, 40, 20);
		assertEquals("<0", qty.getCacheField().getShownItemText(0));
		assertEquals("0-19", qty.getCacheField().getShownItemText(1));
		assertEquals("20-40", qty.getCacheField().getShownItemText(2));
	}
}
