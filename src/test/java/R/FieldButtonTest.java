package R;

import static org.junit.Assert.assertSame;

import app.codec.LocaleContext;
import app.drawing.shapes.DrawingView;

import com.mirafen.GRObject;
import com.mirafen.View;

import org.junit.Test;

/**
 * A field button on a sheet is hosted by a FieldButtonShape2 in the sheet view's shape layer; a
 * press on it reaches the view's ObjectController, which tells the book's listener.
 */
public class FieldButtonTest
{
	@Test
	public void pressReachesObjectController() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		FieldButton button = new FieldButton(sheet, sheet.getDrawingImpl(), null);
		button.getClientAnchor().setPosition(1, 1, 2, 2);
		button.setFieldName("Region");
		sheet.getDrawingImpl().addShape(button);
		View view = new View(book);
		// A one-element array, because the anonymous listener can only reach final locals and has
		// to hand back the object it was told about.
		final GRObject[] clicked = new GRObject[1];
		book.setBookListener(new BookListener.Adapter() {
			public void objectValueChanged(GRObject object)
			{
				clicked[0] = object;
			}
		});
		((DrawingView)view.getSSView().getOverlay(0)).getPainter(0, 3);
		// Read only after the shape layer's painter was fetched above; the test relies on that
		// call having given the button its host.
		FieldButtonShape2 host = (FieldButtonShape2)button.getShapeViewRef().get();
		((FieldButton.Controller)host.getController()).createClickerMouser.down();
		assertSame(button, clicked[0].getShapeImpl());
	}
}
