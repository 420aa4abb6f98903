/*
 * Walks every formula cell across the books supplied by a CopyUtil2, one book at a time. A
 * NameIterator does the walk within a single book. Books flagged never-recalculate, and books
 * where the inner iterator finds no first cell, are skipped. first must be called before next,
 * because it snapshots the book count and restarts the walk. Book and sheet overrides, when set,
 * replace what the getters report without moving the walk.
 */
package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

public class BookCellIterator extends CellRange
{
	private int bookCount;
	private int bookIndex;
	private DataPointInfo currentBook;
	private DataPointInfo bookOverride;
	private Sheet sheetOverride;
	private NameIterator formulaIterator;

	private boolean forward;

	private CopyUtil2 bookSource;

	public BookCellIterator(CopyUtil2 bookSource)
	{
		formulaIterator = new NameIterator();
		// -1 makes next return false until first has run, since bookIndex 0 is not below -1.
		bookCount = -1;
		this.bookSource = bookSource;
	}

	public final Copyable newInstance(CopyContext p0)
	{
		throw new UnsupportedOperationException();
	}

	public final void copy(CopySource p0, CopyContext p1)
	{
		throw new UnsupportedOperationException();
	}

	public DataPointInfo getBook()
	{
		return (bookOverride != null) ? bookOverride : currentBook;
	}

	public void setBookOverride(DataPointInfo book)
	{
		bookOverride = book;
	}

	public void clearBookOverride()
	{
		bookOverride = null;
	}

	public Sheet getSheet()
	{
		return (sheetOverride != null) ? sheetOverride : formulaIterator.getSheet();
	}

	public int getSheetNumber()
	{
		Sheet sheet = getSheet();

		// -1 when neither an override nor the inner iterator yields a sheet.
		return (sheet != null) ? sheet.getSheetNumber() : -1;
	}

	public void setSheetOverride(Sheet sheet)
	{
		sheetOverride = sheet;
	}

	public void clearSheetOverride()
	{
		sheetOverride = null;
	}

	public Cell getCell()
	{
		return formulaIterator.getCell();
	}

	public int getRow()
	{
		return formulaIterator.getRow();
	}

	public int getCol()
	{
		return formulaIterator.getCol();
	}

	public FormulaHolder getFormulaContainer()
	{
		return formulaIterator.getFormulaContainer();
	}

	public boolean first()
	{
		return first(true);
	}

	public boolean first(boolean forward)
	{
		this.forward = forward;

		bookCount = this.bookSource.getBookCount();
		// -1 makes the loop in next pre-increment to book 0 and skip the inner advance on the
		// first call.
		bookIndex = -1;

		return next();
	}

	public boolean next()
	{
		// Once bookIndex reaches bookCount, every later call returns false until first is called
		// again.
		if (bookIndex < bookCount)
		{
			if (bookIndex >= 0 && formulaIterator.next())
			{
				return true;
			}

			// move on to the next book that is recalculated and has formulas
			do
			{
				if (++bookIndex >= bookCount)
				{
					return false;
				}

				currentBook = bookSource.getBook(bookIndex);
			} while (currentBook.m_bNeverRecalc || !formulaIterator.first(currentBook, forward));

			return true;
		}

		return false;
	}
}
