package chart;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

import R.ChartDrawing;
import R.ChartOnRange;

/**
 * A column chart inserted on a range paints its columns, as tall as their values, into an image,
 * and paints them anew when a cell of the range changes.
 */
public class ChartPainterTest
{
	@Test
	public void columnChartPaintsColumnsAsTallAsTheirValues() throws Exception
	{
		// Heights are checked as ratios to the first column, so these asserts do not depend on the
		// scale the axis picks; 0.1 allows for whole-pixel rounding.
		ChartDrawing drawing = ChartOnRange.insert(ChartOnRange.SALES_BY_MONTH);
		ChartModel model = drawing.getChart();
		ChartPainter painter = new ChartPainter(model, null);
		painter.setBounds(0, 0, 400, 300);
		int[] heights = paintColumns(painter, model);
		assertTrue(heights[0] > 0);
		assertEquals(2.0, (double)heights[1] / heights[0], 0.1);
		assertEquals(3.0, (double)heights[2] / heights[0], 0.1);

		// a changed cell: the next paint reads it and lays the chart out anew
		drawing.getSheet().enter(null, 3, 1, "5");
		// The same painter is painted again with no reset, so the paint itself must notice the
		// edited cell and lay the chart out anew.
		heights = paintColumns(painter, model);
		// After the edit the third column is half as tall as the first.
		assertEquals(0.5, (double)heights[2] / heights[0], 0.1);
	}

	/**
	 * A surface chart (type 13) has no renderer: like type 5 it paints its plot with no series,
	 * flat on the axes of type 5 (a plot that takes the type, not one made anew at each ask) or in 3D.
	 */
	@Test
	public void surfaceChartPaintsItsPlotWithoutSeries() throws Exception
	{
		ChartModel model = ChartOnRange.insert(ChartOnRange.SALES_BY_MONTH).getChart();
		model.setChartType((short)13);
		ChartPainter painter = new ChartPainter(model, null);
		painter.setBounds(0, 0, 400, 300);
		for (int i = 0; i < 2; i++) {
			model.getPlot().set3Dimensional(i == 1);
			ChartImage.paint(painter, 400, 300, true);
			// This runs for a flat plot (i == 0) and a 3D plot (i == 1); in both, the plot keeps
			// type 13 and holds no series.
			assertTrue(painter.getPlotInfo().checkType((short)13));
			assertEquals(0, painter.getPlotInfo().getSize());
		}
	}

	/** A chart area with a shadow border shows the shadow along its right and bottom edges. */
	@Test
	public void chartAreaShadowShowsAtRightAndBottom() throws Exception
	{
		ChartModel model = ChartOnRange.insert(ChartOnRange.SALES_BY_MONTH).getChart();
		model.getBackDrop().getLineStyle().setShadow(true);
		ChartPainter painter = new ChartPainter(model, null);
		painter.setBounds(0, 0, 400, 300);
		BufferedImage image = ChartImage.paint(painter, 400, 300, true).image;
		// Masking with 0xFFFFFF drops alpha, so only the colour is compared. The last pixel column
		// and the last pixel row must be black where the shadow falls.
		assertEquals(0, image.getRGB(399, 150) & 0xFFFFFF);
		assertEquals(0, image.getRGB(200, 299) & 0xFFFFFF);
	}

	/** Paints the chart and gives the heights of its three columns. */
	private static int[] paintColumns(ChartPainter painter, ChartModel model)
	{
		ChartImage picture = ChartImage.paint(painter, 400, 300, true);
		BufferedImage image = picture.image;

		Series series = model.getPlot().getSeries(0);
		// Only pixels of exactly this colour count, so blended edge pixels of a column are not
		// taken as part of it.
		int rgb = picture.dc.toColor(series.getBackDrop().getFill().getBrush(series.getAutoPaletteIndex()).getFillColor()).getRGB();
		// the columns: runs of x across the plot (the legend's key is beside it) where the series'
		// colour shows, each as tall as its most pixels
		PlotInfo plot = painter.getPlotInfo();
		// There is one slot more than the three columns expected, so a fourth run is still counted
		// and fails the check below. Any runs after that merge into the last slot.
		int[] heights = new int[4];
		int bars = 0;
		boolean inBar = false;
		for (int x = plot.x; x < plot.right(); x++)
		{
			int n = 0;
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == rgb)
					n++;
			// A run starts only at an x that shows the colour after one that did not.
			if (n > 0 && !inBar && bars < heights.length)
				bars++;
			inBar = n > 0;
			if (n > 0)
				heights[bars - 1] = Math.max(heights[bars - 1], n);
		}
		assertEquals(3, bars);
		return heights;
	}
}
