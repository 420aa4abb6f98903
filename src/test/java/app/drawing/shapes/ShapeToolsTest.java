/*
 * Drives a sheet view's drawing layer through an ObjectController that records each undoable edit
 * in edits, with mouse positions taken from a test adapter. The drag helper sets the adapter
 * position before each mouser step, so presses, moves and releases reach the shape tools as a real
 * gesture would. Each test reads the shape's view from the drawing view's painter, acts on it, and
 * checks the anchor, rotation, selection, text or shape count, then the number of edits and what
 * undo restores. One rectangle is anchored from column 2, row 2 to column 4, row 6 before every
 * test.
 */
package app.drawing.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import R.ClientAnchor;
import R.DataPointInfo;
import R.ObjectController;
import R.ObjectControllerTest;
import R.Sheet;
import R.SheetView;

import app.clipboard.model.SavedState;
import app.codec.LocaleContext;
import app.geometry.IntPoint;
import app.geometry.LongRect;

import java.util.ArrayList;

import org.junit.Test;

import R.CellHitTesterTest.Adapter;

/**
 * The shape tools of a sheet view's drawing layer: a press selects a shape, a drag moves it, its
 * handles size and turn it, its anchor follows, and each change is one undoable edit.
 */
public class ShapeToolsTest
{
	/**
	 * The adapter supplies a 600 by 400 area and the current mouse position that the controller
	 * reads.
	 */
	private final Adapter adapter = new Adapter(600, 400);
	private final DataPointInfo book = new DataPointInfo(new LocaleContext());
	private final Sheet sheet;
	private final SheetView view;
	private final ObjectController controller;
	private final DrawingView drawingView;
	private final ShapeSpec shape = new ShapeSpec((short)0);
	/**
	 * Filled by the undo hook from controlWithUndo, one entry per finished edit.
	 */
	private final ArrayList edits = new ArrayList();

	public ShapeToolsTest() throws Exception
	{
		sheet = book.addSheet("Sheet1");
		view = new SheetView(book, adapter);
		controller = ObjectControllerTest.controlWithUndo(view, edits);
		// Overlay 0 of the sheet view is its drawing layer.
		drawingView = (DrawingView)view.getOverlay(0);
		shape.getClientAnchor().setPosition(2, 2, 4, 6);
		sheet.getDrawingImpl().addShape(shape);
	}

	private ShapeView shapeView()
	{
		// Every shape view here is found from this painter's first view; other views are reached
		// through getNext.
		return drawingView.getPainter(0, 3).getFirstShapeView();
	}

	/** Presses at one point, drags to the other and lets go, as the adapter hands the events on. */
	private void drag(int x0, int y0, int x1, int y1)
	{
		adapter.mouseX = x0;
		adapter.mouseY = y0;
		// The adapter is moved before each step, because the mouser reads the position from it
		// rather than from its arguments.
		controller.checkMouser(false);
		controller.getMouser().down();
		controller.mouseDown(view, x0, y0);
		adapter.mouseX = x1;
		adapter.mouseY = y1;
		controller.getMouser().move();
		controller.getMouser().up();
	}

	@Test
	public void pressSelectsDragMovesAndUndoPutsItBack() throws Exception
	{
		IntPoint c = new IntPoint();
		// Sizer 1's x is the horizontal middle; with the vertical centre it gives a press inside
		// the shape, not on a handle.
		shapeView().getSizerPoint((short)1, c);
		int cy = (shapeView().getRC().top + shapeView().getRC().bottom) / 2;
		// Moving one column right and two rows down, with equal column and row sizes, shifts the
		// anchor from 2,2 to 4,6, then 3,4 to 5,8.
		int w = view.getColWidth(0), h = view.getRowHeight(0);
		drag(c.x, cy, c.x + w, cy + 2 * h);
		assertTrue(drawingView.getSelection().isSelected(shape));
		ClientAnchor a = shape.getClientAnchorReadOnly();
		assertEquals(3, a.getCol1());
		assertEquals(4, a.getRow1());
		assertEquals(5, a.getCol2());
		assertEquals(8, a.getRow2());
		assertEquals(1, edits.size());

		((SavedState)edits.get(0)).undo();
		// Read back from the drawing after undo rather than through the old reference.
		ShapeSpec back = sheet.getDrawingImpl().getShapeImpl(0);
		assertEquals(2, back.getClientAnchorReadOnly().getCol1());
		assertEquals(2, back.getClientAnchorReadOnly().getRow1());

		// a press away from the shapes drops the selection
		drawingView.getSelection().setSelection(back, (short)0);
		// Column 5, row 20 lies outside the anchor's columns 2 to 4 and rows 2 to 6.
		adapter.mouseX = 5 * w;
		adapter.mouseY = 20 * h;
		controller.checkMouser(false);
		controller.mouseDown(view, adapter.mouseX, adapter.mouseY);
		assertEquals(0, drawingView.getSelection().getSelectionCount());
	}

	@Test
	public void sizerResizesKeepingTheOppositeCornerAndRotatorTurns() throws Exception
	{
		drawingView.getSelection().setSelection(shape, (short)0);
		LongRect before = new LongRect(), after = new LongRect();
		view.getShapeModel().getRectPixels(shape.getClientAnchorReadOnly(), before);
		IntPoint p = new IntPoint();
		// Sizer 4 moves only the right and bottom edges, as the unchanged left and top show; the
		// one-pixel tolerance allows for the round trip through the anchor.
		shapeView().getSizerPoint((short)4, p);
		drag(p.x, p.y, p.x + 30, p.y + 12);
		view.getShapeModel().getRectPixels(shape.getClientAnchorReadOnly(), after);
		assertEquals(before.left, after.left);
		assertEquals(before.top, after.top);
		assertEquals(before.right + 30, after.right, 1);
		assertEquals(before.bottom + 12, after.bottom, 1);

		// the rotator above the top middle, dragged to the right of the centre: a quarter turn
		shapeView().getSizerPoint((short)0, p);
		int cx = (shapeView().getRC().left + shapeView().getRC().right) / 2;
		int cy = (shapeView().getRC().top + shapeView().getRC().bottom) / 2;
		// Dragging from straight above the centre to straight right of it sweeps 90 degrees; the
		// resize and the turn make two edits.
		drag(p.x, p.y, cx + 100, cy);
		assertEquals(90, Math.toDegrees(shape.getRotation()), 0.01);
		assertEquals(2, edits.size());
	}

	@Test
	public void turnedShapeIsHitAndSizedAlongItsOwnAxes() throws Exception
	{
		// One column wide and eight rows tall, so the shape is taller than wide before it turns.
		shape.getClientAnchor().setPosition(2, 2, 3, 10);
		drawingView.getSelection().setSelection(shape, (short)0);
		ShapeView v = shapeView();
		int w = v.getRC().getWidth(), h = v.getRC().getHeight();
		int cx = (v.getRC().left + v.getRC().right) / 2, cy = (v.getRC().top + v.getRC().bottom) / 2;
		assertTrue(h > w);
		// The rotation is set directly, so the bounds and their centre cx, cy stay as measured.
		shape.setRotation(Math.PI / 2);
		v = shapeView();
		// a quarter turn lays the tall rectangle on its side
		assertTrue(v.containsPoint(cx + h / 2 - 2, cy));
		assertFalse(v.containsPoint(cx, cy + h / 2 - 2));
		// the top sizer is now on the right, with the east-west cursor
		IntPoint p = new IntPoint();
		v.getSizerPoint((short)1, p);
		assertEquals(cx + h / 2, p.x, 1);
		assertEquals(cy, p.y, 1);
		assertEquals(1, v.hitSizers(p.x, p.y));
		assertEquals(3, v.getPhysicalCursor((short)1));
		// dragging it further right makes the shape taller, not wider
		double[] scale = new double[2];
		// Moving sizer 1 a further h along its turned axis doubles the shape's own height and
		// leaves its width alone.
		v.calcScale((short)1, p, new IntPoint(p.x + h, p.y), scale);
		assertEquals(1, scale[0], 1e-9);
		assertEquals(2, scale[1], 1e-9);
		// the rectangle's centre follows the turned sizer, so the bottom (now on the left) stays
		app.geometry.ImageObserver r = new app.geometry.ImageObserver();
		v.getScaledRect((short)1, scale, r);
		assertEquals(2 * h, r.getHeight());
		// The old bottom, now at cx - h/2, stays put, so a height of 2h puts the centre at cx -
		// h/2 + h.
		assertEquals(cx - h / 2 + h, (r.left + r.right) / 2, 1);
		assertSame(shape, drawingView.getShapeView(cx + h / 2 - 2, cy).getShape());
	}

	@Test
	public void doubleClickOnATextBoxTakesTypedTextAndUndoPutsTheOldBack() throws Exception
	{
		// The text box lies in columns 6 to 9, clear of the rectangle, and is added second, at
		// index 1.
		ShapeSpec box = new ShapeSpec(ShapeSpec.kTextBox);
		box.getClientAnchor().setPosition(6, 2, 9, 6);
		box.setText("before");
		sheet.getDrawingImpl().addShape(box);
		ShapeView boxView = shapeView();
		// Walks the shape views until it reaches the one for the box.
		while (boxView.getShape() != box)
			boxView = boxView.getNext();
		adapter.mouseX = (boxView.getRC().left + boxView.getRC().right) / 2;
		adapter.mouseY = (boxView.getRC().top + boxView.getRC().bottom) / 2;
		controller.checkMouser(false);
		// A double click at the box's centre opens its text for editing.
		assertTrue(controller.getMouser().dblClk());
		assertTrue(drawingView.isEditTextbox(box.m_ct));

		app.ui.MfTextArea area = drawingView.getEditTextboxArea().getMFTextArea();
		assertEquals("before", area.getText());
		area.setText("typed");
		// a typed key stays the area's: no edit of the active cell starts
		assertFalse(controller.keyTyped(area, 'd'));
		assertEquals(null, view.getEditInfo());
		// Key 27 is Escape: it closes the box and keeps the typed text, which becomes one edit.
		assertTrue(controller.keyPressed(area, 27));
		assertFalse(drawingView.isEditTextbox(box.m_ct));
		assertEquals("typed", box.getText());

		assertEquals(1, edits.size());
		((SavedState)edits.get(0)).undo();
		assertEquals("before", sheet.getDrawingImpl().getShapeImpl(1).getText());
	}

	@Test
	public void copiedShapeIsPastedSixteenPixelsOffAndSelected() throws Exception
	{
		// The copy holds the selected rectangle; the paste adds a second shape and moves the
		// selection to it.
		drawingView.getSelection().setSelection(shape, (short)0);
		ShapeClipboard clip = new ShapeClipboard(drawingView);
		clip.copy(drawingView);
		clip.paste(drawingView);
		Drawing drawing = sheet.getDrawingImpl();
		assertEquals(2, drawing.getShapeCount());
		ShapeSpec pasted = drawing.getShapeImpl(1);
		assertTrue(drawingView.getSelection().isSelected(pasted));
		LongRect a = new LongRect(), b = new LongRect();
		view.getShapeModel().getRectPixels(shape.getClientAnchorReadOnly(), a);
		view.getShapeModel().getRectPixels(pasted.getClientAnchorReadOnly(), b);
		// The copy sits 16 pixels right of and below the original.
		assertEquals(a.left + 16, b.left, 1);
		assertEquals(a.bottom + 16, b.bottom, 1);
	}

	@Test
	public void drawShapeModePutsAnEllipseOverTheDragAndUndoTakesItOff() throws Exception
	{
		((ShapeTool)drawingView.getController()).drawShape((short)1);
		int w = view.getColWidth(0), h = view.getRowHeight(0);
		// The painter's origin turns column and row counts into pixels, so the drag spans columns
		// 6 to 8 and rows 10 to 14.
		int x0 = view.getPainter(0, 3).m_rect.left, y0 = view.getPainter(0, 3).m_rect.top;
		drag(x0 + 6 * w, y0 + 10 * h, x0 + 8 * w, y0 + 14 * h);
		Drawing drawing = sheet.getDrawingImpl();
		assertEquals(2, drawing.getShapeCount());
		ShapeSpec drawn = drawing.getShapeImpl(1);
		assertEquals(1, drawn.m_eShape);
		assertTrue(drawingView.getSelection().isSelected(drawn));
		assertEquals(6, drawn.getClientAnchorReadOnly().getCol1());
		assertEquals(10, drawn.getClientAnchorReadOnly().getRow1());
		assertEquals(8, drawn.getClientAnchorReadOnly().getCol2());
		assertEquals(14, drawn.getClientAnchorReadOnly().getRow2());
		// After one shape is drawn the mode reads -1, which ends drawing.
		assertEquals(-1, ((ShapeTool)drawingView.getController()).getDrawingModeType());
		((SavedState)edits.get(0)).undo();
		assertEquals(1, sheet.getDrawingImpl().getShapeCount());
	}
}
