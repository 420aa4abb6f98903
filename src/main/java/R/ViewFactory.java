package R;

import shapes.ViewFactoryBase;
import chart.ChartViewListener;
import clipboard.EditModel;
import ui.EditBarTextArea;
import edit.InCellTextArea;

public interface ViewFactory extends ViewFactoryBase
{
	InCellTextArea createInCellTextArea(SheetView view, EditModel x, int y, boolean readOnly);
	ComboDropDown createComboBoxPopup(VmlShape.View ext);
	ChartViewListener getChartViewListener();
	EditBarTextArea createEditBarTextArea(EditBarPanel owner);
}
