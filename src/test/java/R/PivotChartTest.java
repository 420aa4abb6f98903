package R;

import static org.junit.Assert.*;

import app.codec.CellValue;
import app.codec.LocaleContext;
import app.codec.NestedArray;
import app.codec.TextBuffer;

import chart.ChartModel;
import chart.Series;

import pivot.PageField;
import pivot.PivotCache;

import org.junit.Test;

/**
 * A chart inserted with the active cell in a pivot table is a pivot chart (R/ChartTitles): the
 * table's row items are its categories, its column items its series.
 */
public class PivotChartTest
{
	@Test
	public void chartOverPivotTableTakesItsItemsAndSums() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet data = book.addSheet("Data");
		String[] names = { "Region", "Product", "Month", "Sales" };
		String[][] records = { { "East", "Apples", "Jan" }, { "West", "Pears", "Jan" }, { "East", "Pears", "Feb" },
			{ "North", "Apples", "Feb" }, { "West", "Apples", "Mar" }, { "East", "Apples", "Mar" } };
		for (int c = 0; c < 4; c++)
			data.setText(0, c, names[c]);
		for (int r = 0; r < records.length; r++) {
			for (int c = 0; c < 3; c++)
				data.setText(r + 1, c, records[r][c]);
			data.setNumber(r + 1, 3, 10 * (r + 1));
		}
		Sheet out = book.addSheet("Pivot");
		pivot.PivotTable table = new pivot.PivotTable(new PivotCache(data, new CellRange(0, 0, records.length, 3)), out, 0, 0);
		table.setFieldArea(table.getField("Region"), PageField.eRow);
		table.setFieldArea(table.getField("Product"), PageField.eColumn);
		table.addDataField(table.getField("Sales"), 0).setName(new TextBuffer("Sum of Sales"));
		table.layout();

		ChartDrawing chart = ChartOnRange.insert(out, 3, 1, 3, 1);
		ChartModel model = chart.getChart();
		assertTrue(chart.isPivotGraph());
		model.validateData();

		assertEquals(2, model.getPlot().getSeriesCount());
		Series apples = model.getPlot().getSeries(0), pears = model.getPlot().getSeries(1);
		assertEquals("Apples", apples.getName());
		assertEquals("Pears", pears.getName());
		// East 10+60, North 40, West 50 apples; East 30, West 20 pears, none in the north
		assertEquals(70, apples.getValue(0, 0).getNumber(), 0);
		assertEquals(40, apples.getValue(1, 0).getNumber(), 0);
		assertEquals(50, apples.getValue(2, 0).getNumber(), 0);
		assertTrue(pears.getValue(1, 0).isEmpty());
		NestedArray levels = new NestedArray(NestedArray.class);
		model.getDataSource().getAxisScaleValues((short)0, (short)0, levels);
		NestedArray labels = (NestedArray)levels.getObject(0);
		assertEquals(3, labels.getSize());
		assertEquals("North", ((CellValue)labels.getObject(1)).m_text.toString());

		// A source value changed and the table refreshed: the chart reads the new sums.
		data.setNumber(4, 3, 45);
		table.refresh();
		model.validateData();
		assertEquals(45, model.getPlot().getSeries(0).getValue(1, 0).getNumber(), 0);
	}
}
