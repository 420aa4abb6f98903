package app.drawing.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import R.DataPointInfo;
import R.SheetView;
import app.codec.LocaleContext;

import org.junit.Test;

/**
 * The text margins of text boxes as a format of several shapes: read from the first, kept where
 * all agree, and written back only where they do.
 */
public class TextMarginsTest
{
	@Test
	public void marginsSharedByTheSelectedTextBoxesAreWrittenBack() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		book.addSheet("Sheet1");
		TextMargins margins = new TextMargins(new SheetView(book, null).getShapeModel());
		ShapeSpec a = new ShapeSpec(ShapeSpec.kTextBox);
		a.putInt((short)129, 25400);	// left 2 points
		a.putInt((short)130, 12700);	// top 1 point
		ShapeSpec b = new ShapeSpec(ShapeSpec.kTextBox);
		b.putInt((short)129, 50800);
		b.putInt((short)130, 12700);

		margins.put(a);
		margins.add(b);
		assertFalse(margins.isDefineProp(TextMargins.eMarginLeft));
		assertTrue(margins.isDefineProp(TextMargins.eMarginTop));

		ShapeSpec c = new ShapeSpec(ShapeSpec.kTextBox);
		c.putInt((short)129, 7);
		margins.get(c);
		assertEquals(7, c.getInt((short)129));
		assertEquals(12700, c.getInt((short)130));
		// a shape without a text box takes no margins
		ShapeSpec rect = new ShapeSpec((short)0);
		margins.get(rect);
		assertEquals(0, rect.getInt((short)130));
	}
}
