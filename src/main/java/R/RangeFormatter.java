package R;

import java.util.IdentityHashMap;

import com.mirafen.CellException;

/**
 * Changes the styles of the cells of a range: format() walks the range and, for each cell, hands
 * a copy of the cell's style to changeFormat, has the book intern the result (the book's
 * StyleFormatList.makeNew) and gives it to the cell. While changeFormat runs, m_row and m_col
 * name the cell.
 */
abstract class RangeFormatter
{
	Sheet m_sheet;
	CellRange m_range;
	int m_row;
	int m_col;
	/**
	 * When set, changeFormat runs for every cell, since its result depends on the cell's place;
	 * else it runs once for each distinct style in the range and cells that share a style get the
	 * same new one.
	 */
	boolean m_bCheckEveryFormat;
	/** When set, the range's empty positions get cells with the new style; else only cells change. */
	boolean m_bFill = true;
	/** When cleared, the formatter leaves the borders of the styles alone. */
	boolean m_bBorder = true;

	RangeFormatter(Sheet sheet, CellRange range)
	{
		m_sheet = sheet;
		m_range = range;
	}

	/** Changes format, a copy of the style of the cell at m_row, m_col. */
	public abstract void changeFormat(CellFormat2 format);

	/** Walks the range (clipped to the sheet) row by row and changes the cells' styles. */
	public void format() throws CellException
	{
		DataPointInfo book = m_sheet.m_book;
		int row1 = Math.max(0, m_range.getRow1());
		int col1 = Math.max(0, m_range.getCol1());
		int row2 = Math.min(Sheet.kMaxRow, m_range.getRow2());
		int col2 = Math.min(Sheet.kMaxCol, m_range.getCol2());
		if (!m_bFill)
			row2 = Math.min(row2, m_sheet.getRow2());
		IdentityHashMap done = m_bCheckEveryFormat ? null : new IdentityHashMap();
		for (m_row = row1; m_row <= row2; m_row++) {
			CellRow row = m_sheet.getRow(m_row);
			if (row == null && !m_bFill)
				continue;
			int last = m_bFill ? col2 : Math.min(col2, row.getCell2());
			for (m_col = col1; m_col <= last; m_col++) {
				Cell cell = m_sheet.getCell(m_row, m_col);
				if (cell == null && !m_bFill)
					continue;
				CellFormat2 old = m_sheet.getCellFormat(m_row, m_col);
				CellFormat2 result = done != null ? (CellFormat2)done.get(old) : null;
				if (result == null) {
					CellFormat2 format = (CellFormat2)old.clone(book.getNullCopyInfo());
					changeFormat(format);
					result = book.newFormat(format);
					if (done != null)
						done.put(old, result);
				}
				if (result == old)
					continue;
				if (cell == null)
					cell = m_sheet.initCell(m_row, m_col);
				cell.m_format = result;
			}
		}
	}

	/**
	 * Sets the defined properties of the format parts (any may be null) on the range: alignment,
	 * borders (outline sides on the range's edges, inside borders between its cells) and
	 * protection.
	 */
	static class PartsFormatter extends RangeFormatter
	{
		private final CellFormat m_align;
		private final CellBorders m_borders;
		private final CellProtection m_protection;

		PartsFormatter(Sheet sheet, CellRange range, CellFormat align, CellBorders borders, CellProtection protection)
		{
			super(sheet, range);
			m_align = align;
			m_borders = borders;
			m_protection = protection;
			// where a cell lies decides which border sides it takes
			m_bCheckEveryFormat = borders != null && borders.isDefined();
		}

		public void changeFormat(CellFormat2 format)
		{
			if (m_align != null)
				format.setAlignment(m_align);
			if (m_borders != null && m_bBorder)
				format.setBorders(m_borders, m_row == m_range.getRow1(), m_row == m_range.getRow2(),
					m_col == m_range.getCol1(), m_col == m_range.getCol2());
			if (m_protection != null)
				format.setProtection(m_protection);
		}
	}
}
