package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.clipboard.model.StubView;
import app.codec.LocaleContext;
import app.geometry.ImageObserver;

import org.junit.Test;

/**
 * The mouse over the grid: the cell hit tester turns a pixel into its cell for the controller.
 */
public class CellHitTesterTest
{
	/** A window-less adapter of 400 by 300 pixels (or as given) with the pointer where the test puts it. */
	public static class Adapter extends StubView
	{
		/**
		 * Read by the controller through getMouseX and getMouseY.
		 */
		public int mouseX, mouseY;
		/** Whether the button is down when the controller picks a tool: a press, unless a test hovers. */
		public boolean mouseDown = true;

		public Adapter()
		{
			this(400, 300);
		}

		public Adapter(int width, int height)
		{
			// These are width and height fields inherited from StubView.
			this.width = width;
			this.height = height;
		}

		public int getMouseX()
		{
			return mouseX;
		}

		public int getMouseY()
		{
			return mouseY;
		}

		public boolean isMouseDown()
		{
			return mouseDown;
		}
	}

	@Test
	public void clickSelectsAndDoubleClickEditsTheCellAtThePixel() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		sheet.enter(null, 2, 1, "abc");
		Adapter adapter = new Adapter();
		SheetView view = new SheetView(book, adapter);
		ObjectController controller = new ObjectController(view);
		view.setController(controller);

		ImageObserver rect = new ImageObserver();
		assertTrue(view.getCellRect(0, 2, 1, rect));
		// The point sits 3 pixels inside the corner, so it cannot land on a neighbour's edge.
		adapter.mouseX = rect.left + 3;
		adapter.mouseY = rect.bottom - 3;
		// The controller picks its mouse tool here, with the button reported down. The later
		// clicks reuse that tool.
		controller.checkMouser(false);
		controller.getMouser().down();
		controller.getMouser().up();
		assertEquals(2, view.getActiveRow());
		assertEquals(1, view.getActiveCol());

		assertTrue(view.getCellRect(0, 4, 3, rect));
		adapter.mouseX = rect.right - 3;
		adapter.mouseY = rect.top + 3;
		controller.getMouser().down();
		controller.getMouser().up();
		controller.getMouser().dblClk();
		assertEquals(4, view.getActiveRow());
		assertEquals(3, view.getActiveCol());
		assertTrue(controller.isEditing());

		// over the row numbers the row is hit, the column is not
		adapter.mouseX = 2;
		// Only mouseX moved to the row header, so the row is still 4.
		CellHitTester hit = new CellHitTester(controller.getMouser(), controller);
		assertEquals(4, hit.getRow());
		// -1 means no column was hit.
		assertEquals(-1, hit.getCol());
	}

	@Test
	public void rowHeightsAndColumnWidthsSetOnTheSheetPlaceTheCells() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		Adapter adapter = new Adapter();
		SheetView view = new SheetView(book, adapter);
		ObjectController controller = new ObjectController(view);
		view.setController(controller);
		ImageObserver a1 = new ImageObserver();
		view.getCellRect(0, 0, 0, a1);

		// Column 1 is doubled and row 2 tripled, taking B3 from 1 by 1 to 2 by 3 default cells.
		sheet.setColWidth(1, 1, 2 * sheet.getColWidth(1), false);
		sheet.setRowHeight(2, 2, 3 * sheet.m_rowInfo.getDefaultRowHeight(), false);
		ImageObserver b3 = new ImageObserver();
		assertTrue(view.getCellRect(0, 2, 1, b3));
		// A delta of one pixel allows for rounding.
		assertEquals(2 * a1.getWidth(), b3.getWidth(), 1);
		assertEquals(3 * a1.getHeight(), b3.getHeight(), 1);
		// Rows 0 and 1 keep the default height, so B3 starts two default rows below A1.
		assertEquals(a1.top + 2 * a1.getHeight(), b3.top);

		// a click near the far corner of the large cell hits it, one past it the next row and column
		adapter.mouseX = b3.right - 3;
		adapter.mouseY = b3.bottom - 3;
		controller.checkMouser(false);
		controller.getMouser().down();
		controller.getMouser().up();
		assertEquals(2, view.getActiveRow());
		assertEquals(1, view.getActiveCol());
		CellHitTester hit = new CellHitTester(controller.getMouser(), controller);
		// The hit tester reads the pointer when asked, not when made. Here it is 2 pixels past B3
		// in both directions.
		adapter.mouseX = b3.right + 2;
		adapter.mouseY = b3.bottom + 2;
		assertEquals(3, hit.getRow());
		assertEquals(2, hit.getCol());

		// the sizes move with inserted rows and columns
		sheet.insertRange(0, 0, 0, 0, Sheet.eShiftRows);
		sheet.deleteRange(0, 0, 0, 0, Sheet.eShiftColumns);
		assertEquals(3 * sheet.m_rowInfo.getDefaultRowHeight(), sheet.getRowHeight(3));
		assertEquals(sheet.getRowHeight(0), sheet.getRowHeight(2));
		assertEquals(2 * sheet.getColWidth(1), sheet.getColWidth(0));
	}
}
