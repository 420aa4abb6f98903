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
	/** A window-less adapter of 400 by 300 pixels with the pointer where the test puts it. */
	static class Adapter extends StubView
	{
		int mouseX, mouseY;

		Adapter()
		{
			width = 400;
			height = 300;
		}

		public int getMouseX()
		{
			return mouseX;
		}

		public int getMouseY()
		{
			return mouseY;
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
		adapter.mouseX = rect.left + 3;
		adapter.mouseY = rect.bottom - 3;
		controller.checkMouser(false);
		controller.getMouser().down();
		controller.getMouser().up();
		assertEquals(2, view.getActiveRow());
		assertEquals(1, view.getActiveCol());

		assertTrue(view.getCellRect(0, 4, 3, rect));
		adapter.mouseX = rect.right - 3;
		adapter.mouseY = rect.top + 3;
		controller.getMouser().dblClk();
		assertEquals(4, view.getActiveRow());
		assertEquals(3, view.getActiveCol());
		assertTrue(controller.isEditing());

		// over the row numbers the row is hit, the column is not
		adapter.mouseX = 2;
		CellHitTester hit = new CellHitTester(controller.getMouser(), controller);
		assertEquals(4, hit.getRow());
		assertEquals(-1, hit.getCol());
	}
}
