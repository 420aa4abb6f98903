package chart;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.geometry.MutableBounds;
import app.ui.GraphicsDrawingContext;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import R.ChartDrawing;
import R.ClientAnchor;
import R.DataPointInfo;
import R.Sheet;
import R.SheetView;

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
		DataPointInfo book = new DataPointInfo(context);
		Sheet sheet = book.addSheet("Data");
		String[][] rows = { { "", "Sales" }, { "Jan", "10" }, { "Feb", "20" }, { "Mar", "30" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 2; c++)
				if (rows[r][c].length() > 0)
					sheet.enter(null, r, c, rows[r][c]);
		SheetView sheetView = new SheetView(book, null);
		sheetView.getSelection().setSelection(0, 0, 3, 1, 0, 0, 0, 0);
		ChartDrawing drawing = new ChartDrawing(sheet, (ClientAnchor)null);
		drawing.setDefaults();
		drawing.parseSelection(sheetView.getSelection());
		ChartModel model = drawing.getChart();
		model.setChartType(type);
		model.getPlot().set3Dimensional(true);

		adapter = new SelectionToolTest.Adapter();
		view = new ChartView(model, adapter);
		view.setViewSource(new ChartDrawingClient());
		panel = new EditableChartPanel(view);
		view.setController(panel);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		GraphicsDrawingContext dc = new GraphicsDrawingContext(g);
		dc.init(null, g, adapter, false, new LocaleContext());
		view.layoutView();
		view.paint(dc, 0, 0, 400, 300);
		g.dispose();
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
		Series series = show((short)0).getPlot().getSeries(0);
		int[] hit = centre(2);
		mouse(hit[0], hit[1], true, true);
		assertEquals(9, view.getSelectionInfo().getCurSelectedType());
		assertSame(series, view.getSelectionInfo().getSelectedItem());
	}

	@Test
	public void draggedPieSliceIsPulledOut() throws Exception
	{
		Series series = show((short)6).getPlot().getSeries(0);
		int[] hit = centre(2);
		PlotInfo pie = view.getPainter().getPlotInfo();
		mouse(hit[0], hit[1], false, false);
		mouse(hit[0], hit[1], true, true);
		panel.getMouser().up();
		// the second press selects the point (once the wait for a drag is over); its slice is
		// dragged away from the pie's middle
		mouse(hit[0], hit[1], true, true);
		panel.getMouser().up();
		Thread.sleep(700);
		view.updateGUI();
		mouse(hit[0], hit[1], true, true);
		for (int i = 1; i <= 5; i++)
			mouse(hit[0] + (hit[0] - pie.midX()) * i / 10, hit[1] + (hit[1] - pie.midY()) * i / 10, true, false);
		panel.getMouser().up();
		assertEquals(0, series.getPointExplosion(0));
		assertTrue(series.getPointExplosion(2) > 0);
	}
}
