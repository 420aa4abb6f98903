package R;

import com.mirafen.CellException;

/**
 * The check methods refuse an edit by throwing SelectionEvent. onEntry instead throws
 * CellException.
 */
public interface SheetEditListener extends ClipboardHelper
{

    public abstract void checkLocked(int i, int j, int k, int l, boolean flag)
        throws SelectionEvent;

    public abstract void checkNewArrayFormula(int i, int j, int k, int l)
        throws SelectionEvent;

    public abstract void checkMultiSheetCellEdit(int i, int j, int k, int l)
        throws SelectionEvent;

    public abstract boolean onEntry(int i, int j, CellEntry cellentry, boolean flag)
        throws CellException;

    public abstract boolean onFormat(int i, int j, int k, int l, CellFormat3 cellstyle)
        throws SelectionEvent;

    public abstract boolean onEditPaste(int i, int j, int k, int l, boolean flag)
        throws SelectionEvent;

    public abstract boolean onEditPasteSpecial(int i, int j, int k, int l, short word0)
        throws SelectionEvent;
}
