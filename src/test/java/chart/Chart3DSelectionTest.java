package chart;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.geometry.MutableBounds;

import org.junit.Test;

import R.ChartOnRange;
import R.DataPointInfo;

/**
 * The selection tool on a 3D chart: a press on a 3D column selects its series (the hit test runs
 * through the plot's depth-sorted solids); a 3D pie slice, selected by a second press, is pulled
 * out by a drag (chart3d.Rotate3DHandle) and keeps its explosion.
 */
public class Chart3DSelectionTest
{
	private SelectionToolTest.Adapter adapter;
	private ChartView view;
	private EditableChartPanel panel;

	/** Shows a 3D chart of the type in a view 400 by 300 and paints it. */
	private ChartModel show(short type) throws Exception
	{
		LocaleContext context = new LocaleContext();
		context.useThreadPool();
		ChartModel model = ChartOnRange.insert(new DataPointInfo(context).addSheet("Data"), ChartOnRange.SALES_BY_MONTH).getChart();
		model.setChartType(type);
		model.getPlot().set3Dimensional(true);

		adapter = new SelectionToolTest.Adapter();
		view = new ChartView(model, adapter);
		view.setViewSource(new ChartDrawingClient());
		panel = new EditableChartPanel(view);
		view.setController(panel);
		SelectionToolTest.paint(view, adapter);
		return model;
	}

	/** The middle of the outline the series' renderer gives its point (a column's front, a slice's top). */
	private int[] centre(int point)
	{
		MutableBounds b = view.getPainter().getPlotInfo().getSeriesInfo(0).getDataPointPolygon(point).getBounds();
		return new int[] { b.midX(), b.midY() };
	}

	/** The mouse at x, y: pressed there (press), or moved there with the button down or up. */
	private void mouse(int x, int y, boolean down, boolean press)
	{
		// The position and button state reach the mouser through the adapter's fields, not through
		// an event.
		adapter.mouseX = x;
		adapter.mouseY = y;
		adapter.down = down;
		panel.checkMouser(down);
		if (press)
			panel.getMouser().down();
		else
			panel.getMouser().move();
	}

	@Test
	public void pressOnColumnSelectsItsSeries() throws Exception
	{
		// Type 0 is the column chart here.
		Series series = show((short)0).getPlot().getSeries(0);
		int[] hit = centre(2);
		mouse(hit[0], hit[1], true, true);
		assertEquals(9, view.getSelectionInfo().getCurSelectedType());
		// The selected item is the whole series, not a data point.
		assertSame(series, view.getSelectionInfo().getSelectedItem());
	}

	@Test
	public void draggedPieSliceIsPulledOut() throws Exception
	{
		// Type 6 is the pie chart here.
		Series series = show((short)6).getPlot().getSeries(0);
		int[] hit = centre(2);
		PlotInfo pie = view.getPainter().getPlotInfo();
		mouse(hit[0], hit[1], false, false);
		// The first press selects the series; the press below selects point 2.
		mouse(hit[0], hit[1], true, true);
		panel.getMouser().up();
		// the second press selects the point (once the wait for a drag is over); its slice is
		// dragged away from the pie's middle
		mouse(hit[0], hit[1], true, true);
		panel.getMouser().up();
		// The sleep has to outlast the wait for a drag, or the next press counts as part of the
		// earlier click.
		Thread.sleep(700);
		view.updateGUI();
		mouse(hit[0], hit[1], true, true);
		for (int i = 1; i <= 5; i++)
			mouse(hit[0] + (hit[0] - pie.midX()) * i / 10, hit[1] + (hit[1] - pie.midY()) * i / 10, true, false);
		panel.getMouser().up();
		// Only the dragged slice is exploded; point 0 stays at 0.
		assertEquals(0, series.getPointExplosion(0));
		assertTrue(series.getPointExplosion(2) > 0);
	}
}
