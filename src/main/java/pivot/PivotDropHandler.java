package pivot;

import R.GridTarget;
import R.BookEdit;
import app.clipboard.model.SavedState;

import com.mirafen.CellException;

/**
 * Drop target that accepts pivot ranges dragged within the same book.
 *
 */
class PivotDropHandler
extends GridTarget
{
	private final transient String editName;
    
    
	/**
	 * Creates new PivotDropHandler.
	 *
	 */
	PivotDropHandler(SheetSelectionView sheetView)
	{
		super(sheetView, sheetView.getSheetViewInfo(), sheetView.getCursorDefault());
		// The edit name is read once, from the view group's resources.
		editName = PivotResources.getResources(getSSView().getGroup()).getString(1073741824);
	}

	public boolean hit()
	{
		Object dragSource = tool.getDragSource();
		// Only drags of a pivot range from the same book are accepted.
		return dragSource instanceof PivotRangeDragTracker
			   && ((PivotRangeDragTracker)dragSource).getPivotRange().getBook() == getBook();
	}

	public void drop()
	{
		PivotTable pivotRange = ((PivotRangeDragTracker)tool.getDragSource()).getPivotRange();
		
		BookEdit edit = null;
		PivotUpdate update = null;
		SavedState fields = pivotRange.getFieldsEdit();

		try
		{
			pivotRange.validate();

			// An undoable edit is created only when the drag manager asks for one.
			edit = tool.wantsUndoableEdit() ?
					  BookEdit.getSheetEdit(getSSView(), editName) :
					  null;
			PivotTable range = pivotRange;
			// the edit puts the table's fields back with its cells
			if (edit != null)
				edit.setSecondaryUndo(range.getFieldsEdit());
			update = PivotUpdate.start(range, range.getBook());
			
			((PivotRangeDragTracker)tool.getDragSource()).applyDrop();			
			update.apply();			

			update.finish();
		}
		catch (CellException e)
		{
			fields.undo();
			// On a cell error, an update that was already started is still finished.
			if (update != null)
			{
				update.finish();
			}

			// clean up: a refused drop is taken back and leaves nothing to undo
			if (edit != null)
			{
				edit.die();
				edit = null;
			}
			getSSView().showError(e);
		}

		if (edit != null)
		{
			tool.fireUndoableEdit(edit);
		}
	}

}
