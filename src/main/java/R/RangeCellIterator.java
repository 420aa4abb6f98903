/*
 * Steps through every cell of a range row by row, left to right, creating any missing cell with
 * the sheet's format for that position and a new change count, so each visited position has a
 * Cell. advanceRow must be called first to load the range's first cell; advanceCell then moves on
 * and returns false past the last one.
 */
package R;

import app.codec.ModelBase;

class RangeCellIterator extends ModelBase
{
	Sheet sheet;
	Cell cell;
	int col;
	int row;
	// Iterate over 'range'
	private CellRange range;
	private CellRange current;
	CellRow rowCells;


	RangeCellIterator()
	{
		range = new CellRange(0, 0, 1048575, 16383);
		current = new CellRange();
	}


	RangeCellIterator(Sheet sheet)
	{
		this();
		this.sheet = sheet;
	}


	RangeCellIterator(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		this(sheet);
		range.set(row1, col1, row2, col2);
	}


	RangeCellIterator(Sheet sheet, CellRange range)
	{
		this(sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}


	boolean advanceRow()
	{
		current.copy(range);
		// Row storage is grown to row2 up front, and each row's cells to col2 in loadCell, so the
		// array reads in advanceCell stay in bounds.
		sheet.ensureRowCapacity(current.getRow2());

		row = current.getRow1();
		return loadCell();
	}


	boolean loadCell()
	{
		rowCells = sheet.initRow(row);

		col = current.getCol1();
		rowCells.growCells(current.getCol2());
		cell = rowCells.m_cells[col];
		if (cell == null) {
			cell = rowCells.m_cells[col] = new Cell(sheet, sheet.getCellFormat(row, col));
			cell.setLastChangeCount(sheet.m_book.m_relatedBooks.getNewChangeCount());
		}
		return true;
	}


	boolean advanceCell()
	{
		// At the last column the walk moves to the first column of the next row; for a 2x2 range
		// from (r,c) that gives (r,c), (r,c+1), (r+1,c), (r+1,c+1), then false.
		if (col == current.getCol2()) {
			if (row == current.getRow2())
				return false; // No more rows
			row++;
			loadCell();
		}
		else if ((cell = rowCells.m_cells[++col]) == null) {
			cell = rowCells.m_cells[col] = new Cell(sheet, sheet.getCellFormat(row, col));
			cell.setLastChangeCount(sheet.m_book.m_relatedBooks.getNewChangeCount());
		}
		return true;
	}
}
