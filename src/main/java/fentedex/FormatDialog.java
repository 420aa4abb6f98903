package fentedex;

import R.BookEdit;
import R.Sheet;
import R.SheetView;

import app.clipboard.model.SavedState;
import app.clipboard.model.UndoableEditSupport;

import com.mirafen.View;

/**
 * A dialog that changes the active sheet of a view. A change is made between saveState, which
 * takes the undoable edit of the sheet from before it, and restoreState, which brings the view up
 * to date after it.
 */
abstract class FormatDialog extends ParentDialog {
	/** The sheet view of the target. */
	protected final SheetView view;
	/** The sheet the dialog changes: the view's active sheet. */
	protected final Sheet sheet;
	FormatDialog(View source) {
		super(source);
		view=source.getSSView();
		// Taken once, when the dialog is made, so the dialog keeps changing this sheet even if the
		// view shows another.
		sheet=view.getSheet();
		}
	/**
	 * The edit that undoes a change of the sheet structure, named by the dialog's title; null
	 * when nothing listens for undoable edits on the view. The id is of no resource table here
	 * (theirs have 0x4000 in bits 16 to 30, the insert's 71303191 is 0x4400017), so it is not
	 * looked up.
	 */
	SavedState saveState(int stringID) {
		UndoableEditSupport undo=view.getController().getUndoAdapter();
		// No edit is made when nothing would receive it; prepare must then not be called.
		if (undo==null || !undo.wantsUndoableEdit())
			return null;
		return BookEdit.getSheetEdit(view,title);
		}
	/** Hands the edit to the view's undo listeners before the change is made. */
	void prepare(SavedState saved) {
		// saved must come from a non-null saveState; without an undo adapter this call fails.
		view.getController().getUndoAdapter().fireUndoableEdit(saved);
		}
	/** After the change: the view lays out and paints the sheet again and shows the selection. */
	void restoreState(SavedState saved) {
		// saved is not used; the view is refreshed the same way whether or not an edit was made.
		view.invalidate();
		view.selectionChanged();
		}
	}
