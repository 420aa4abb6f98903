package pivot;

import action.EditAction;

import R.CellEditAction;
import R.ShapeHitTest;

/**
 * Mouse tool whose selection depends on the field list preferences.
 *
 */
class FieldSelectTool
extends ShapeHitTest
{
	final SheetSelectionView view;
	final FieldListPreferences preferences;
	
	
	/**
	 * Creates new FieldSelectTool
	 *
	 */
	FieldSelectTool(SheetSelectionView sheetView, short toolID, EditAction.EContext dragMode)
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

	protected EditAction newTool(EditAction.EAction action)
	{
		return new CellEditAction(this, action, getSSView().getSelection());
	}

}
