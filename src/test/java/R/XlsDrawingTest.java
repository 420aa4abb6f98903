/*
 * Builds a sheet with a filled rectangle, a text box and a PNG picture, writes the book as xls
 * through XlsFileTest.save and reads it back with XlsFileTest.load. It then checks that the
 * drawing comes back with the same shapes in the order they were added: the rectangle's kind, fill
 * property and fractional anchor, the text box's text, and the picture's bytes, name and anchor.
 */
package R;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.PictureShape;
import app.drawing.shapes.ShapeSpec;

import org.junit.Test;

/** A sheet's shapes and pictures saved as xls through the drawing records and read back. */
public class XlsDrawingTest
{
	@Test
	public void shapesAndPictureRoundTrip() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Shapes");
		ShapeSpec rect = new ShapeSpec((short)0);
		rect.getClientAnchor().setPosition(1, 1, 3.5, 5.25);
		rect.getProperties().putInt((short)385, 0xFFCC99);
		sheet.getDrawingImpl().addShape(rect);
		ShapeSpec box = new ShapeSpec(ShapeSpec.kTextBox);
		box.getClientAnchor().setPosition(4, 2, 6, 4);
		box.setText("Hello\nbox");
		sheet.getDrawingImpl().addShape(box);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A blank 3 by 2 image encoded as PNG serves as the picture's data, and its bytes are
		// compared after the round trip.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		new PictureList(sheet).SetPicture("logo", png.toByteArray(), 0, false).getClientAnchor().setPosition(1, 8, 3, 12);

		Drawing back = XlsFileTest.load(XlsFileTest.save(book, null), null).getSheetImpl(0).getDrawingImpl();
		assertEquals(3, back.getShapeCount());
		ShapeSpec r = back.getShapeImpl(0), t = back.getShapeImpl(1);
		assertEquals(0, r.m_eShape);
		assertEquals(0xFFCC99, r.getInt((short)385));
		// A zero delta requires the fractional right and bottom edges to come back exactly.
		assertEquals(3.5, r.getClientAnchorReadOnly().getRight(), 0);
		assertEquals(5.25, r.getClientAnchorReadOnly().getBottom(), 0);
		assertEquals(ShapeSpec.kTextBox, t.m_eShape);
		assertEquals("Hello\nbox", t.getText());
		assertEquals(4.0, t.getClientAnchorReadOnly().getLeft(), 0);
		PictureShape p = (PictureShape)back.getShapeImpl(2);
		assertArrayEquals(png.toByteArray(), p.getImage());
		assertEquals("logo", p.getName());
		assertEquals(8.0, p.getClientAnchorReadOnly().getTop(), 0);
	}
}
