/*
 * Declares seven edit callbacks that take int arguments: three void check methods and four
 * on-methods returning a boolean. Extending EventListener marks it as a standard listener type.
 */
package R;

import java.util.EventListener;

import com.mirafen.CellException;

/**
 * The check methods refuse an edit by throwing CellErrors. onEntry instead throws
 * CellException.
 */
public interface SheetEditListener extends EventListener
{

    public abstract void checkLocked(int i, int j, int k, int l, boolean flag)
        throws CellErrors;

    public abstract void checkNewArrayFormula(int i, int j, int k, int l)
        throws CellErrors;

    public abstract void checkMultiSheetCellEdit(int i, int j, int k, int l)
        throws CellErrors;

    public abstract boolean onEntry(int i, int j, CellEntry cellentry, boolean flag)
        throws CellException;

    public abstract boolean onFormat(int i, int j, int k, int l, CellFormat3 cellstyle)
        throws CellErrors;

    public abstract boolean onEditPaste(int i, int j, int k, int l, boolean flag)
        throws CellErrors;

    /**
     * Takes a short where onEditPaste takes a boolean as its last argument.
     */
    public abstract boolean onEditPasteSpecial(int i, int j, int k, int l, short word0)
        throws CellErrors;
}
