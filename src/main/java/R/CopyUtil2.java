package R;

import java.util.ArrayList;

/**
 * A group of related books: the books that share one calc engine and one change counter. The
 * book reaches it as m_cache and m_relatedBooks; recalculation walks its books with a
 * {@link BookCellIterator}.
 */
public class CopyUtil2
{
	private final ArrayList m_books = new ArrayList();
	private int m_nChangeCount;
	private boolean m_bRecalcNeeded;

	public CopyUtil2()
	{
	}

	public int getBookCount()
	{
		return m_books.size();
	}

	public DataPointInfo getBook(int i)
	{
		return (DataPointInfo)m_books.get(i);
	}

	/** Adds the book to the group unless it is in it already. */
	public void addBook(DataPointInfo book)
	{
		if (!m_books.contains(book))
			m_books.add(book);
	}

	public void removeBook(DataPointInfo book)
	{
		m_books.remove(book);
	}

	/**
	 * Returns a new change count, one higher than the last one handed out. Cells and names keep
	 * the count of their last change, so a recalculation can tell what changed after what.
	 */
	public synchronized int getNewChangeCount()
	{
		return ++m_nChangeCount;
	}

	/** The last change count handed out. */
	public int getChangeCount()
	{
		return m_nChangeCount;
	}

	/** Marks the books of the group as needing a recalculation. */
	public void invalidateRecalc()
	{
		m_bRecalcNeeded = true;
	}

	public boolean isRecalcNeeded()
	{
		return m_bRecalcNeeded;
	}

	/** Called when a recalculation of the group is done. */
	public void validateRecalc()
	{
		m_bRecalcNeeded = false;
	}
}
