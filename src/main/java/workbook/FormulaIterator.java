package workbook;

import java.util.ArrayList;

import R.Cell;
import R.CellRow;
import R.CopyUtil2;
import R.DataPointInfo;
import R.FormulaHolder;
import R.Sheet;

/**
 * Walks the formula holders of a group of related books: the formula cells of every sheet, then
 * the defined names. The holders are those present when first is called.
 */
public class FormulaIterator
{
	private final CopyUtil2 m_books;
	private final ArrayList m_holders = new ArrayList();
	private int m_index;

	public FormulaIterator(CopyUtil2 books)
	{
		m_books = books;
	}

	/** Starts the walk; with cellsOnly set only cells are visited. False when there is none. */
	public boolean first(boolean cellsOnly)
	{
		m_holders.clear();
		for (int b = 0; b < m_books.getBookCount(); b++) {
			DataPointInfo book = m_books.getBook(b);
			for (int s = 0; s < book.getSheetCount(); s++) {
				Sheet sheet = book.getSheetImpl(s);
				for (int r = 0; r <= sheet.getRow2(); r++) {
					CellRow row = sheet.getRow(r);
					for (int c = 0; row != null && c <= row.getCell2(); c++) {
						Cell cell = row.getCell(c);
						if (cell instanceof FormulaHolder)
							m_holders.add(cell);
					}
				}
			}
			for (int n = 0; !cellsOnly && n < book.getDefinedNameCount(); n++) {
				if (book.getDefinedName(n) != null)
					m_holders.add(book.getDefinedName(n));
			}
		}
		m_index = 0;
		return !m_holders.isEmpty();
	}

	/** Moves to the next holder; false at the end. */
	public boolean next()
	{
		return ++m_index < m_holders.size();
	}

	public FormulaHolder getFormulaContainer()
	{
		return m_index < m_holders.size() ? (FormulaHolder)m_holders.get(m_index) : null;
	}
}
