package R;

/**
 * The base of a book's file writers: the book and the options of the file it is written to.
 */
public class WorkbookBase
{
	protected final DataPointInfo m_book;
	protected final FileOptions m_format;

	public WorkbookBase(DataPointInfo book, FileOptions format)
	{
		m_book = book;
		m_format = format;
	}

	/**
	 * Gets the book ready to be written: the file keeps the results of the formulas, so they are
	 * computed where something changed. Returns whether the book holds a VBA project to write with
	 * it; a book read here keeps none.
	 */
	public boolean write() throws Exception
	{
		// The book stays locked while its formulas are recomputed; the finally block lets go of
		// the lock even when checkRecalc throws.
		m_book.getLock();
		try {
			m_book.getCalcEngine().checkRecalc(m_book, true, false);
		}
		finally {
			m_book.releaseLock();
		}
		return false;
	}
}
