package pivot;

import app.grid.MouseTool;
import app.grid.SelectionTool;
import app.input.MouseAction;

/**
 * Mouse tool whose selection depends on the field list preferences.
 *
 */
class FieldSelectTool
extends MouseTool
{
	final SheetSelectionView view;
	final FieldListPreferences preferences;
	
	
	/**
	 * Creates new FieldSelectTool
	 *
	 */
	FieldSelectTool(SheetSelectionView sheetView, short toolID, MouseAction.EContext dragMode)
	{
		super(sheetView, sheetView.getSheetViewInfo(), toolID,
				false, dragMode);
				
		// Preferences are shared per group through FieldListPreferences.getPreferences, which
		// rejects null.
		preferences = FieldListPreferences.getPreferences(sheetView.getView().getGroup());
				
		view = sheetView;
	}

	/**
	 * Is selection enabled in the field list preferences?
	 *
	 */
	final boolean isSelectionEnabled()
	{
		// Reads the field directly, without the lock taken by the API wrapper.
		return preferences.isSelectionEnabled2();
	}

	protected MouseAction createAction(MouseAction.EAction action)
	{
		return new SelectionTool(this, action, getSSView().getSelection());
	}

}
