/*
 * Checks that FillFormat2 carries a shape's fill between the shape and the holders the fill dialog
 * uses. A solid colour set through a CellStyle wrapper reaches the painted image and reads back
 * unchanged. Pattern codes past the cell patterns become gradients or textures on the shape, and a
 * copied FillFormat2 keeps its gradient code and opacity.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.codec.CellStringException;
import app.codec.LocaleContext;
import app.drawing.shapes.FillFormat2;
import app.drawing.shapes.FillInfo;
import app.drawing.shapes.ShapeSpec;
import app.geometry.FillFormatHolder;
import app.styles.CellStyle;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A shape's fill changed through FillFormat2, as the fill dialog changes it: the shape paints in
 * the new colour, and a pattern code beyond the cell patterns gives a shape pattern.
 */
public class FillFormat2Test
{
	@Test
	public void fillSetThroughTheFormatPaintsTheShape() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		SheetView view = new SheetView(book, null);
		ShapeSpec rect = new ShapeSpec((short)0);
		rect.getClientAnchor().setPosition(1, 1, 3, 3);
		sheet.getDrawingImpl().addShape(rect);

		// The holder's settings go into this style through setFillFormat, and only then does apply
		// push them to the shape, so that order comes before painting.
		CellStyle style = new CellStyle(rect, new FillFormat2(view.getShapeModel()));
		FillFormatHolder brush = new FillFormatHolder();
		brush.setSolid();
		brush.setFillColor(0x00FF00);
		brush.setFillFormat(style);
		style.apply();

		BufferedImage image = SheetShapeModelTest.paint(view);
		int w = view.getColWidth(0), h = view.getRowHeight(0);
		// The sample point lies past the headers and two cells into the grid, inside the rectangle
		// anchored at 1,1 to 3,3. The expected value is opaque green, alpha 0xFF over 0x00FF00.
		assertEquals(0xFF00FF00, image.getRGB(30 + 2 * w, 18 + 2 * h));

		// read back as the dialog reads it
		FillFormatHolder read = new FillFormatHolder();
		read.getFillFormat(new CellStyle(rect, new FillFormat2(view.getShapeModel())));
		// Pattern 1 is what the holder reports for the solid fill set above.
		assertEquals(1, read.getPattern());
		assertEquals(0x00FF00, read.getFillColor());
	}

	@Test
	public void gradientAndTextureCodesGoToTheShapeAndBack() throws Exception
	{
		SheetView view = new SheetView(new DataPointInfo(new LocaleContext()), null);
		FillFormat2 fill = new FillFormat2(view.getShapeModel());
		fill.setPattern((short)0x37);	// horizontal, variant 3
		// 0x37 is 55 in decimal, so the gradient code reads back as the number that was set.
		assertEquals(55, fill.getCompatGradient());
		ShapeSpec shape = new ShapeSpec((short)1);
		fill.get(shape);
		// get writes this fill into the shape, giving 4 under property 384. put on a fresh
		// FillFormat2 then reads the shape back as a gradient.
		assertEquals(4, shape.getProperties().getInt((short)384));
		FillFormat2 read = new FillFormat2(view.getShapeModel());
		read.put(shape);
		assertEquals(FillInfo.eFillGradient, read.getType());

		fill.setPattern((short)0x43);
		assertEquals(FillInfo.eTextureParchment, fill.getPresetTexture());
		fill.get(shape);
		// The texture code gives 2 under the same property.
		assertEquals(2, shape.getProperties().getInt((short)384));
		try {
			// setPattern must throw CellStringException here; fail is reached only if 0x32 is
			// accepted.
			fill.setPattern((short)0x32);	// neither a pattern nor a gradient
			fail();
		}
		catch (CellStringException e) {
		}
	}

	@Test
	public void aCopiedFillKeepsItsGradientAndOpacity() throws Exception
	{
		SheetView view = new SheetView(new DataPointInfo(new LocaleContext()), null);
		FillFormat2 fill = new FillFormat2(view.getShapeModel());
		fill.setPattern((short)0x37);	// horizontal, variant 3
		fill.setOpacity(0.5);
		// newInstance gives an empty FillFormat2, and copy then takes over fill's settings; the
		// checks are made on the copy alone.
		FillFormat2 copy = (FillFormat2)fill.newInstance(null);
		copy.copy(fill, null);
		assertEquals(55, copy.getCompatGradient());
		ShapeSpec shape = new ShapeSpec((short)1);
		copy.get(shape);
		// The opacity reaches the shape as exactly 0.5, hence the zero tolerance.
		assertEquals(0.5, shape.getProperties().getDouble((short)386), 0);
	}
}
