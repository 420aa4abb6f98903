package chart;

import app.clipboard.model.ViewAdapter;
import app.codec.LocaleContext;
import app.ui.GraphicsDrawingContext;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * The chart tests' picture: a new image and the drawing context painting into it, which after
 * the painting still turns the chart's colours into the image's.
 */
public class ChartImage
{
	public final BufferedImage image;
	public final GraphicsDrawingContext dc;
	private final Graphics2D m_g;

	/** An image w by h and an offscreen drawing context on it, of no view. */
	public ChartImage(int w, int h)
	{
		// No adapter, drawing offscreen.
		this(w, h, null, true);
	}

	/** An image w by h and a drawing context on it for the view's adapter. */
	public ChartImage(int w, int h, ViewAdapter adapter, boolean offscreen)
	{
		// TYPE_INT_RGB has no alpha, and a new image starts all black.
		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		m_g = image.createGraphics();
		dc = new GraphicsDrawingContext(m_g);
		dc.init(null, m_g, adapter, offscreen, new LocaleContext());
	}

	/** The painter (its bounds set) drawn into an image w by h, at 96 pixels an inch when at96. */
	public static ChartImage paint(ChartPainter painter, int w, int h, boolean at96)
	{
		ChartImage picture = new ChartImage(w, h);
		if (at96)
			picture.dc.setPixelRes(96, 96);
		return picture.draw(painter);
	}

	/** Draws the painter into the image and ends the painting. */
	public ChartImage draw(ChartPainter painter)
	{
		painter.draw(dc);
		return end();
	}

	/** Ends the painting: the image holds what was drawn. */
	public ChartImage end()
	{
		// The image keeps its pixels after dispose, but the Graphics2D must not be drawn into
		// again.
		m_g.dispose();
		return this;
	}
}
