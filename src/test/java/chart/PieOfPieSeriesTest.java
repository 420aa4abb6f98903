package chart;

import static org.junit.Assert.*;

import app.codec.CellArray;
import app.codec.LocaleContext;
import app.geometry.MutableBounds;

import org.junit.Test;

/**
 * A pie of pie draws its last points in a second pie, right of the first and clear of the
 * legend, and the first pie's last slice stands for them.
 */
public class PieOfPieSeriesTest
{
	@Test
	public void secondPieHoldsTheLastPointsBesideTheFirst()
	{
		ChartModel model = pieOfPie(40, 30, 20, 6, 4, 3);
		model.getLegend().setVisible(true);

		ChartPainter painter = new ChartPainter(model, null);
		painter.setBounds(0, 0, 600, 400);
		ChartImage.paint(painter, 600, 400, true);

		PieOfPieSeries pie = (PieOfPieSeries)painter.getPlotInfo().getSeriesInfo(0);
		ExtraPieSeriesInfo second = pie.getExtraSeriesInfo();
		// by position, the last third of the points go to the second pie
		assertEquals(5, pie.getSize());
		assertEquals(2, second.getSize());
		assertEquals(4.0, second.getDataPoint(0).getYValue(), 0);
		// The slice standing for the second pie holds their sum: 4 + 3 = 7.
		assertEquals(7.0, pie.getDataPoint(4).getYValue(), 0);
		MutableBounds first = pie.pieDelegate.m_rect, rect = second.pieDelegate.m_rect;
		assertTrue(rect.x > first.right());
		// The second pie may be off round by 2 pixels at most.
		assertTrue(rect.width > 0 && Math.abs(rect.width - rect.height) <= 2);
		// The second pie ends left of the legend.
		assertTrue(rect.right() < painter.getLegendItem().x);
	}

	/**
	 * A negative point of the second part takes its size: its slice of a bar of pie stacks in
	 * the bar like the others, its wedge of the second pie sweeps its share of the circle.
	 */
	@Test
	public void negativePointTakesItsSizeInTheBarOrSecondPie()
	{
		for (int bar = 0; bar < 2; bar++) {
			ChartModel model = pieOfPie(40, 30, 20, 6, -4, 3);
			// The first pass draws a second pie; the second pass draws a bar.
			model.getPlot().getPlotGroup(0).setBOPPOPTypeBar(bar == 1);
			ChartPainter painter = new ChartPainter(model, null);
			painter.setBounds(0, 0, 600, 400);
			ChartImage.paint(painter, 600, 400, true);

			ExtraPieSeriesInfo second = ((PieOfPieSeries)painter.getPlotInfo().getSeriesInfo(0)).getExtraSeriesInfo();
			AxisState first = second.getWedge(0), last = second.getWedge(1);
			if (bar == 1) {
				MutableBounds rect = second.pieDelegate.m_rect, top = first.getBounds(), bottom = last.getBounds();
				assertEquals(rect.y, top.y);
				assertEquals(top.bottom(), bottom.y);
				assertEquals(rect.bottom(), bottom.bottom());
				// The bar's parts go by size: the -4 counts as 4 against 3, so the ratio is 4/3.
				assertEquals(4.0 / 3, (double)top.height / bottom.height, 0.05);
			}
			else {
				// The wedge's offsetY holds its sweep: 360 * 4 / 7 is about 205.7 degrees for the
				// -4, and the 3 gets the rest.
				assertEquals(360.0 * 4 / 7, first.offsetY, 0.001);
				assertEquals(360.0 * 3 / 7, last.offsetY, 0.001);
			}
		}
	}

	/** A pie of pie chart of one series of the values given. */
	private static ChartModel pieOfPie(double... v)
	{
		ChartModel model = new ChartModel(new LocaleContext());
		model.setDataSource(new ChartDataSource(model));
		model.getPlot().setSeriesCount(1);
		CellArray values = new CellArray();
		values.setSize(1, v.length);
		for (int i = 0; i < v.length; i++)
			values.getValue(0, i).setValue(v[i]);
		model.getPlot().getSeries(0).getSource().setValueArray(SeriesSource.eValues, values);
		model.setChartType((short)10);
		return model;
	}
}
