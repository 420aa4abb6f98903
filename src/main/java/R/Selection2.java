package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

/**
 * The cell selection of a sheet in a view: the selected areas (a {@link Region} on the sheet),
 * the active cell, which lies in one of them, and the anchor, the corner of the last area that
 * stays put while the selection is extended from the keyboard or by dragging.
 */
public class Selection2 extends Region
{
	private int m_nActiveRow;
	private int m_nActiveCol;
	private int m_nAnchorRow;
	private int m_nAnchorCol;

	public Selection2()
	{
		add(0, 0, 0, 0);
	}

	/** A selection of cell A1 on the sheet. */
	public Selection2(Sheet sheet)
	{
		super(sheet);
		add(0, 0, 0, 0);
	}

	public Copyable newInstance(CopyContext context)
	{
		return new Selection2();
	}

	public void copy(CopySource source, CopyContext context)
	{
		super.copy(source, context);
		copyCells((Selection2)source);
	}

	/** Copies the areas, the active cell and the anchor of the other selection. */
	public void copy(Selection2 other)
	{
		super.copy(other);
		copyCells(other);
	}

	private void copyCells(Selection2 other)
	{
		m_nActiveRow = other.m_nActiveRow;
		m_nActiveCol = other.m_nActiveCol;
		m_nAnchorRow = other.m_nAnchorRow;
		m_nAnchorCol = other.m_nAnchorCol;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	public int getActiveRow()
	{
		return m_nActiveRow;
	}

	public int getActiveCol()
	{
		return m_nActiveCol;
	}

	public int getAnchorRow()
	{
		return m_nAnchorRow;
	}

	public int getAnchorCol()
	{
		return m_nAnchorCol;
	}

	/** True when one area of one cell is selected. */
	public boolean isSingleCell()
	{
		return getAreaCount() == 1 && getAreaConst(0).getRow1() == getAreaConst(0).getRow2()
			&& getAreaConst(0).getCol1() == getAreaConst(0).getCol2();
	}

	/**
	 * Selects the one area from row1, col1 to row2, col2 (the corners in any order) with the
	 * active cell and the anchor as given; both are moved into the area when they lie outside it.
	 */
	public void setSelection(int row1, int col1, int row2, int col2, int activeRow, int activeCol,
		int anchorRow, int anchorCol)
	{
		int r1 = Math.max(0, Math.min(row1, row2));
		int r2 = Math.min(Sheet.kMaxRow, Math.max(row1, row2));
		int c1 = Math.max(0, Math.min(col1, col2));
		int c2 = Math.min(Sheet.kMaxCol, Math.max(col1, col2));
		clearAreas();
		add(r1, c1, r2, c2);
		m_nActiveRow = clamp(activeRow, r1, r2);
		m_nActiveCol = clamp(activeCol, c1, c2);
		m_nAnchorRow = clamp(anchorRow, r1, r2);
		m_nAnchorCol = clamp(anchorCol, c1, c2);
	}

	private static int clamp(int value, int min, int max)
	{
		return value < min ? min : value > max ? max : value;
	}

	/** Selects the single cell, which becomes the active cell and the anchor. */
	public void setActiveCell(int row, int col)
	{
		setSelection(row, col, row, col, row, col, row, col);
	}

	/**
	 * Moves the active cell inside the selection without changing the areas; a cell outside
	 * every area selects that cell alone.
	 */
	public void moveActiveCell(int row, int col)
	{
		if (contains(row, col)) {
			m_nActiveRow = row;
			m_nActiveCol = col;
		}
		else
			setActiveCell(row, col);
	}

	/**
	 * Stretches the last area from the anchor to row, col; the active cell stays where it is
	 * when the area still holds it, else it goes to the anchor.
	 */
	public void extendTo(int row, int col)
	{
		int n = getAreaCount();
		CellRange last = n > 0 ? getArea(n - 1) : add(m_nAnchorRow, m_nAnchorCol);
		row = clamp(row, 0, Sheet.kMaxRow);
		col = clamp(col, 0, Sheet.kMaxCol);
		last.set(Math.min(m_nAnchorRow, row), Math.min(m_nAnchorCol, col),
			Math.max(m_nAnchorRow, row), Math.max(m_nAnchorCol, col));
		if (!last.contains(m_nActiveRow, m_nActiveCol)) {
			m_nActiveRow = m_nAnchorRow;
			m_nActiveCol = m_nAnchorCol;
		}
	}

	/** Adds an area of one cell, which becomes the active cell and the anchor (Ctrl+click). */
	public void addCell(int row, int col)
	{
		add(row, col, row, col);
		m_nActiveRow = m_nAnchorRow = row;
		m_nActiveCol = m_nAnchorCol = col;
	}
}
