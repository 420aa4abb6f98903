package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.codec.CellSecurityException;
import app.codec.LocaleContext;
import app.drawing.shapes.DrawingView;

import com.mirafen.FormControlShape;
import com.mirafen.GRObject;
import com.mirafen.View;

import org.junit.Test;

/**
 * The view's form control API: a drop-down added over an anchor, given its input range and cell
 * link through the public shape API, lists the range's cells and reads its choice from the link.
 */
public class FormControlFactoryTest
{
	private Sheet sheet;
	private View view;

	/**
	 * A control of the type added through the API over columns 1 to 3 and rows 1 to lastRow,
	 * listing Item1..Item4 of A1:A4 and linked to D1.
	 */
	private GRObject addControl(TypedShortItem type, int lastRow) throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		sheet = book.addSheet("Sheet1");
		for (int r = 0; r < 4; r++)
			sheet.setText(r, 0, "Item" + (r + 1));
		view = new View(book);
		FormControlApi api = view.getFormControlAPI();
		// The anchor is given in columns and rows, not pixels, as the left and bottom read back
		// below show.
		GRObject object = (GRObject)api.addFormControl(type, api.createShapeAnchor(1, 1, 3, lastRow));
		FormControlShape shape = (FormControlShape)view.getShapeObj(object);
		shape.setCellRange("A1:A4");
		shape.setCellLink("D1");
		return object;
	}

	@Test
	public void dropDownAddedThroughApi() throws Exception
	{
		GRObject object = addControl(ChartControlTypes.eControlComboBox, 3);
		FormControlShape shape = (FormControlShape)view.getShapeObj(object);
		assertEquals(1.0, shape.getLeft(), 0);
		// Bottom is lastRow, 3 here.
		assertEquals(3.0, shape.getBottom(), 0);
		VmlShape box = (VmlShape)object.getShapeImpl();
		// The control is the sheet's only shape and the very object the GRObject wraps.
		assertTrue(sheet.getDrawingImpl().getShapeCount() == 1 && sheet.getDrawingImpl().getShapeImpl(0) == box);
		assertEquals(4, box.getNumItems());
		sheet.setText(2, 0, "Changed");
		// Row 2 of A1:A4 is item 3, because items count from 1. The item text follows the range as
		// it changes.
		assertEquals("Changed", ((VmlShape.Model)box.getModel()).getItemText(3, false).toString());
		// Row 0, column 3 is D1, the cell link; 2 there selects item 2.
		sheet.enter(null, 0, 3, "2");
		assertEquals(2, box.getValue());
	}

	@Test
	public void listBoxChoiceWritesLinkedCell() throws Exception
	{
		VmlShape box = (VmlShape)addControl(ChartControlTypes.eControlListBox, 6).getShapeImpl();
		((DrawingView)view.getSSView().getOverlay(0)).getPainter(0, 3);
		ListBoxView list = (ListBoxView)((SheetObject)box.getShapeViewRef().get()).getView();
		// a press on the second item, 16 pixels high from the frame on
		list.onShow(5, 1 + 16 + 3);
		// The press selects the second item and writes 2 into D1.
		assertEquals(2.0, sheet.getNumber(0, 3), 0);
		sheet.enter(null, 0, 3, "4");
		assertEquals(4, list.getComboBoxModel().getSelection());
		// A press below the fourth item leaves the choice, and D1, at 4.
		list.onShow(5, 1 + 16 * 7);
		assertEquals(4.0, sheet.getNumber(0, 3), 0);
	}

	@Test
	public void protectedSheetRefusesControlAndReleasesLock() throws Exception
	{
		final DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		View view = new View(book);
		sheet.setProtected(true);
		FormControlApi api = view.getFormControlAPI();
		try {
			api.addFormControl(ChartControlTypes.eControlComboBox, api.createShapeAnchor(1, 1, 3, 2));
			fail();
		}
		catch (CellSecurityException e) {
			// a protected sheet takes no new shapes
		}
		assertEquals(0, sheet.getDrawingImpl().getShapeCount());
		// If the refused add had kept the book lock, this thread would block in getLock and still
		// be alive after the join. The test then fails instead of hanging.
		Thread other = new Thread() {
			public void run()
			{
				book.getLock();
				book.releaseLock();
			}
		};
		other.start();
		other.join(5000);
		assertTrue(!other.isAlive());
	}
}
