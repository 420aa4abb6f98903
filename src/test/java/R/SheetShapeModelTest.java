/*
 * Checks how a sheet's shapes are laid out, painted and edited. Shapes are anchored in column and
 * row units, turned into pixels and EMUs through the view's column widths and row heights, and
 * painted into an image together with the cells. Each shape moves according to its placement style
 * when rows are inserted or deleted. A copy of the book taken before a change and copied back
 * afterwards acts as an undo, and it also restores shapes and their text.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.codec.LocaleContext;
import app.drawing.shapes.ShapeSpec;
import app.geometry.DrawingContext;
import app.geometry.LongRect;
import app.ui.PlatformSupport;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The shapes of a sheet: their anchors in pixels through the view's sizes, their painting over
 * the cells, and how they go with inserted and deleted rows and with undo.
 */
public class SheetShapeModelTest
{
	/**
	 * JUnit makes a new instance for each test, so every test starts from its own book with one
	 * empty sheet and a view over it.
	 */
	private final DataPointInfo book = new DataPointInfo(new LocaleContext());
	private final Sheet sheet;
	private final SheetView view;

	public SheetShapeModelTest() throws Exception
	{
		sheet = book.addSheet("Sheet1");
		view = new SheetView(book, null);
	}

	/**
	 * Builds a shape of the given kind anchored in column and row units, fractions of a cell
	 * included, and adds it to the sheet's drawing, which the view paints and row edits move.
	 */
	private ShapeSpec addShape(short kind, double left, double top, double right, double bottom) throws Exception
	{
		ShapeSpec shape = new ShapeSpec(kind);
		shape.getClientAnchor().setPosition(left, top, right, bottom);
		sheet.getDrawingImpl().addShape(shape);
		return shape;
	}

	/** The view's first pane painted into a 600 by 200 image, the cells from 30, 18. */
	public static BufferedImage paint(SheetView view)
	{
		Painter painter = new Painter(view, 0);
		painter.layout(0, 0, 600, 200, true, true, 30, 18, 0, 0);
		BufferedImage image = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The drawing context wraps the image's graphics for the view's adapter, so painter.paint
		// draws the cells and the shapes straight into the image.
		DrawingContext dc = new PlatformSupport().getDC(null, g, view.getAdapter(), false, view.getGroup());
		painter.paint(dc);
		g.dispose();
		return image;
	}

	@Test
	public void anchorToPixelsAndBack() throws Exception
	{
		// All columns share width w and all rows height h here, so a fractional anchor maps to
		// whole cells plus a part: left 1.5 gives w + w/2, which is 96 for a w of 64.
		int w = view.getColWidth(0), h = view.getRowHeight(0);
		ClientAnchor anchor = new ClientAnchor();
		anchor.setPosition(1.5, 2.25, 3, 4.5);
		LongRect rect = new LongRect();
		view.getShapeModel().getRectPixels(anchor, rect);
		assertEquals(w + w / 2, rect.left);
		assertEquals(2 * h + h / 4, rect.top);
		assertEquals(3 * w, rect.right);
		assertEquals(4 * h + h / 2, rect.bottom);

		ClientAnchor back = new ClientAnchor();
		view.getShapeModel().setRectPixels(back, rect);
		// back to the same place, within the pixel the offsets were rounded to
		assertEquals(1.5, back.getLeft(), 1.0 / w);
		assertEquals(2.25, back.getTop(), 1.0 / h);
		assertEquals(3, back.getRight(), 1.0 / w);
		assertEquals(4.5, back.getBottom(), 1.0 / h);

		// The same anchor in EMUs is the pixel value times 9525.
		view.getShapeModel().getRectEMUs(anchor, rect);
		assertEquals((w + w / 2) * 9525L, rect.left);
	}

	@Test
	public void shapesPaintOverTheCells() throws Exception
	{
		ShapeSpec rect = addShape((short)0, 1, 1, 3, 3);
		rect.getProperties().putInt((short)385, 0x0000FF);	// red, as BGR
		addShape((short)1, 4, 1, 6, 5);
		BufferedImage image = paint(view);

		int w = view.getColWidth(0), h = view.getRowHeight(0);
		// The rectangle spans cells 1 to 3, so column 2, row 2 lies inside it and shows its fill.
		assertEquals(0xFFFF0000, image.getRGB(30 + 2 * w, 18 + 2 * h));
		// the ellipse's frame passes the middle of its top edge, not the corner of its box
		assertEquals(0xFF000000, image.getRGB(30 + 5 * w, 18 + h));
		assertNotEquals(0xFF000000, image.getRGB(30 + 4 * w + 2, 18 + h + 2));
	}

	@Test
	public void aGroupPaintsItsMembersInItsRectangle() throws Exception
	{
		app.drawing.shapes.Drawing drawing = sheet.getDrawingImpl();
		app.drawing.shapes.GroupShape group = new app.drawing.shapes.GroupShape(drawing, null);
		group.getClientAnchor().setPosition(1, 1, 5, 5);
		LongRect at = new LongRect();
		for (int i = 0; i < 2; i++) {
			// left half red, right half blue, in the group's own coordinates 0..200
			ShapeSpec member = new ShapeSpec(drawing, group, (short)1);
			at.set(100 * i, 0, 100 * i + 100, 100);
			member.initChildAnchor(at);
			member.getProperties().putInt((short)385, i == 0 ? 0x0000FF : 0xFF0000);
			group.add(member);
		}
		drawing.addShape(group);
		BufferedImage image = paint(view);

		int w = view.getColWidth(0), h = view.getRowHeight(0);
		// Both points lie on row 3, inside the group's rows 1 to 5; column 2 is in the left half
		// of its columns 1 to 5 and takes the first member's red, and column 4 is in the right
		// half and takes the second member's blue.
		assertEquals(0xFFFF0000, image.getRGB(30 + 2 * w, 18 + 3 * h));
		assertEquals(0xFF0000FF, image.getRGB(30 + 4 * w, 18 + 3 * h));
	}

	@Test
	public void shapesGoWithInsertedAndDeletedRows() throws Exception
	{
		ShapeSpec sized = addShape((short)0, 1, 2, 3, 6);
		ShapeSpec moved = addShape((short)0, 1, 2, 3, 6);
		moved.getClientAnchor().setPlacementStyle(Placeable.eMove);
		ShapeSpec floating = addShape((short)0, 1, 2, 3, 6);
		floating.getClientAnchor().setPlacementStyle(Placeable.eFreeFloating);

		// Inserting rows 4 to 5 inside the shapes' rows 2 to 6 stretches the shape with the
		// default style to end at 8, while the moving and the free-floating ones keep their size.
		sheet.insertRange(4, 0, 5, Sheet.kMaxCol, Sheet.eShiftRows);
		assertEquals(2, sized.getClientAnchor().getRow1());
		assertEquals(8, sized.getClientAnchor().getRow2());
		assertEquals(2, moved.getClientAnchor().getRow1());
		assertEquals(6, moved.getClientAnchor().getRow2());
		assertEquals(6, floating.getClientAnchor().getRow2());

		// A row inserted above the moving shape shifts both its rows by one, from 2..6 to 3..7.
		sheet.insertRange(0, 0, 0, Sheet.kMaxCol, Sheet.eShiftRows);
		assertEquals(3, moved.getClientAnchor().getRow1());
		assertEquals(7, moved.getClientAnchor().getRow2());

		// The sized shape stood at rows 3..9 after both inserts; deleting rows 2 to 4 takes its
		// top, which falls in the deleted rows, to 2 and its bottom from 9 to 6.
		sheet.deleteRange(2, 0, 4, Sheet.kMaxCol, Sheet.eShiftRows);
		assertEquals(2, sized.getClientAnchor().getRow1());
		assertEquals(6, sized.getClientAnchor().getRow2());
	}

	@Test
	public void undoOfAddingAShapeRemovesIt() throws Exception
	{
		// The book is copied into a cache book with one copy type before the change and copied
		// back with the other, which acts as the undo.
		DataPointInfo cache = new DataPointInfo(book.getGroup(), true);
		CloneContext save = new CloneContext();
		save.setCopyType((short)0x8001);
		cache.copy(book, save);
		addShape((short)0, 1, 1, 2, 2);

		CloneContext restore = new CloneContext();
		restore.setCopyType((short)0x4001);
		book.copy(cache, restore);
		// The shape added after the save is gone once the cache is copied back.
		assertEquals(0, book.getSheet(0).getDrawingImpl().getShapeCount());
	}

	@Test
	public void undoBringsBackTheTextOfATextBox() throws Exception
	{
		addShape(ShapeSpec.kTextBox, 1, 1, 3, 3).setText("before");
		DataPointInfo cache = new DataPointInfo(book.getGroup(), true);
		CloneContext save = new CloneContext();
		save.setCopyType((short)0x8001);
		cache.copy(book, save);
		ShapeSpec box = book.getSheet(0).getDrawingImpl().getShapeImpl(0);
		box.setText("after");

		CloneContext restore = new CloneContext();
		restore.setCopyType((short)0x4001);
		book.copy(cache, restore);
		// The shape is looked up again in the restored sheet rather than read through the
		// reference that was edited before.
		box = book.getSheet(0).getDrawingImpl().getShapeImpl(0);
		assertEquals("before", box.getText());
		// The restored text box keeps word wrap on as well as its text.
		assertTrue(box.m_ct.getMFText().isWordWrap());
	}
}
