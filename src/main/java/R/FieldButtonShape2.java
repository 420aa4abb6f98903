/*
 * Sheet object whose shape is a FieldButton; it supplies a FieldButton view and a controller bound
 * to that view.
 */
package R;

import app.clipboard.model.ViewController;
import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewAdapter;

public class FieldButtonShape2 extends SheetObject {

	public FieldButtonShape2(SheetView sheetView, ViewAdapter viewAdapter) {
		super(sheetView, viewAdapter);
	}

	public FieldButton getFcFieldButton() {
		return (FieldButton) getShape();
	}

	@Override
	ViewController createController(FormControl formControl) {
		// The cast holds only when m_view is the FieldButton.View made by createView.
		return new FieldButton.Controller((FieldButton.View) m_view);
	}

	@Override
	BaseView2 createView(FormControl formControl) {
		return new FieldButton.View(this);
	}
	
}
