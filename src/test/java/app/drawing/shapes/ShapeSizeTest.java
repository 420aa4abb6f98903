package app.drawing.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import R.DataPointInfo;
import R.Sheet;
import R.SheetShapeModel;
import R.SheetView;
import app.codec.CellStringException;
import app.codec.LocaleContext;
import app.geometry.LongSize;

import org.junit.Test;

/**
 * The size and turn of shapes as a format: read from a shape's anchor, narrowed over several,
 * written back to the anchor with the aspect ratio kept.
 */
public class ShapeSizeTest
{
	@Test
	public void sizeReadAndWrittenThroughTheAnchor() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		SheetShapeModel model = new SheetView(book, null).getShapeModel();
		Drawing drawing = sheet.getDrawingImpl();
		drawing.setClient(model);
		ShapeSpec a = new ShapeSpec((short)0);
		a.getClientAnchor().setPosition(1, 1, 3, 5);
		drawing.addShape(a);
		ShapeSpec b = new ShapeSpec((short)1);
		b.getClientAnchor().setPosition(1, 1, 2, 5);
		drawing.addShape(b);

		ShapeSize size = new ShapeSize(model);
		size.put(a);
		double w = size.getWidth(), h = size.getHeight();
		assertTrue(w > 0 && h > 0);
		// b differs from a only in the third anchor value, which changes the width but not the
		// height.
		size.add(b);
		assertFalse(size.isDefineProp(ShapeSizing.eWidth));
		assertTrue(size.isDefineProp(ShapeSizing.eHeight));

		// twice as high, the width following with the aspect ratio locked; turned 30 degrees
		size.put(a);
		size.setLockAspectRatio(true);
		size.setHeight(2 * h);
		size.setRotation(30);
		size.get(a);
		LongSize emus = new LongSize();
		model.getSizeEMUs(a.getClientAnchorReadOnly(), emus);
		// Sizes are in points at 12700 EMUs each; a point of slack covers rounding to the anchor.
		assertEquals(2 * h * 12700, emus.cy, 12700);
		assertEquals(2 * w * 12700, emus.cx, 12700);
		// Rotation is held in radians.
		assertEquals(30, Math.round(Math.toDegrees(a.getRotation())));
		assertTrue(a.getBool((short)120));
		try {
			// A scale of zero is refused with CellStringException.
			size.setScaleHeight(0);
			throw new AssertionError("a scale of 0 is taken");
		}
		catch (CellStringException e) {
		}
	}
}
