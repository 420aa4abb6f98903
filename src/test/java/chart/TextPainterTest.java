/*
 * Tests how TextPainter sizes the box it draws text into. The helper draws on a fresh 200 by 200
 * image each time, starting from a 10 by 10 box at (50, 50), and returns that box so its size
 * after drawing can be checked. The painter is reused, so the flag set midway still holds when the
 * null text is drawn.
 */
package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.codec.LocaleContext;
import app.codec.TextBuffer;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.TextBodyStyle;
import app.ui.PlatformSupport;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A chart text drawn into its box: the box grows to the text, or, when clipped, keeps its size.
 */
public class TextPainterTest
{
	/**
	 * A null text is passed on as null, not as an empty buffer.
	 */
	private static MutableBounds draw(TextPainter painter, String text)
	{
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		DrawingContext dc = new PlatformSupport().getDC(null, g, null, false, new LocaleContext());
		MutableBounds box = new MutableBounds();
		box.setBounds(50, 50, 10, 10);
		painter.drawText(dc, box, text == null ? null : new TextBuffer(text));
		g.dispose();
		return box;
	}

	@Test
	public void textGrowsItsBoxUnlessClipped()
	{
		TextPainter painter = new TextPainter();
		TextBodyStyle style = new TextBodyStyle();
		painter.setTextFormat(painter.copyTextFormat(style));
		MutableBounds grown = draw(painter, "Sales by quarter");
		assertTrue(grown.width > 10);

		// The painter keeps this flag for every later draw, so the 10 by 10 checks below depend on
		// it.
		painter.setTextFlags(0, true);
		MutableBounds clipped = draw(painter, "Sales by quarter");
		assertEquals(10, clipped.width);
		assertEquals(10, clipped.height);

		style.setOrientationType(3);	// turned downward: copied into the painter's own style
		assertTrue(painter.copyTextFormat(style).isOrientationRightAngle());
		assertTrue(painter.getTextFormat() != style);

		// A null text leaves the box at 0 by 0, not the 10 by 10 it started with.
		MutableBounds empty = draw(painter, null);
		assertEquals(0, empty.width);
		assertEquals(0, empty.height);
	}
}
