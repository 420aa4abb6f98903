/*
 * Tests a chart that ChartOnRange inserts on A1:C4 of a fresh book; JUnit makes a new instance for
 * each test. The series are read from the cells through the chart's data source, so entered values
 * and the formula in C4 flow into the plot values. Sheet edits such as row inserts move the
 * series' references. ys turns a series' plot values into x:y text for comparing.
 */
package R;

import static org.junit.Assert.*;

import app.codec.CellValue;
import app.codec.LocaleContext;
import app.codec.NestedArray;
import app.codec.TextResult;

import chart.ChartModel;
import chart.DataPoint;
import chart.Series;
import chart.ValueList;

import org.junit.Test;

/**
 * A chart inserted on a range of numbers with a header row and a category column: its series
 * are read from the cells through the formula engine.
 */
public class ChartDrawingTest
{
	/**
	 * Field initialisers run before the constructor body, so the book exists when the sheet is
	 * added.
	 */
	private final DataPointInfo book = new DataPointInfo(new LocaleContext());
	private final Sheet sheet;
	private final ChartDrawing chart;

	/** A1:C4: North and South by Jan, Feb, Mar; C3 is empty, C4 a formula. */
	public ChartDrawingTest() throws Exception
	{
		sheet = book.addSheet("Data");
		String[][] rows = { { "", "North", "South" }, { "Jan", "10", "4" }, { "Feb", "20", "" }, { "Mar", "30", "=B4*2" } };
		chart = ChartOnRange.insert(sheet, rows);
	}

	/**
	 * Lists each plotted point as x:y, separated by spaces; the x values are the category numbers
	 * 1, 2 and 3.
	 */
	private static String ys(ValueList values)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < values.getValueCount(); i++)
			s.append(values.getValue(i).getXValue()).append(':').append(values.getValue(i).getYValue()).append(' ');
		return s.toString().trim();
	}

	@Test
	public void seriesByColumnWithNamesAndCategories() throws Exception
	{
		ChartModel model = chart.getChart();
		assertEquals(2, model.getPlot().getSeriesCount());
		Series north = model.getPlot().getSeries(0), south = model.getPlot().getSeries(1);
		assertEquals("North", north.getName());
		assertEquals("South", south.getName());
		assertEquals("Data!$B$2:$B$4", north.getSource().getReference(1).getFormula(true));
		assertEquals("1.0:10.0 2.0:20.0 3.0:30.0", ys(north.getPlotValues()));
		// The empty cell is no point; the formula's value is.
		assertEquals("1.0:4.0 3.0:60.0", ys(south.getPlotValues()));
		assertEquals(3, south.getDataPointCount());
		assertFalse(south.getDataPoint(1).isPlottable());

		NestedArray levels = new NestedArray(NestedArray.class);
		// Level 0 of the category axis holds the three month labels from column A.
		chart.getDataSource().getAxisScaleValues((short)0, (short)0, levels);
		NestedArray labels = (NestedArray)levels.getObject(0);
		assertEquals(3, labels.getSize());
		assertEquals("Feb", ((CellValue)labels.getObject(1)).m_text.toString());
		// Legend entries: a series by its name, a point (of a chart coloured by point) by its category.
		assertEquals("South", south.getLegendBuffer(new TextResult()).toString());
		assertEquals("Feb", north.getDataPoint(1).getLegendBuffer(new TextResult()).toString());

		// Changed cells are read again, and the formulas reading them computed first.
		sheet.enter(null, 1, 1, "15");
		sheet.enter(null, 3, 1, "40");
		// B2, set to 15, is read again. B4, set to 40, makes C4's =B4*2 give 80 before south is
		// read.
		assertEquals(15.0, north.getPlotValues().getValue(0).getYValue(), 0);
		assertEquals(80.0, south.getPlotValues().getValue(1).getYValue(), 0);
		// Pointing north's values at column C and invalidating the data gives column C's 4, an
		// empty cell and 80.
		model.getPlot().getSeries(0).getSource().setFormula(1, "Data!$C$2:$C$4");
		model.invalidateData();
		assertEquals("1.0:4.0 3.0:80.0", ys(north.getPlotValues()));
	}

	@Test
	public void emptyCellsAsZeroOrBetweenTheirNeighbours()
	{
		Series south = chart.getChart().getPlot().getSeries(1);
		chart.getChart().getPlot().setEmptyValuesType((short)1);
		// South's empty middle value becomes 0 under the first setting. Under the second it is
		// taken halfway between its neighbours 4 and 60, giving 32, and is flagged as
		// interpolated.
		assertEquals("1.0:4.0 2.0:0.0 3.0:60.0", ys(south.getPlotValues()));
		chart.getChart().getPlot().setEmptyValuesType((short)2);
		assertEquals("1.0:4.0 2.0:32.0 3.0:60.0", ys(south.getPlotValues()));
		assertTrue(south.getDataPoint(1).isInterpolatedPlotValue());
	}

	@Test
	public void stackedAndPercentValuesSitOnTheSeriesBefore()
	{
		ChartModel model = chart.getChart();
		// Before grouping, the value axis spans the smallest and largest values of both series, 4
		// and 60.
		assertEquals(4.0, model.getPlot().getAxesImpl(0).getValueLimit(true, false), 0);
		assertEquals(60.0, model.getPlot().getAxesImpl(0).getValueLimit(false, false), 0);
		model.getPlot().getPrimaryPlotGroup().setGrouping((short)1);
		DataPoint p = model.getPlot().getSeries(1).getPlotValues().getValue(1);
		// Stacked, south's Mar point sits on north's 30: its top is 30 + 60 = 90, and its base,
		// the extra value, is 30.
		assertEquals(90.0, p.getYValue(), 0);
		assertEquals(30.0, p.getExtraValue(), 0);
		// The value axis reaches from the stacks' base to their top; the categories are 1 to 3.
		assertEquals(0.0, model.getPlot().getAxesImpl(0).getValueLimit(true, false), 0);
		assertEquals(90.0, model.getPlot().getAxesImpl(0).getValueLimit(false, false), 0);
		assertEquals(3.0, model.getPlot().getAxesImpl(0).getCategoryLimit(false, false), 0);
		model.getPlot().getPrimaryPlotGroup().setGrouping((short)2);
		p = model.getPlot().getSeries(1).getPlotValues().getValue(0);
		// As percent, south's Jan point tops the stack at 100 and starts at north's share, 10 of
		// 10 + 4, about 71.4.
		assertEquals(100.0, p.getYValue(), 1e-9);
		assertEquals(10 / 14.0 * 100, p.getExtraValue(), 1e-9);
	}

	@Test
	public void referencesMoveWithInsertedRows() throws Exception
	{
		sheet.getDrawingImpl().addShape(chart);
		// One full row inserted at the top moves the reference from B2:B4 to B3:B5. The name and
		// values stay, since the cells moved with it.
		sheet.insertRange(0, 0, 0, Sheet.kMaxCol, Sheet.eShiftRows);
		Series north = chart.getChart().getPlot().getSeries(0);
		assertEquals("Data!$B$3:$B$5", north.getSource().getReference(1).getFormula(true));
		assertEquals("North", north.getName());
		assertEquals("1.0:10.0 2.0:20.0 3.0:30.0", ys(north.getPlotValues()));
	}

	@Test
	public void rowsWiderThanTallGiveSeriesByRow() throws Exception
	{
		SheetView view = new SheetView(book, null);
		// Only A1:C2 is selected, two rows by three columns. The first column gives one series,
		// Jan, whose points are North's 10 and South's 4.
		view.getSelection().setSelection(0, 0, 1, 2, 0, 0, 0, 0);
		chart.parseSelection(view.getSelection());
		ChartModel model = chart.getChart();
		assertEquals(1, model.getPlot().getSeriesCount());
		assertEquals("Jan", model.getPlot().getSeries(0).getName());
		assertEquals("1.0:10.0 2.0:4.0", ys(model.getPlot().getSeries(0).getPlotValues()));
	}
}
