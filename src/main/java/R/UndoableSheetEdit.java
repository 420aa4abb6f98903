/*
 * A sheet edit whose undo step is the calc engine's undoable book edit for the context's book,
 * fetched only when undoable is true. getUndoFlags returns one of two fixed values, chosen by
 * whether the edit is context specific.
 */
package R;

public class UndoableSheetEdit extends SheetEdit {
    protected short getUndoFlags(boolean isContextSpecific)
    {
        return isContextSpecific ? (short) 16387 : (short) -32765;
    }

    public UndoableSheetEdit(SheetView dropCell, String description, boolean undoable)
    {
        super(dropCell, description);
        if(undoable)
            undoStep = context.getCalcEngine().getUndoableBookEdit(context.getBook());
    }
}
