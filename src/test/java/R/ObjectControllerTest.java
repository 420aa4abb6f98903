/*
 * Drives an ObjectController bound to a SheetView with key and mouse calls, then checks the sheet,
 * the selection and the sheet order. Each test builds a book, a sheet, a view and a controller in
 * that order and sets the controller on the view. Some tests pass a Keys or Mouse adapter to the
 * view so the controller sees held modifiers or a pointer position. Typing starts an edit, and
 * Enter, Tab, an arrow or Escape ends it; presses and moves on the tab bar reorder or select
 * sheets.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.clipboard.model.SavedState;
import app.clipboard.model.StubView;
import app.clipboard.model.UndoableEditListener;
import app.clipboard.model.UndoableEditSupport;
import app.codec.LocaleContext;
import app.geometry.DrawingContext;
import app.ui.PlatformSupport;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.Test;

/**
 * Keys sent through the sheet view's controller select cells and enter values into the sheet.
 */
public class ObjectControllerTest
{
	private Sheet sheet;
	private SheetView view;
	private ObjectController controller;

	private void setUp() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		sheet = book.addSheet("Sheet1");
		view = new SheetView(book, null);
		controller = new ObjectController(view);
		view.setController(controller);
	}

	/** Sets a new controller on the view whose undoable edits go into edits; gives it. */
	public static ObjectController controlWithUndo(SheetView view, final List edits)
	{
		// The controller is built on the view and also set on it, so keys sent to it act on this
		// view.
		ObjectController controller = new ObjectController(view);
		view.setController(controller);
		UndoableEditSupport undo = new UndoableEditSupport();
		// Each edit is added to the caller's list, and wantsUndoableEdit always answers true so
		// that no edit is held back; clearing does nothing, so the list keeps everything recorded.
		undo.addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(SavedState edit)
			{
				edits.add(edit);
			}

			public boolean wantsUndoableEdit()
			{
				return true;
			}

			public void clearUndoableEdits()
			{
			}
		});
		controller.setUndoAdapter(undo);
		return controller;
	}

	/**
	 * Each character goes in as its own keyTyped call with a null event, just as the keyPressed
	 * calls below pass null.
	 */
	private void type(String text)
	{
		for (int i = 0; i < text.length(); i++)
			controller.keyTyped(null, text.charAt(i));
	}

	@Test
	public void typingEntersValues() throws Exception
	{
		setUp();
		// Typing starts an edit; Enter then commits 12.5 to A1 as a number and moves the active
		// cell down to row 1.
		type("12.5");
		assertTrue(controller.isEditing());
		controller.keyPressed(null, KeyEvent.VK_ENTER);
		assertFalse(controller.isEditing());
		assertEquals(12.5, sheet.getNumber(0, 0), 0);
		assertEquals(1, view.getActiveRow());

		type("hello");
		// Tab commits to A2 and moves right to column 1, so the next entry goes into B2.
		controller.keyPressed(null, KeyEvent.VK_TAB);
		assertEquals("hello", sheet.getText(1, 0));
		assertEquals(1, view.getActiveCol());

		// Escape drops the edit
		type("x");
		// Escape ends the edit with nothing written, so B2 reads back as an empty string.
		controller.keyPressed(null, KeyEvent.VK_ESCAPE);
		assertFalse(controller.isEditing());
		assertEquals("", sheet.getText(1, 1));

		// an arrow ends an edit started by typing and moves on
		type("7");
		// Up commits 7 to B2 and moves to B1, which is row 0, column 1.
		controller.keyPressed(null, KeyEvent.VK_UP);
		assertEquals(7.0, sheet.getNumber(1, 1), 0);
		assertEquals(0, view.getActiveRow());
		assertEquals(1, view.getActiveCol());
	}

	@Test
	public void formulaIsEditedAsItsText() throws Exception
	{
		setUp();
		type("12.5");
		controller.keyPressed(null, KeyEvent.VK_ENTER);
		type("=A1*2");
		controller.keyPressed(null, KeyEvent.VK_ENTER);
		// The recalc runs before A2 is read: 12.5 * 2 = 25.
		view.checkRecalc();
		assertEquals(25.0, sheet.getNumber(1, 0), 0);
		// Up goes back to A2, and F2 opens its edit with the formula text rather than the value
		// 25.
		controller.keyPressed(null, KeyEvent.VK_UP);
		controller.keyPressed(null, KeyEvent.VK_F2);
		assertEquals("=A1*2", view.getEditInfo().getMFTextArea().getText());
		// Escape closes the open edit so that nothing is written back.
		controller.keyPressed(null, KeyEvent.VK_ESCAPE);
	}

	@Test
	public void editKeepsEntryAndEnterStepsThroughSelection() throws Exception
	{
		setUp();
		sheet.enter(null, 0, 0, "ab");
		// F2 continues the existing entry, so the typed c is appended to ab instead of replacing
		// it.
		controller.keyPressed(null, KeyEvent.VK_F2);
		type("c");
		controller.keyPressed(null, KeyEvent.VK_ENTER);
		assertEquals("abc", sheet.getText(0, 0));

		// Enter inside a selection of two columns and two rows goes down, then to the next column
		view.getSelection().setSelection(0, 0, 1, 1, 0, 0, 0, 0);
		controller.keyPressed(null, KeyEvent.VK_ENTER);
		assertEquals(1, view.getActiveRow());
		controller.keyPressed(null, KeyEvent.VK_ENTER);
		assertEquals(0, view.getActiveRow());
		assertEquals(1, view.getActiveCol());
		assertEquals(1, view.getSelection().getAreaConst(0).getRow2());
	}

	/** An adapter whose Shift and Ctrl keys the test holds down. */
	static class Keys extends StubView
	{
		/**
		 * Read by the view through its adapter; the tests set them between keyPressed calls to
		 * hold or release the keys.
		 */
		boolean shift, ctrl;

		public boolean isShiftDown()
		{
			return shift;
		}

		public boolean isControlDown()
		{
			return ctrl;
		}
	}

	@Test
	public void shiftKeysMoveTheFarCornerOfAStretchedSelection() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		sheet = book.addSheet("Sheet1");
		Keys keys = new Keys();
		view = new SheetView(book, keys);
		controller = new ObjectController(view);
		view.setController(controller);
		// Values in C1 and D1 give Ctrl+Shift+Right a value to stop at.
		sheet.enter(null, 0, 2, "1");
		sheet.enter(null, 0, 3, "2");

		// A1, Shift+Right to B1, Ctrl+Shift+Right from B1 to the next value, C1
		keys.shift = true;
		controller.keyPressed(null, KeyEvent.VK_RIGHT);
		keys.ctrl = true;
		controller.keyPressed(null, KeyEvent.VK_RIGHT);
		// col2 of 2 means the far corner reached C1.
		assertEquals(2, view.getSelection().getAreaConst(0).getCol2());

		// C5, Shift+Right to D5, Shift+Home stretches to A5:C5
		keys.ctrl = false;
		// C5 becomes the active cell that the next Shift moves stretch from, and Shift is still
		// held.
		view.getSelection().setActiveCell(4, 2);
		controller.keyPressed(null, KeyEvent.VK_RIGHT);
		// Shift+Home takes the far corner from D5 to column A, so the area is A5:C5, with col1 0
		// and col2 2.
		controller.keyPressed(null, KeyEvent.VK_HOME);
		assertEquals(0, view.getSelection().getAreaConst(0).getCol1());
		assertEquals(2, view.getSelection().getAreaConst(0).getCol2());
	}

	@Test
	public void draggedTabsKeepTheirOrderAfterTheDropPosition() throws Exception
	{
		setUp();
		DataPointInfo book = view.getBook();
		book.addSheet("Sheet2");
		book.addSheet("Sheet3");
		// Sheet2 is selected in addition; the result shows Sheet1 moving along with it.
		view.getTabModel().setTabSelected(1, true);
		// Both tabs are dropped at position 3, past the last of three tabs, and keep their order,
		// which gives Sheet3, Sheet1, Sheet2.
		controller.onMoveTabs(3);
		assertEquals("Sheet3", book.getSheetName(0));
		assertEquals("Sheet1", book.getSheetName(1));
		assertEquals("Sheet2", book.getSheetName(2));
	}

	/** A left button over a window-less adapter that draws into an image. */
	static class Mouse extends CellHitTesterTest.Adapter
	{
		/**
		 * The same 400 by 300 size that the drag test lays out and paints.
		 */
		final BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);

		/**
		 * Button 1, the left button, is reported for every event.
		 */
		public int getMouseButton()
		{
			return 1;
		}

		/**
		 * Each call gives a new context over a fresh Graphics of the same image, with this adapter
		 * as the view.
		 */
		public DrawingContext getDC()
		{
			return new PlatformSupport().getDC(null, image.createGraphics(), this, false, new LocaleContext());
		}
	}

	@Test
	public void tabDraggedOutOfTheTabBarEndsTheDragAndAClickOnlySelects() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		book.addSheet("Sheet1");
		book.addSheet("Sheet2");
		book.addSheet("Sheet3");
		Mouse mouse = new Mouse();
		view = new SheetView(book, mouse);
		controller = new ObjectController(view);
		view.setController(controller);
		// tabBar is read only after layout and a paint; y sits 2 pixels below the bar's top,
		// inside it.
		view.layoutView();
		view.paint(mouse.getDC(), 0, 0, 400, 300);
		int y = view.tabBar.y + 2;

		// Sheet1 dragged right past the tab bar and released there
		mouse.mouseX = view.tabBar.x + 5;
		mouse.mouseY = y;
		controller.checkMouser(false);
		controller.getMouser().down();
		// The pointer moves 10 pixels right, then to just inside the bar's right end, then 20
		// pixels past it; releasing there leaves Sheet1 first.
		for (int x : new int[] { mouse.mouseX + 10, view.tabBar.right() - 2, view.tabBar.right() + 20 }) {
			mouse.mouseX = x;
			controller.getMouser().move();
		}
		controller.getMouser().up();
		assertEquals("Sheet1", book.getSheetName(0));

		// a click on Sheet2 makes it current and moves nothing
		while (view.getTab(mouse.mouseX, y) != 1)
			mouse.mouseX--;
		controller.checkMouser(false);
		controller.getMouser().down();
		controller.getMouser().up();
		assertEquals("Sheet2", book.getSheetName(1));
		assertEquals("Sheet3", book.getSheetName(2));
		// The click makes Sheet2 the current tab while the order stays Sheet1, Sheet2, Sheet3.
		assertEquals(1, view.getTabModel().getCurrentTab());
	}
}
