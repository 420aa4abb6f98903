/*
 * Moves text between a sheet view and the clipboard. While a cell is being edited, cut, copy and
 * paste go to the editor's text area. Otherwise copy and cut place the first selected area's text
 * in this TextData, and paste writes the given string into the sheet at the active cell.
 */
package R;

import app.clipboard.model.DataFlavorType;
import app.clipboard.model.TextData;
import app.ui.MfTextArea;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

public class ClipboardOps
	extends TextData
{
	public void cut(SheetView context)
	{
		// Outside edit mode cut copies the text just as copy does; no cell is cleared here.
		if (context.getEditInfo() != null) {
			MfTextArea mfTextArea = context.getEditInfo().getMFTextArea();
			if (mfTextArea != null)
				mfTextArea.cut(null);
		}
		else
			copySelectionAsText(context);
	}


	public void copy(SheetView context)
	{
		if (context.getEditInfo() != null) {
			MfTextArea mfTextArea = context.getEditInfo().getMFTextArea();
			if (mfTextArea != null)
				mfTextArea.copy(null);
		}
		else
			copySelectionAsText(context);
	}


	public static void paste(SheetView context, String string)
		throws CellException
	{
		// While editing, the string argument is not used and the text area pastes on its own.
		// Otherwise a selection of more than one area is refused with eOnlyOneArea, and afterwards
		// rangeRef becomes the selection, with the active cell at its top-left.
		if (context.getEditInfo() != null) {
			MfTextArea mfTextArea = context.getEditInfo().getMFTextArea();
			if (mfTextArea != null)
				mfTextArea.paste(null);
		}
		else {
			if (context.getSelection().getAreaCount() != 1)
				throw new SheetOpException(SheetOpException.eOnlyOneArea);

			RangeRef rangeRef = new RangeRef(context.getActiveRow(), context.getActiveCol());
			context.getSheet().setClipText(string, rangeRef, false, false);
			context.getSelection().setSelection(rangeRef.getRow1(), rangeRef.getCol1(), rangeRef.getRow2(), rangeRef.getCol2(),
				rangeRef.getRow1(), rangeRef.getCol1(), rangeRef.getRow1(), rangeRef.getCol1());
		}
	}


	public static boolean canEditPaste(SheetView context)
	{
		// Paste is offered for a single area or while editing, and only if the clipboard holds
		// string data.
		return (context.getSelection().getAreaCount() == 1 || context.getEditInfo() != null) && hasStringClipboard(context);
	}


	static boolean hasStringClipboard(SheetView context)
	{
		return context.getAdapter().getClipboardAdapter().isDataFlavorSupported(DataFlavorType.eStringFlavor);
	}


	private void copySelectionAsText(SheetView context)
	{

		Sheet sheet = context.getSheet();
		Selection2 selection = context.getSelection();
		// Recalculation is checked first so formula cells give current results; only area 0 is
		// copied.
		context.checkRecalc();
		CellRange2 areaImpl = selection.getAreaConst(0);
		String data = sheet.getClipText(areaImpl.getRow1(), areaImpl.getCol1(), areaImpl.getRow2(), areaImpl.getCol2(), false);
		setText(data);
	}
}
