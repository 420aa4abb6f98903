/*
 * Checks the shape ids each sheet's drawing draws from the book: each sheet's drawing takes ids
 * from its own range (1025 onward for the first sheet, 2049 onward for the second), an id stays
 * with its shape when others are removed or the removal is undone, and a drawing with more shapes
 * than one range holds still gets ids no other shape has.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.codec.LocaleContext;
import app.clipboard.model.SavedState;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.ShapeSpec;
import com.mirafen.View;

import java.util.HashSet;

import org.junit.Test;

/** The shape ids that the book's drawing group gives the shapes of its sheets (SpidBlock, ShapeHandle). */
public class ShapeIdsTest
{
	@Test
	public void shapesOfTheBookHaveUniqueIdsThatStayOverRemovalAndUndo() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Drawing first = book.addSheet("A").getDrawingImpl();
		Drawing second = book.addSheet("B").getDrawingImpl();
		ShapeSpec a1 = new ShapeSpec((short)0), a2 = new ShapeSpec((short)1), b1 = new ShapeSpec((short)0);
		first.addShape(a1);
		first.addShape(a2);
		second.addShape(b1);
		assertEquals(1025, a1.getID());
		assertEquals(1026, a2.getID());
		assertEquals(2049, b1.getID());

		// The edit is taken before the removal so that undo can bring the removed shape back.
		SavedState edit = new View(book).getUndoableEdit();
		first.removeShape(a1);
		assertEquals(1026, a2.getID());
		assertEquals("Shape 2", a2.getName(new app.codec.TextBuffer()).toString());
		edit.undo();
		// The drawing is fetched again after the undo, because the restored sheet's drawing is
		// read from the book rather than through the old reference.
		first = book.getSheet(0).getDrawingImpl();
		assertEquals(2, first.getShapeCount());
		assertEquals(1025, first.getShapeImpl(0).getID());
		assertEquals(1026, first.getShapeImpl(1).getID());
		ShapeSpec a3 = new ShapeSpec((short)0);
		first.addShape(a3);
		// The freed 1025 is not handed out again; the next id follows the highest one given so
		// far.
		assertEquals(1027, a3.getID());
	}

	@Test
	public void aFullBlockGoesOnInANewBlockOfTheGroup() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Drawing first = book.addSheet("A").getDrawingImpl();
		Drawing second = book.addSheet("B").getDrawingImpl();
		HashSet ids = new HashSet();
		// 1100 shapes are more than the 1024 ids from 1025 to 2048, so the first drawing has to go
		// past its first range without running into 2049, which the second sheet's shape takes.
		for (int i = 0; i < 1100; i++) {
			ShapeSpec s = new ShapeSpec((short)0);
			first.addShape(s);
			assertTrue(ids.add(Integer.valueOf(s.getID())));
		}
		ShapeSpec b1 = new ShapeSpec((short)0);
		second.addShape(b1);
		assertTrue(ids.add(Integer.valueOf(b1.getID())));
	}
}
