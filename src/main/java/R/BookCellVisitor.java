/*
 * Extends the per-sheet cell walk over a span of the book's sheets, from m_nSheet1 to m_nSheet2,
 * which by default starts at the first sheet and reaches up to index 32767.
 */
package R;

public class BookCellVisitor
	extends SheetCellVisitor
{	
	public DataPointInfo m_book;
	public int m_nSheet;
	public int m_nSheet1;
	public int m_nSheet2;


	public BookCellVisitor(DataPointInfo book)
	{
		m_book = book;
		m_nSheet1 = 0;
		m_nSheet2 = 32767;
	}


	public void copy(BookCellVisitor visitor)
	{
		super.copy(visitor);

		m_book = visitor.m_book;
		m_nSheet = visitor.m_nSheet;
		m_nSheet1 = visitor.m_nSheet1;
		m_nSheet2 = visitor.m_nSheet2;
	}


	public boolean getFirst()
	{
		// Starts one below the first sheet because getNextSheet increments before reading.
		m_nSheet = m_nSheet1 - 1;
		return getNextSheet();
	}


	public final boolean getNext()
	{
		// Try the next col of this row
		while (m_nCol < m_nCol2) {
			if ((m_cell = m_row.m_cells[++m_nCol]) != null)
				return true;
		}

		return getNextRow() || getNextSheet();
	}


	public boolean getNextSheet()
	{
		// The walk stops at the first index that has no sheet, so a gap ends it even before
		// m_nSheet2; a sheet with no cells is skipped.
		while (++m_nSheet <= m_nSheet2 && (m_sheet = m_book.getSheetImpl(m_nSheet)) != null) {
			// Try the next sheet, if there is one
			if (super.getFirst())
				return true;
		}
		return false;
	}
}
