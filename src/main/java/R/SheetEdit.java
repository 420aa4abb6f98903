package R;

/**
 * An edit of a sheet's structure (rows, columns and their cells): undo and redo swap a copy of
 * the book with its cells; the non-cell edit (UndoableSheetEdit) keeps no cells.
 */
public class SheetEdit extends BookEdit
{
	public SheetEdit(SheetView context, String presentationName)
	{
		super(context, presentationName);
	}

	/** The copy type of the snapshot (restore false) and of the rollback (restore true). */
	protected short getUndoFlags(boolean restore)
	{
		// As shorts the two values are 0x4001 and 0x8001 (-32767). They share bit 0 and differ
		// only in bits 14 and 15.
		return restore ? (short)0x4001 : (short)-32767;
	}

	/**
	 * Passes the undo flags through unchanged, so the snapshot and the rollback use the same two
	 * values.
	 */
	protected short copyType(boolean restore)
	{
		return getUndoFlags(restore);
	}
}
