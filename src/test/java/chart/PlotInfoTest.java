package chart;

import static org.junit.Assert.*;

import app.codec.CellArray;
import app.codec.LocaleContext;
import app.geometry.ImageMapElement;
import app.ui.GraphicsDrawingContext;

import org.junit.Test;

/** A chart drawn with an image map lists its plot, a node per series and an area per point. */
public class PlotInfoTest
{
	@Test
	public void imageMapHasAnAreaPerDataPoint()
	{
		ChartModel model = new ChartModel(new LocaleContext());
		model.setDataSource(new ChartDataSource(model));
		model.getPlot().setSeriesCount(2);
		for (int s = 0; s < 2; s++) {
			CellArray values = new CellArray();
			values.setSize(1, 3);
			for (int i = 0; i < 3; i++)
				values.getValue(0, i).setValue(10 * (s + 1) + i);
			model.getPlot().getSeries(s).getSource().setValueArray(SeriesSource.eValues, values);
		}
		ChartPainter painter = new ChartPainter(model, null);
		painter.setBounds(0, 0, 400, 300);
		ChartImage picture = new ChartImage(400, 300);
		GraphicsDrawingContext dc = picture.dc;
		dc.setPixelRes(96, 96);
		ImageMapElement map = new ImageMapElement();
		// The map has to be set before drawing for the areas to be collected into it.
		dc.setImageMap(map);
		picture.draw(painter);

		// the plot: its axes area, then a node per series with an area per column
		assertSame(map, dc.getImageMap());
		ImageMapElement plot = (ImageMapElement)map.getObject(0);
		// The plot node holds the axes area at 0, then the two series nodes.
		assertEquals(3, plot.getSize());
		for (int s = 1; s <= 2; s++) {
			ImageMapElement series = (ImageMapElement)plot.getObject(s);
			assertEquals(3, series.getSize());
			// A point's area has its series' node as parent.
			assertSame(series, ((ImageMapElement)series.getObject(2)).getParent());
		}
	}
}
