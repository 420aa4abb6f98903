/*
 * Builds UI parts for a sheet view: an in-cell text area, an edit-bar text area and a combo
 * drop-down popup. It also supplies the chart view listener and extends shape adapter creation.
 */
package R;

import app.drawing.shapes.ShapeAdapterFactory;
import chart.ChartViewListener;
import app.clipboard.model.ViewModel;
import app.ui.EditBarTextArea;
import app.ui.ScrollableTextArea;

public interface ViewFactory extends ShapeAdapterFactory
{
	ScrollableTextArea createInCellTextArea(SheetView view, ViewModel x, int y, boolean readOnly);
	ComboDropDown createComboBoxPopup(VmlShape.View ext);
	ChartViewListener getChartViewListener();
	EditBarTextArea createEditBarTextArea(EditBarPanel owner);
}
