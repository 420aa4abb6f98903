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
		ChartModel model = new ChartModel(new LocaleContext());
		model.setDataSource(new ChartDataSource(model));
		model.getPlot().setSeriesCount(1);
		double[] v = { 40, 30, 20, 6, 4, 3 };
		CellArray values = new CellArray();
		values.setSize(1, v.length);
		for (int i = 0; i < v.length; i++)
			values.getValue(0, i).setValue(v[i]);
		model.getPlot().getSeries(0).getSource().setValueArray(SeriesSource.eValues, values);
		model.setChartType((short)10);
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
		assertEquals(7.0, pie.getDataPoint(4).getYValue(), 0);
		MutableBounds first = pie.pieDelegate.m_rect, rect = second.pieDelegate.m_rect;
		assertTrue(rect.x > first.right());
		assertTrue(rect.width > 0 && Math.abs(rect.width - rect.height) <= 2);
		assertTrue(rect.right() < painter.getLegendItem().x);
	}
}
