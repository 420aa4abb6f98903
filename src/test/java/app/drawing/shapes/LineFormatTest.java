package app.drawing.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import R.DataPointInfo;
import app.codec.LocaleContext;

import org.junit.Test;

/**
 * The line of the selected shapes as one format: read from the first, kept where all agree,
 * written back only where they do; colours and dash styles in the codes of the shape properties.
 */
public class LineFormatTest
{
	private static LineFormat newFormat()
	{
		LineFormat line = new LineFormat(new DataPointInfo(new LocaleContext()));
		line.init();
		return line;
	}

	@Test
	public void lineSharedBySelectedShapesIsWrittenBack()
	{
		ShapeSpec a = new ShapeSpec((short)2);
		a.getProperties().putInt((short)459, 19050);	// 1.5 points
		a.getProperties().putInt((short)462, 6);		// dash
		a.getProperties().putInt((short)465, 1);		// solid arrowhead at the end
		ShapeSpec b = new ShapeSpec((short)2);
		b.getProperties().putInt((short)459, 19050);
		b.getProperties().putInt((short)462, 8);		// dash dot
		b.getProperties().putInt((short)465, 1);

		LineFormat line = newFormat();
		line.put(a);
		assertEquals(1.5, line.getWeight(), 0);
		assertSame(ILineFormat.eDash, line.getDashStyle());
		assertSame(ILineFormat.eArrowheadSolid, line.getEndArrowheadStyle());
		// The weights agree, so weight stays defined; the dash styles differ, so that property
		// drops out.
		line.add(b);
		assertTrue(line.isDefineProp(ILineFormat.eWeight));
		assertFalse(line.isDefineProp(ILineFormat.eDashStyle));

		ShapeSpec c = new ShapeSpec((short)2);
		c.getProperties().putInt((short)462, 7);
		// get writes only what is still defined: c keeps its own dash value 7 and takes the weight
		// and arrowhead.
		line.get(c);
		assertEquals(19050, c.getProperties().getInt((short)459));
		assertEquals(7, c.getProperties().getInt((short)462));
		assertEquals(1, c.getProperties().getInt((short)465));
		// a rectangle's line has no arrowheads
		ShapeSpec rect = new ShapeSpec((short)0);
		line.get(rect);
		assertEquals(19050, rect.getProperties().getInt((short)459));
		assertEquals(0, rect.getProperties().getInt((short)465));
	}

	@Test
	public void coloursAndDotsInShapeCodes()
	{
		LineFormat line = newFormat();
		line.setForeColor(0xFF8000);
		ShapeSpec s = new ShapeSpec((short)0);
		line.get(s);
		// The shape property holds the colour with red and blue swapped: 0xFF8000 is stored as
		// 0x0080FF, while getForeColor gives RGB back.
		assertEquals(0x0080FF, s.getProperties().getInt((short)448));
		assertEquals(0xFF8000, line.getForeColor());
		assertFalse(line.isForeColorIndex());
		assertTrue(s.getProperties().getBool((short)508));

		line.setForeColorIndex(10);	// red in the default palette
		assertTrue(line.isForeColorIndex());
		assertEquals(10, line.getForeColorIndex());
		// A palette index reads back as the RGB it stands for.
		assertEquals(0xFF0000, line.getForeColor());

		line.setDashStyle(ILineFormat.eSquareDot);
		line.get(s);
		LineFormat read = newFormat();
		// Reading each written style back shows square and round dots are stored apart, not folded
		// into one code.
		read.put(s);
		assertSame(ILineFormat.eSquareDot, read.getDashStyle());
		line.setDashStyle(ILineFormat.eRoundDot);
		line.get(s);
		read.put(s);
		assertSame(ILineFormat.eRoundDot, read.getDashStyle());
	}
}
