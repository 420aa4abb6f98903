package chart;

import static org.junit.Assert.*;

import app.codec.CellArray;
import app.codec.LocaleContext;
import app.geometry.MutableBounds;

import org.junit.Test;

/**
 * In a stacked column chart the columns of the second series stand on those of the first: same
 * place across, the second starting where the first ends.
 */
public class BarSeriesRendererTest
{
	@Test
	public void stackedColumnsStandOnEachOther() throws Exception
	{
		ChartModel model = new ChartModel(new LocaleContext());
		model.setDataSource(new ChartDataSource(model));
		model.getPlot().setSeriesCount(2);
		for (int s = 0; s < 2; s++)
		{
			CellArray values = new CellArray();
			// One row of two values: series 0 holds 10 and 10, series 1 holds 20 and 20.
			values.setSize(1, 2);
			for (int i = 0; i < 2; i++)
				values.getValue(0, i).setValue(10 * (s + 1));
			model.getPlot().getSeries(s).getSource().setValueArray(SeriesSource.eValues, values);
		}
		model.getPlot().getPrimaryPlotGroup().setGrouping(PlotGroup.eStacked);

		ChartPainter painter = new ChartPainter(model, null);
		painter.setBounds(0, 0, 400, 300);
		ChartImage.paint(painter, 400, 300, false);

		MutableBounds first = ((BarSeriesRenderer)painter.getPlotInfo().getSeriesInfo(0)).getBarRect(0);
		MutableBounds second = ((BarSeriesRenderer)painter.getPlotInfo().getSeriesInfo(1)).getBarRect(0);
		assertEquals(first.x, second.x);
		assertEquals(first.width, second.width);
		// Screen y grows downward, so the first bar's top edge is the second bar's bottom, within
		// 1 pixel of rounding.
		assertEquals(first.y, second.y + second.height, 1);
		// The second series' values are twice the first's (20 against 10), so its bar is twice as
		// tall.
		assertEquals(2.0, (double)second.height / first.height, 0.1);
	}
}
