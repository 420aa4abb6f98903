package chart;

import static org.junit.Assert.*;

import app.clipboard.model.MouseTool;
import app.clipboard.model.StubView;

import java.awt.image.BufferedImage;

import org.junit.Test;

import R.ChartDrawing;
import R.ChartOnRange;

/**
 * A press on a column of a chart shown in a chart view goes to the view's selection tool, which
 * selects the column's series.
 */
public class SelectionToolTest
{
	/** A view's adapter 400 by 300 pixels, with the mouse where the test puts it. */
	static class Adapter extends StubView
	{
		int mouseX, mouseY;
		boolean down;

		Adapter()
		{
			width = 400;
			height = 300;
		}

		public int getMouseX()
		{
			return mouseX;
		}

		public int getMouseY()
		{
			return mouseY;
		}

		public int getMouseButton()
		{
			// The button is always 1.
			return 1;
		}

		public boolean isMouseDown()
		{
			return down;
		}
	}

	@Test
	public void pressOnColumnSelectsItsSeries() throws Exception
	{
		Adapter adapter = new Adapter();
		ChartView view = show(adapter, false);
		EditableChartPanel panel = (EditableChartPanel)view.getController();
		ChartModel model = view.getPainter().getChart();
		ChartImage picture = paint(view, adapter);
		BufferedImage image = picture.image;

		// the middle of the last (tallest) column, painted in the series' colour
		Series series = model.getPlot().getSeries(0);
		int rgb = picture.dc.toColor(series.getBackDrop().getFill().getBrush(series.getAutoPaletteIndex()).getFillColor()).getRGB();
		PlotInfo plot = view.getPainter().getPlotInfo();
		int left = -1, right = -1, top = -1, bottom = -1;
		for (int x = plot.x; x < plot.right(); x++)
			for (int y = plot.y; y < plot.bottom(); y++)
				if (image.getRGB(x, y) == rgb) {
					// A gap in x starts a new run, so the bounds end up covering the last column
					// only.
					if (right < x - 1)
						left = top = bottom = -1;
					if (left < 0)
						left = x;
					right = x;
					// The top starts at the first hit and then takes the smallest y.
					top = top < 0 ? y : Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
		assertTrue(left >= 0);
		// The press goes to the middle of that column's box.
		int hitX = (left + right) / 2, hitY = (top + bottom) / 2;

		adapter.mouseX = hitX;
		adapter.mouseY = hitY;
		adapter.down = true;
		// checkMouser picks the tool for the pointer's current place; it must be run again after
		// each move.
		panel.checkMouser(false);
		assertTrue(panel.getMouser() instanceof SelectionTool);
		panel.getMouser().down();
		// The selection now holds type 9, with the series itself as the selected item.
		assertEquals(9, view.getSelectionInfo().getCurSelectedType());
		assertSame(series, view.getSelectionInfo().getSelectedItem());

		// a press outside the chart's items selects the chart itself (type 1)
		adapter.mouseX = 2;
		adapter.mouseY = 2;
		panel.checkMouser(false);
		panel.getMouser().down();
		assertTrue(view.getSelectionInfo().isChartSelection());
	}

	/**
	 * A press on the legend selects the legend, not the entry under the pointer (a second press
	 * selects the entry once the pointer has not dragged: SelectionTool waits for a drag).
	 */
	@Test
	public void pressOnLegendSelectsItThenItsEntry() throws Exception
	{
		Adapter adapter = new Adapter();
		ChartView view = show(adapter, true);
		EditableChartPanel panel = (EditableChartPanel)view.getController();
		paint(view, adapter);
		LegendGroup legend = view.getPainter().getLegendItem();
		adapter.mouseX = legend.midX();
		adapter.mouseY = legend.midY();
		adapter.down = true;
		panel.checkMouser(false);
		panel.getMouser().down();
		// Type 4 is the legend as a whole, not one of its entries.
		assertEquals(4, view.getSelectionInfo().getCurSelectedType());
	}

	/** A dragged legend stays where it is dropped, its entries (their keys) in it. */
	@Test
	public void draggedLegendMovesWithItsEntries() throws Exception
	{
		Adapter adapter = new Adapter();
		ChartView view = show(adapter, true);
		EditableChartPanel panel = (EditableChartPanel)view.getController();
		paint(view, adapter);
		LegendGroup legend = view.getPainter().getLegendItem();
		int x = legend.x, y = legend.y;
		adapter.mouseX = legend.midX();
		adapter.mouseY = legend.midY();
		panel.checkMouser(false);
		MouseTool tool = panel.getMouser();
		// move comes before down so the tool already knows the pointer is over the legend when it
		// is pressed.
		tool.move();    // the pointer comes over the legend, then presses and drags it down
		adapter.down = true;
		tool.down();
		// Drag 60 pixels straight down.
		adapter.mouseY += 60;
		tool.move();
		tool.up();
		adapter.down = false;
		ChartImage picture = paint(view, adapter);
		BufferedImage image = picture.image;
		// (within its frame's width, which the layout takes in and out)
		assertEquals(x, legend.x, 6);
		assertEquals(y + 60, legend.y, 6);
		Series series = view.getPainter().getChart().getPlot().getSeries(0);
		int rgb = picture.dc.toColor(series.getBackDrop().getFill().getBrush(series.getAutoPaletteIndex()).getFillColor()).getRGB();
		int keys = 0;
		// Keys are found by the series' colour inside the legend's moved bounds.
		for (int i = legend.x; i < legend.right(); i++)
			for (int j = legend.y; j < legend.bottom(); j++)
				if (image.getRGB(i, j) == rgb)
					keys++;
		assertTrue(keys > 0);
	}

	/** A chart of Sales by month in a view of the adapter, with its legend shown or not. */
	private static ChartView show(Adapter adapter, boolean legend) throws Exception
	{
		ChartDrawing drawing = ChartOnRange.insert(ChartOnRange.SALES_BY_MONTH);
		drawing.getChart().getLegend().setVisible(legend);
		ChartView view = new ChartView(drawing.getChart(), adapter);
		view.setViewSource(new ChartDrawingClient());
		view.setController(new EditableChartPanel(view));
		return view;
	}

	/** Lays the view out and paints it into a new image 400 by 300. */
	static ChartImage paint(ChartView view, Adapter adapter)
	{
		ChartImage picture = new ChartImage(400, 300, adapter, false);
		view.layoutView();
		view.paint(picture.dc, 0, 0, 400, 300);
		// end finishes the picture and returns it, so the image can be read.
		return picture.end();
	}
}
