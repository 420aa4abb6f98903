package R;

/**
 * An edit of a sheet's structure: undo and redo swap a copy of the sheet structure (rows,
 * columns and their cells) rather than of the whole book.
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
		return restore ? (short)0x4003 : (short)-32765;
	}

	protected short copyType(boolean restore)
	{
		return getUndoFlags(restore);
	}
}
