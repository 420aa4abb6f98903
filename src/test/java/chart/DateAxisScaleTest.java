package chart;

import static org.junit.Assert.*;

import app.codec.CellFormat4;
import app.codec.LocaleContext;
import app.codec.TextResult;

import org.junit.Test;

import R.CellFormat2;
import R.ChartOnRange;
import R.DataPointInfo;
import R.Sheet;

/**
 * A chart inserted on a range whose categories are dates gets a date axis: a month a step from
 * the first month to the last, each point at its month, labelled by month; as a category axis
 * its labels are the cells' dates as formatted.
 */
public class DateAxisScaleTest
{
	@Test
	public void datesOfCategoriesGoOnAMonthAxis() throws Exception
	{
		// 15 January, 15 February and 15 April 2024: no March
		ChartModel model = chartOnDates(45306, 45337, 45397);

		Series series = model.getPlot().getSeries(0);
		// Point 2 (15 April) lies at x 4: months are counted from January as 1, and the empty
		// March still takes a place.
		assertEquals(4.0, series.getPlotValues().getValue(2).getXValue(), 0);
		Axis x = model.getPlot().getXAxis(0);
		assertTrue(x.isTimeScale());
		DateAxisScale scale = x.getTimeScaleImpl();
		assertEquals(5, scale.m_sBaseUnit);
		// The axis runs from 45292 to 45383, the first days of January and April 2024: 45306 - 14
		// and 45397 - 14.
		assertEquals(45292, scale.m_dMinimum, 0);
		assertEquals(45383, scale.m_dMaximum, 0);
		// Value 2 is March, which gets a label although no date falls in it.
		assertEquals("Mar-24", scale.formatValueAt(0, 2, new TextResult()).toString());

		// Scale type 0 turns this into a category axis; validateData reads the data again so the
		// scale and the x values change.
		x.setScaleType((short)0);
		model.validateData();
		// Category labels use the cells' m/d/yyyy format. The points now stand at 1, 2, 3 by
		// position, so point 1 is at x 2.
		assertEquals("2/15/2024", x.m_scale.formatValueAt(0, 1, new TextResult()).toString());
		assertEquals(2.0, series.getPlotValues().getValue(1).getXValue(), 0);
	}

	/** Two points on the same date leave the axis in months when the dates lie months apart. */
	@Test
	public void sameDateTwiceKeepsTheMonthAxis() throws Exception
	{
		// 15 January, 15 February twice and 15 April 2024
		ChartModel model = chartOnDates(45306, 45337, 45337, 45397);
		model.validateData();

		DateAxisScale scale = model.getPlot().getXAxis(0).getTimeScaleImpl();
		assertEquals(5, scale.m_sBaseUnit);
		// January to April gives four months; the repeated date adds no month and does not narrow
		// the unit.
		assertEquals(4, scale.getValueCount());
	}

	/**
	 * A chart inserted on the dates given, formatted m/d/yyyy, in column A from row 2, beside
	 * sales of 10, 20, ... under the heading "Sales" in column B, in an en-US book.
	 */
	private static ChartModel chartOnDates(double... dates) throws Exception
	{
		// The full name is needed because chart.ChartPainter hides this class's simple name in
		// this package.
		int enUS = app.codec.ChartPainter.makeLocaleID("en", "US", (short)0);
		DataPointInfo book = new DataPointInfo(new LocaleContext(enUS, enUS));
		Sheet sheet = book.addSheet("Data");
		CellFormat4 number = new CellFormat4(book);
		number.setCustomFormat("m/d/yyyy");
		CellFormat2 style = new CellFormat2();
		style.m_nValueFormat = (short)book.makeValueFormat(number.getValueFormatObject()).m_nIndexCode;
		sheet.enter(null, 0, 1, "Sales");
		for (int r = 0; r < dates.length; r++) {
			sheet.setNumber(r + 1, 0, dates[r]);
			sheet.getCell(r + 1, 0).m_format = book.newFormat(style);
			sheet.setNumber(r + 1, 1, 10 * (r + 1));
		}
		// The range spans rows 0 to dates.length and columns 0 to 1, so it takes in the heading
		// row.
		return ChartOnRange.insert(sheet, 0, 0, dates.length, 1).getChart();
	}
}
