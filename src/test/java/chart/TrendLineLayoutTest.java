package chart;

import static org.junit.Assert.*;

import app.ui.GraphicsDrawingContext;

import java.awt.image.BufferedImage;

import org.junit.Test;

import R.ChartOnRange;

/**
 * A series' trend line is fitted to its values and drawn through the series' axes.
 */
public class TrendLineLayoutTest
{
	/** A column chart of the values 10, 20, 30, 40 on a range. */
	private static ChartModel chart() throws Exception
	{
		String[][] rows = { { "", "Sales" }, { "Jan", "10" }, { "Feb", "20" }, { "Mar", "30" }, { "Apr", "40" } };
		return ChartOnRange.insert(rows).getChart();
	}

	@Test
	public void linearTrendLineIsDrawnThroughTheColumnTops() throws Exception
	{
		ChartModel model = chart();
		Series series = model.getPlot().getSeries(0);
		Trendline trend = series.addTrendLine();
		trend.getRWLine().set(1, 10, 0, false);
		trend.setForecast(0.5, 0.5);
		ChartPainter painter = new ChartPainter(model, null);
		painter.setBounds(0, 0, 400, 300);
		ChartImage picture = ChartImage.paint(painter, 400, 300, true);
		BufferedImage image = picture.image;
		GraphicsDrawingContext dc = picture.dc;

		// This is the colour the test looks for as the trend line. It must differ from the
		// columns' colour, or the two could not be told apart.
		int line = dc.toColor(10).getRGB();
		int column = dc.toColor(series.getBackDrop().getFill().getBrush(series.getAutoPaletteIndex()).getFillColor()).getRGB();
		assertTrue(line != column);
		// at each column's middle the line meets the column's top, higher for each column
		PlotInfo plot = painter.getPlotInfo();
		int columns = 0, lastTop = Integer.MAX_VALUE;
		for (int x = plot.x; x < plot.right(); x++)
		{
			int start = x;
			while (x < plot.right() && columnTop(image, x, column) >= 0)
				x++;
			// Runs under 3 pixels wide are skipped, so stray pixels of the colour are not taken as
			// columns.
			if (x - start < 3)
				continue;
			int middle = (start + x) / 2, top = columnTop(image, middle, column), at = -1;
			for (int y = 0; y < image.getHeight() && at < 0; y++)
				if (image.getRGB(middle, y) == line)
					at = y;
			assertTrue("no trend line over column " + columns, at >= 0);
			// The line must be within 3 pixels of the column's top.
			assertEquals(top, at, 3);
			// The values rise, so each top is higher: a smaller y than the last.
			assertTrue(top < lastTop);
			lastTop = top;
			columns++;
		}
		assertEquals(4, columns);
	}

	/** A trend line added after the legend was first listed gets an entry after its series'. */
	@Test
	public void trendLineAddedLaterIsListedInTheLegend() throws Exception
	{
		ChartModel model = chart();
		model.getLegend().validate();
		// One entry for the series.
		assertEquals(1, model.getLegend().getItemCount());
		model.getPlot().getSeries(0).addTrendLine();
		model.getLegend().validate();
		// Validating again picks up the new trend line as a second entry.
		assertEquals(2, model.getLegend().getItemCount());
	}

	/** The topmost y of the colour in the plot's column x, -1 when none. */
	private static int columnTop(BufferedImage image, int x, int rgb)
	{
		for (int y = 0; y < image.getHeight(); y++)
			if (image.getRGB(x, y) == rgb)
				return y;
		return -1;
	}

	@Test
	public void fittedValuesOfLinearAndPolynomialLines() throws Exception
	{
		Trendline trend = chart().getPlot().getSeries(0).addTrendLine();
		double[] x = { 1, 2, 3, 4 }, y = { 1, 3, 2, 5 };
		TrendLineLayout fit = new TrendLineLayout();
		// least squares: slope 5.5 / 5 = 1.1 through the means (2.5, 2.75), so through 0
		assertTrue(fit.fit(trend, x, y, 4));
		assertEquals(5.5, fit.valueAt(5), 1e-9);
		assertEquals(0, fit.valueAt(0), 1e-9);
		// intercept set to 1: slope sum(x (y - 1)) / sum(x x) = 23 / 30
		trend.setIntercept(1);
		assertTrue(fit.fit(trend, x, y, 4));
		// 1 + 3 * 23 / 30 = 3.3
		assertEquals(1 + 3 * 23 / 30.0, fit.valueAt(3), 1e-9);

		// order 2 through y = x^2 - 2x + 3 gives the curve back
		trend.setAutoIntercept();
		trend.setType((short)0);
		// These are x^2 - 2x + 3 at 1 to 4; at 5 it gives 25 - 10 + 3 = 18.
		double[] q = { 2, 3, 6, 11 };
		assertTrue(fit.fit(trend, x, q, 4));
		assertEquals(18, fit.valueAt(5), 1e-9);
		assertEquals(3, fit.valueAt(0), 1e-9);
		// order 4 needs 5 values
		trend.setOrder(4);
		// Only four values are given, so the fit must fail and report false.
		assertFalse(fit.fit(trend, x, q, 4));
	}
}
