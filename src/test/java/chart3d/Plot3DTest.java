package chart3d;

import static org.junit.Assert.*;

import chart.ChartImage;
import chart.ChartModel;
import chart.ChartPainter;
import chart.PlotInfo;

import java.awt.image.BufferedImage;

import org.junit.Test;

import R.ChartOnRange;

/**
 * A column or area chart made 3D is painted by the 3D plot: its columns stand in their
 * categories, the first one in the first quarter of the plot; an area rises from its first
 * category at the left wall; a 3D bar chart's first bar lies at the bottom. Solids are drawn
 * farthest first (the plot's depth sort): a column behind another does not cover it. A 3D pie's
 * slice pulled out stands away from the other slices.
 */
public class Plot3DTest
{
	@Test
	public void threeDColumnsPaintInTheirCategories() throws Exception
	{
		assertJanuaryInFirstQuarter((short)0);
	}

	@Test
	public void threeDAreaStartsAtItsFirstCategory() throws Exception
	{
		assertJanuaryInFirstQuarter((short)2);
	}

	@Test
	public void threeDBarsLieInTheirCategories() throws Exception
	{
		BufferedImage image = paint((short)4, -1);
		PlotInfo plot = s_painter.getPlotInfo();
		int rightX = -1, rightY = -1;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				// Light blue means red over 100 and blue more than 40 above red, which grey,
				// white, black and the plot's other colours fail.
				int rgb = image.getRGB(x, y), r = rgb >> 16 & 255, b = rgb & 255;
				// The rightmost light blue pixel marks the end of the longest bar, and Jan's 30 is
				// three times the others.
				if (r > 100 && b > r + 40 && x > rightX) {
					rightX = x;
					rightY = y;
				}
			}
		// Jan's bar, the longest, lies along the first category, in the bottom third of the plot
		assertTrue(rightX >= 0);
		// Image y grows downward, so a y past two thirds of the plot's height lies in its bottom
		// third.
		assertTrue(rightY > plot.y + plot.height * 2 / 3);
	}

	@Test
	public void nearerColumnCoversTheOneBehind() throws Exception
	{
		// Jan's back column tall or low, the axis the same: the front column shows just as much
		String[][] rows = { { "", "Front", "Back" }, { "Jan", "10", "30" }, { "Feb", "1", "30" } };
		// Feb's back column of 30 keeps the axis at 30 in both paints, so only Jan's back column
		// changes.
		int tall = countLightBlue(paint(rows, (short)0, -1));
		rows[1][2] = "1";
		int low = countLightBlue(paint(rows, (short)0, -1));
		// This guards against the front column being missing in both paints, which would make both
		// counts zero and pass.
		assertTrue(low > 100);
		assertEquals(low, tall);
	}

	/** The pixels of the first series' light blue. */
	private static int countLightBlue(BufferedImage image)
	{
		int n = 0;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y), r = rgb >> 16 & 255, b = rgb & 255;
				if (r > 100 && b > r + 40)
					n++;
			}
		return n;
	}

	@Test
	public void pulledOutSliceLeavesThePie() throws Exception
	{
		double still = sliceDistance(paint((short)6, -1));
		double pulled = sliceDistance(paint((short)6, 1));
		// The pulled slice must stand at least 10% farther from the rest, in pie widths.
		assertTrue(pulled > still * 1.1);
	}

	/**
	 * How far the middle of Feb's slice (its purple, red well over green) lies from the middle of
	 * the other slices (the other coloured pixels), in widths of the pie.
	 */
	private static double sliceDistance(BufferedImage image)
	{
		double[] pie = new double[3], slice = new double[3];
		int left = image.getWidth(), right = 0;
		// A margin of 5 pixels keeps the image's border out of the sums.
		for (int y = 5; y < image.getHeight() - 5; y++)
			for (int x = 5; x < image.getWidth() - 5; x++) {
				int rgb = image.getRGB(x, y), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
				// A pixel counts as coloured when its channels spread by more than 30, which
				// leaves out white, grey and black.
				if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 30) {
					// Red more than 50 over green picks Feb's slice, and every other coloured
					// pixel counts toward the rest of the pie.
					double[] sum = r - g > 50 ? slice : pie;
					sum[0] += x;
					sum[1] += y;
					sum[2]++;
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		// Dividing by the coloured width makes the distance independent of how large the pie is
		// painted.
		return Math.hypot(slice[0] / slice[2] - pie[0] / pie[2], slice[1] / slice[2] - pie[1] / pie[2]) / (right - left);
	}

	/** Paints a chart of the type, Jan tallest, and finds the highest pixel of its light blue. */
	private static void assertJanuaryInFirstQuarter(short type) throws Exception
	{
		BufferedImage image = paint(type, -1);
		PlotInfo plot = s_painter.getPlotInfo();
		assertTrue(plot instanceof Plot3D);
		// Jan's value is the greatest: the highest pixel of the series' light blue lies in the plot's first quarter
		int topY = Integer.MAX_VALUE, topX = -1;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y), r = rgb >> 16 & 255, b = rgb & 255;
				if (r > 100 && b > r + 40 && y < topY) {
					topY = y;
					topX = x;
				}
			}
		assertTrue(topX >= 0);
		// Jan is the first category, so its top must lie left of one quarter of the plot's width.
		assertTrue(topX < plot.x + plot.width / 4);
	}

	private static ChartPainter s_painter;

	/** Paints a 3D chart of the type into a picture, the point's slice pulled out (-1: none). */
	private static BufferedImage paint(short type, int pulledOut) throws Exception
	{
		// Jan's 30 against 10 for each other month makes Jan's column, bar or area peak the
		// tallest.
		String[][] rows = { { "", "Sales" }, { "Jan", "30" }, { "Feb", "10" }, { "Mar", "10" }, { "Apr", "10" } };
		return paint(rows, type, pulledOut);
	}

	private static BufferedImage paint(String[][] rows, short type, int pulledOut) throws Exception
	{
		ChartModel model = ChartOnRange.insert(rows).getChart();
		model.setChartType(type);
		model.getPlot().set3Dimensional(true);
		// The explosion of 30 pulls out the point at that index, and index 1 is Feb.
		if (pulledOut >= 0)
			model.getPlot().getSeries(0).setPointExplosion(pulledOut, 30);

		ChartPainter painter = new ChartPainter(model, null);
		painter.setBounds(0, 0, 400, 300);
		// It is kept so a test can read the plot info of the chart it just painted.
		s_painter = painter;
		return ChartImage.paint(painter, 400, 300, false).image;
	}
}
