package R;

import java.util.ArrayList;

/**
 * A group of related books: the books that share one calc engine and one change counter. The
 * book reaches it as m_cache and m_relatedBooks; the engine walks the formulas of its books
 * with a {@link BookCellIterator}.
 */
public class CopyUtil2
{
	/**
	 * No book is held twice, because addBook checks first. A book's place here gives the number in
	 * its default name.
	 */
	private final ArrayList m_books = new ArrayList();
	private int m_nChangeCount;
	private boolean m_bRecalcNeeded;
	private app.formula2.FixupContext m_calcEngine;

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

	/** The index of the book in the group, or -1. */
	public int indexOf(DataPointInfo book)
	{
		return m_books.indexOf(book);
	}

	public boolean contains(DataPointInfo book)
	{
		return m_books.contains(book);
	}

	/** The book of the group of that name (compared without case), or null. */
	public DataPointInfo findBook(String name)
	{
		for (int i = 0; i < m_books.size(); i++) {
			DataPointInfo book = (DataPointInfo)m_books.get(i);
			if (name != null && name.equalsIgnoreCase(book.getName()))
				return book;
		}
		return null;
	}

	/**
	 * The calc engine the books of the group share, made when first asked for.
	 */
	public app.formula2.FixupContext getCalcEngine()
	{
		if (m_calcEngine == null) {
			app.formula.CopyableObject engine = new app.formula.CopyableObject();
			// With no books yet, a locale group is found through LocaleContext. Otherwise the
			// engine takes the group of the first book. Books added later share the engine.
			engine.init(this, m_books.isEmpty() ? app.codec.LocaleContext.findAvailable(true) : getBook(0).getGroup());
			m_calcEngine = engine;
		}
		return m_calcEngine;
	}

	/**
	 * Returns a new change count, one higher than the last one handed out. Cells and names keep
	 * the count of their last change, so a recalculation can tell what changed after what.
	 */
	public synchronized int getNewChangeCount()
	{
		// The first call returns 1.
		return ++m_nChangeCount;
	}

	/** The last change count handed out. */
	public synchronized int getChangeCount()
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
