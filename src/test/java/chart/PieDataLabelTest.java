package chart;

import static org.junit.Assert.*;

import app.geometry.Polygon;
import app.ui.GraphicsDrawingContext;

import java.awt.Rectangle;

import org.junit.Test;

import R.ChartDrawing;
import R.ChartOnRange;

/**
 * A pie's data labels: each label's box holds the text drawn in it, labels placed outside the
 * pie (best fit, outside end) stand clear of its slices, in 2D and 3D, stacked labels keep their
 * slices' order, and the leader lines paint only the lines there are.
 */
public class PieDataLabelTest
{
	/** Category, value and percent (2 | 4 | 8) in one line: the box is as wide as the text. */
	@Test
	public void labelBoxHoldsItsText() throws Exception
	{
		ChartPainter painter = paintPie(14, 0, false);
		// A new context at 96 by 96 is used for both layout and draw, so the text is measured and
		// drawn at the same resolution.
		GraphicsDrawingContext dc = new ChartImage(400, 300).dc;
		dc.setPixelRes(96, 96);
		// The layout from the first paint is dropped so it is made again on this context.
		painter.resetLayout();
		painter.layout(dc);
		SeriesRenderer series = painter.getPlotInfo().getSeriesInfo(0);
		// The boxes are copied into new Rectangles before drawing, because draw may change the
		// labels in place.
		Rectangle[] laidOut = new Rectangle[series.getSize()];
		for (int i = 0; i < laidOut.length; i++)
			laidOut[i] = rect(series.getPointLabelInfo(i));
		// drawing the text grows a box its text does not fit in
		painter.draw(dc);
		for (int i = 0; i < laidOut.length; i++)
			assertEquals("label " + i, laidOut[i], rect(series.getPointLabelInfo(i)));
	}

	/** Best fit labels stand outside the pie, which leaves them room inside the chart. */
	@Test
	public void bestFitLabelsStandClearOfThePie() throws Exception
	{
		assertLabelsClearOfSlices(paintPie(14, 9, false));
	}

	/** Outside end: each box stands beyond its slice's edge, in 2D and on a 3D pie's top. */
	@Test
	public void outsideEndLabelsStandClearOfThePie() throws Exception
	{
		assertLabelsClearOfSlices(paintPie(4, 1, false));
		assertLabelsClearOfSlices(paintPie(4, 1, true));
	}

	/** A pie of pie's slice for its second pie shows the second pie's total. */
	@Test
	public void pieOfPieSliceLabelShowsTheSecondPiesTotal() throws Exception
	{
		// The first pie's last point stands for the second pie.
		PieOfPieSeries pie = (PieOfPieSeries)paintPie(4, 0, false, (short)10).getPlotInfo().getSeriesInfo(0);
		ExtraPieSeriesInfo second = pie.getExtraSeriesInfo();
		double total = 0;
		for (int i = 0; i < second.getSize(); i++)
			total += second.getDataPoint(i).getYValue();
		assertTrue(total > 0);
		// The label shows the value alone (type 4), so it reads the second pie's total as a whole
		// number.
		assertEquals(String.valueOf((int)total), pie.getPointLabelInfo(pie.getSize() - 1).getLabelBuffer().toString());
	}

	/** A pie of pie's second pie stays round where labels take room, and its labels are measured. */
	@Test
	public void pieOfPieSecondPieRoundWithItsLabels() throws Exception
	{
		PieOfPieSeries pie = (PieOfPieSeries)paintPie(4, 9, false, (short)10).getPlotInfo().getSeriesInfo(0);
		ExtraPieSeriesInfo second = pie.getExtraSeriesInfo();
		// Equal width and height keep the second pie round even with labels around it.
		assertEquals(second.pieDelegate.m_rect.height, second.pieDelegate.m_rect.width);
		for (int i = 0; i < second.getSize(); i++)
			assertTrue("label " + i, second.getPointLabelInfo(i).width > 2);
	}

	/**
	 * Stacked labels (position 11) on the pie's left stand top to bottom as their slices do
	 * there, the last slice's highest: Apr's label above Mar's, in 2D and 3D.
	 */
	@Test
	public void stackedLabelsOnTheLeftFollowTheirSlices() throws Exception
	{
		for (int i = 0; i < 2; i++)
		{
			SeriesRenderer series = paintPie(2, 11, i == 1).getPlotInfo().getSeriesInfo(0);
			Rectangle mar = rect(series.getPointLabelInfo(2)), apr = rect(series.getPointLabelInfo(3));
			// Both labels lie in the left half of the 400-pixel-wide chart.
			assertTrue(mar.x < 200 && apr.x < 200);
			// The bottom of Apr's box is at or above the top of Mar's.
			assertTrue("3D " + (i == 1), apr.y + apr.height <= mar.y);
		}
	}

	/** Leader lines turned on after a paint: labels made without a line leave no empty slot to paint. */
	@Test
	public void leaderLinesTurnedOnAfterAPaint() throws Exception
	{
		ChartPainter painter = paintPie(4, 9, false);
		painter.getChartModel().getPlot().setDataLabelLines(true);
		ChartImage.paint(painter, 400, 300, true);
		// Every slot up to the segment count must hold a polyline; a label made without a line
		// must leave no null slot behind.
		PolylineList lines = painter.getPlotInfo().m_dataLabelLinesInfo;
		for (int i = 0; i < lines.getSegmentCount(); i++)
			assertNotNull(lines.getPolyline(i));
	}

	private static void assertLabelsClearOfSlices(ChartPainter painter)
	{
		SeriesRenderer series = painter.getPlotInfo().getSeriesInfo(0);
		for (int i = 0; i < series.getSize(); i++)
		{
			PointLabel label = series.getPointLabelInfo(i);
			assertTrue(label.isVisible());
			// Every label must fit within the 400 by 300 chart.
			assertTrue("label " + i + " inside the chart", new Rectangle(0, 0, 400, 300).contains(rect(label)));
			// the box may touch the slice's edge at its point, no more
			Rectangle box = rect(label);
			// Shrinking the box by one pixel on each side lets a box touch a slice's edge without
			// counting as overlap.
			box.grow(-1, -1);
			for (int j = 0; j < series.getSize(); j++)
			{
				Polygon p = series.getDataPointPolygon(j);
				assertFalse("label " + i + " on slice " + j,
					new java.awt.Polygon(p.xpoints, p.ypoints, p.npoints).intersects(box));
			}
		}
	}

	/** A pie of four points, its labels showing what type says at the position, painted. */
	private static ChartPainter paintPie(int type, int position, boolean threeD) throws Exception
	{
		// Chart type 6 is used unless a test passes another.
		return paintPie(type, position, threeD, (short)6);
	}

	private static ChartPainter paintPie(int type, int position, boolean threeD, short chartType) throws Exception
	{
		// The first row holds the headings, so the pie gets four points: 10, 20, 30, 15.
		String[][] rows = { { "", "Sales" }, { "Jan", "10" }, { "Feb", "20" }, { "Mar", "30" }, { "Apr", "15" } };
		ChartDrawing drawing = ChartOnRange.insert(rows);
		ChartModel model = drawing.getChart();
		model.setChartType(chartType);
		model.getPlot().set3Dimensional(threeD);
		DataLabel2 style = model.getPlot().getSeries(0).getDataLabel().getStyle();
		style.m_sType = (short)type;
		style.m_sPosition = (short)position;
		ChartPainter painter = new ChartPainter(model, null);
		painter.setBounds(0, 0, 400, 300);
		ChartImage.paint(painter, 400, 300, true);
		return painter;
	}

	private static Rectangle rect(PointLabel label)
	{
		return new Rectangle(label.x, label.y, label.width, label.height);
	}
}
