package R;

import app.codec.CopyContext;

/**
 * The copy context of the workbook model. It names the source and destination book and sheet of
 * a copy, and for an undo copy the kind of snapshot (whole book, region, sheet structure) and the
 * undo region.
 * <p>
 * The copy type is a set of bits: 0x8000 marks a copy that saves an undo snapshot, 0x4000 one
 * that rolls a snapshot back into the book; the low byte is the kind of edit
 * ({@link #eCopyBook}, {@link #eCopyRegion}, {@link #eCopySheet}).
 */
public class CloneContext extends CopyContext
{
	/**
	 * The cast is needed because 0x8000 is above the largest short, so the constant is negative.
	 * Test it only with a bit mask, never with < or >.
	 */
	public static final short eUndoSave = (short)0x8000;
	public static final short eUndoRollback = 0x4000;
	/** Undo kind: the whole book. */
	public static final short eCopyBook = 1;
	/** Undo kind: the cells of the undo region, plus everything that is not a cell. */
	public static final short eCopyRegion = 2;
	/** Undo kind: the sheet structure. */
	public static final short eCopySheet = 3;

	private DataPointInfo m_srcBook;
	private DataPointInfo m_dstBook;
	private Sheet m_srcSheet;
	private Sheet m_dstSheet;
	private short m_copyType;
	private ValidationHook m_undoRegion;
	private boolean m_bNullCopy;
	private boolean m_bResolvingDataExtensions;
	private boolean m_bLocalName;

	public CloneContext()
	{
	}

	/**
	 * A copy from one sheet to another (or within a sheet, when both are the same).
	 */
	public CloneContext(Sheet dstSheet, Sheet srcSheet)
	{
		setSheets(dstSheet, srcSheet);
	}

	/**
	 * A copy from one book to another.
	 */
	public CloneContext(DataPointInfo dstBook, DataPointInfo srcBook)
	{
		m_dstBook = dstBook;
		m_srcBook = srcBook;
	}

	/**
	 * The null copy info of a book: copies made with it stay in the same book and sheet and share
	 * what can be shared.
	 */
	CloneContext(DataPointInfo book, boolean nullCopy)
	{
		m_srcBook = m_dstBook = book;
		m_bNullCopy = nullCopy;
	}

	/**
	 * Returns ctx itself when it is a CloneContext; else a new null-type context on the given
	 * book (which may be null).
	 */
	public static CloneContext getCopyInfo(CopyContext ctx, DataPointInfo book)
	{
		if (ctx instanceof CloneContext)
			return (CloneContext)ctx;
		// Source and destination are the same book here, and this is not a null copy:
		// isNullCopyInfo is false.
		CloneContext rtn = new CloneContext(book, book);
		return rtn;
	}

	/**
	 * Sets the source and destination sheet, and with them their books.
	 */
	public void setSheets(Sheet dstSheet, Sheet srcSheet)
	{
		m_dstSheet = dstSheet;
		m_srcSheet = srcSheet;
		// A null sheet leaves the book that is already set as it was.
		if (dstSheet != null)
			m_dstBook = dstSheet.m_book;
		if (srcSheet != null)
			m_srcBook = srcSheet.m_book;
	}

	public void setBooks(DataPointInfo dstBook, DataPointInfo srcBook)
	{
		m_dstBook = dstBook;
		m_srcBook = srcBook;
	}

	public DataPointInfo getSrcBook()
	{
		return m_srcBook;
	}

	public DataPointInfo getDstBook()
	{
		return m_dstBook;
	}

	public Sheet getSrcSheet()
	{
		return m_srcSheet;
	}

	public Sheet getDstSheet()
	{
		return m_dstSheet;
	}

	public void setCopyType(short copyType)
	{
		m_copyType = copyType;
	}

	public short getCopyType()
	{
		return m_copyType;
	}

	/** The kind of the undo copy, the low byte of the copy type. */
	public int getUndoKind()
	{
		// A copy type of 0x8002 gives kind 2, eCopyRegion, for an undo save of a region.
		return m_copyType & 0xFF;
	}

	/**
	 * Sets the region an undo copy of kind {@link #eCopyRegion} is limited to.
	 */
	public void setUndoInfo(ValidationHook undoRegion)
	{
		m_undoRegion = undoRegion;
	}

	public ValidationHook getUndoRegion()
	{
		return m_undoRegion;
	}

	public boolean isUndoSave()
	{
		return (m_copyType & eUndoSave) != 0;
	}

	public boolean isUndoRollback()
	{
		return (m_copyType & eUndoRollback) != 0;
	}

	/**
	 * True for an undo copy limited to the cells of a region: the rows then copy only the cells in
	 * the region's areas.
	 */
	public boolean isUndoRegion()
	{
		// A region kind with no undo region set is not limited to a region.
		return isUndo() && getUndoKind() == eCopyRegion && m_undoRegion != null;
	}

	/** True for an undo copy that does not copy the cells of the sheets. */
	public boolean isUndoSheetStructure()
	{
		return isUndo() && getUndoKind() == eCopySheet;
	}

	public boolean isNullCopyInfo()
	{
		return m_bNullCopy;
	}

	public boolean isCopyBetweenBooks()
	{
		// Books are compared by reference; two null books count as the same book.
		return m_srcBook != m_dstBook;
	}

	/**
	 * True for a copy into another sheet; undo copies (which copy a sheet into its own snapshot)
	 * do not count.
	 */
	public boolean isCopyBetweenSheets()
	{
		// Two null sheets are not a copy between sheets; a null sheet and a set one are.
		return !isUndo() && m_srcSheet != m_dstSheet;
	}

	/** True when source and destination are the same sheet (a copy between cells of it). */
	public boolean isCopyBetweenCells()
	{
		// A source sheet is needed, so a copy with no sheets set is never between cells.
		return !isUndo() && m_srcSheet != null && m_srcSheet == m_dstSheet;
	}

	/** True when a whole book is copied into another one. */
	public boolean isCopyEntireBook()
	{
		// Both sheets must be unset, so a context set up through setSheets is never a whole book
		// copy.
		return m_srcBook != null && m_dstBook != null && m_srcBook != m_dstBook && m_srcSheet == null && m_dstSheet == null;
	}

	/**
	 * True when source and destination book belong to different groups of related books, so they
	 * do not share a calc engine.
	 */
	public boolean isCopyBetweenCalcEngines()
	{
		// Without both books there is nothing to compare, and the answer is false.
		if (m_srcBook == null || m_dstBook == null)
			return false;
		// The groups are compared by reference.
		return m_srcBook.m_relatedBooks != m_dstBook.m_relatedBooks;
	}

	public boolean isResolvingDataExtensions()
	{
		return m_bResolvingDataExtensions;
	}

	public boolean isLocalName()
	{
		return m_bLocalName;
	}

	/** Sets whether a name being copied is local to its sheet, and returns the value set. */
	public boolean setIsLocalName(boolean b)
	{
		m_bLocalName = b;
		return b;
	}
}
