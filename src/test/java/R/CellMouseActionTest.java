/*
 * Drives a SheetView's ObjectController with a scripted mouse. A right press over a cell must
 * deliver one context action to an added control, and a press over the header must deliver none. A
 * drag from the active cell's bottom-right corner must fill further cells from the book's autofill
 * list.
 */
package R;

import static org.junit.Assert.*;

import action.EditAction;

import app.codec.LocaleContext;
import app.geometry.ImageObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ui.PanelControl;

/**
 * The mouse over the cells: a right-button press asks the controller's controls for the cells'
 * context menu (none over the headers), and dragging the selection's corner fills it.
 */
public class CellMouseActionTest
{
	/**
	 * Adds a button to the pointer: button 3 counts as the popup trigger, and the default 1 does
	 * not.
	 */
	static class Adapter extends CellHitTesterTest.Adapter
	{
		int button = 1;

		public int getMouseButton()
		{
			return button;
		}

		public boolean isPopupTrigger()
		{
			return button == 3;
		}
	}

	@Test
	public void rightPressOverCellsReachesTheControls() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		book.addSheet("Sheet1");
		Adapter adapter = new Adapter();
		SheetView view = new SheetView(book, adapter);
		ObjectController controller = new ObjectController(view);
		view.setController(controller);
		// Collects every action the controller passes to the added control.
		final List actions = new ArrayList();
		controller.addControl(new PanelControl(null) {
			public void actionPerformed(EditAction e)
			{
				actions.add(e);
			}
		});

		ImageObserver rect = new ImageObserver();
		view.getCellRect(0, 2, 1, rect);
		adapter.button = 3;
		adapter.mouseX = rect.left + 5;
		adapter.mouseY = rect.top + 5;
		controller.checkMouser(false);
		controller.getMouser().down();
		// One action arrives, carrying the mouse's x. The press also makes row 2, column 1 active.
		assertEquals(1, actions.size());
		EditAction action = (EditAction)actions.get(0);
		assertSame(CellEditAction.eContextCells, action.getContext());
		assertTrue(action.isActionRBtnDown());
		assertEquals(rect.left + 5, action.getX());
		assertEquals(2, view.getActiveRow());
		assertEquals(1, view.getActiveCol());

		// over the column letters: no menu
		adapter.mouseY = 2;
		// A y of 2 lies in the column letters, so this press adds no action.
		controller.checkMouser(false);
		controller.getMouser().down();
		assertEquals(1, actions.size());
	}

	@Test
	public void draggingTheCornerFills() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		book.getAutoFillList().addItems("north,east,south,west");
		sheet.setText(0, 1, "west");
		Adapter adapter = new Adapter();
		SheetView view = new SheetView(book, adapter);
		ObjectController controller = new ObjectController(view);
		view.setController(controller);
		view.getSelection().setActiveCell(0, 1);

		ImageObserver rect = new ImageObserver();
		view.getCellRect(0, 0, 1, rect);
		// The press lands on the bottom-right corner of row 0, column 1, the active cell.
		adapter.mouseX = rect.right;
		adapter.mouseY = rect.bottom;
		controller.checkMouser(false);
		controller.getMouser().down();
		view.getCellRect(0, 2, 1, rect);
		adapter.mouseY = rect.top + 3;
		controller.getMouser().move();
		controller.getMouser().up();
		// The list continues after west from its start: north at row 1, east at row 2, and the
		// selection grows to row 2.
		assertEquals("north", sheet.getText(1, 1));
		assertEquals("east", sheet.getText(2, 1));
		assertEquals(2, view.getSelection().getAreaConst(0).getRow2());
	}
}
