package R;

/**
 * Walks the cells of one sheet that exist within a range, row by row and left to right. After
 * getFirst or getNext returns true, m_cell is the cell, m_nRow and m_nCol its position and m_row
 * its row. {@link BookCellVisitor} extends the walk over the sheets of a book.
 */
public class SheetCellVisitor
{
	public Sheet m_sheet;
	public CellRow m_row;
	public Cell m_cell;
	public int m_nRow;
	public int m_nCol;
	/** The last column to visit in the current row (the range's last column, clipped to the row). */
	public int m_nCol2;
	public int m_nRow1;
	public int m_nRow2;
	public int m_nCol1;
	/** The range's last column. */
	public int m_nColLast;

	public SheetCellVisitor()
	{
		// Defaults cover rows 0 to 1048575 and columns 0 to 16383, with m_nRow1 and m_nCol1 at 0.
		m_nRow2 = 1048575;
		m_nColLast = 16383;
	}

	public SheetCellVisitor(Sheet sheet)
	{
		this();
		m_sheet = sheet;
	}

	/** Limits the walk to the given range (inclusive). */
	public void setRange(int row1, int col1, int row2, int col2)
	{
		m_nRow1 = row1;
		m_nCol1 = col1;
		m_nRow2 = row2;
		m_nColLast = col2;
	}

	public void copy(SheetCellVisitor visitor)
	{
		m_sheet = visitor.m_sheet;
		m_row = visitor.m_row;
		m_cell = visitor.m_cell;
		m_nRow = visitor.m_nRow;
		m_nCol = visitor.m_nCol;
		m_nCol2 = visitor.m_nCol2;
		m_nRow1 = visitor.m_nRow1;
		m_nRow2 = visitor.m_nRow2;
		m_nCol1 = visitor.m_nCol1;
		m_nColLast = visitor.m_nColLast;
	}

	/** Moves to the first cell of m_sheet in the range; false when there is none. */
	public boolean getFirst()
	{
		// One row before the first, since getNextRow increments before reading.
		m_nRow = m_nRow1 - 1;
		return getNextRow();
	}

	/** Moves to the next cell; false at the end of the sheet's range. */
	public boolean getNext()
	{
		// Valid only after getFirst or getNext returned true, which set m_row and m_nCol2.
		while (m_nCol < m_nCol2) {
			if ((m_cell = m_row.m_cells[++m_nCol]) != null)
				return true;
		}
		return getNextRow();
	}

	/** Moves to the first cell of the next row that has one in the range. */
	public boolean getNextRow()
	{
		int lastRow = Math.min(m_nRow2, m_sheet.getRow2());
		while (++m_nRow <= lastRow) {
			m_row = m_sheet.getRow(m_nRow);
			if (m_row == null)
				continue;
			// One column before m_nCol1, since the loop increments before reading.
			m_nCol = m_nCol1 - 1;
			// Clipped per row so the walk stops at the row's last cell.
			m_nCol2 = Math.min(m_nColLast, m_row.getCell2());
			while (m_nCol < m_nCol2) {
				if ((m_cell = m_row.m_cells[++m_nCol]) != null)
					return true;
			}
		}
		// At the end m_cell is null.
		m_cell = null;
		return false;
	}
}
