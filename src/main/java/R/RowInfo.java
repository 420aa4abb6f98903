package R;

import java.util.Arrays;

/**
 * The sizes of a sheet's rows and columns, in twips: the default row height and column width,
 * and the rows and columns that were given a size of their own.
 */
public class RowInfo
{
	/** The height of a row that has none of its own: 12.75 points. */
	public static final int DEFAULT_ROW_HEIGHT = 255;
	/** The width of a column that has none of its own: 64 pixels at 96 pixels per inch. */
	public static final int DEFAULT_COL_WIDTH = 960;
	/** The heights of the rows from 0 on, -1 where a row has the default; rows past the end have it too. */
	private int[] m_rowHeights = new int[0];
	private int[] m_colWidths = new int[0];

	public int getDefaultRowHeight()
	{
		return DEFAULT_ROW_HEIGHT;
	}

	/** The height a row needs for a font of the height (twips): the default row has the default font of 200. */
	static int getRowHeightForFont(int fontHeight)
	{
		return fontHeight * DEFAULT_ROW_HEIGHT / 200;
	}

	/** Whether the row was given a height of its own. */
	public boolean isRowHeightSet(int row)
	{
		return row >= 0 && row < m_rowHeights.length && m_rowHeights[row] >= 0;
	}

	public int getRowHeight(int row)
	{
		return get(m_rowHeights, row, DEFAULT_ROW_HEIGHT);
	}

	public int getColWidth(int col)
	{
		return get(m_colWidths, col, DEFAULT_COL_WIDTH);
	}

	/** Gives rows row1..row2 the height (twips). */
	void setRowHeight(int row1, int row2, int height)
	{
		m_rowHeights = set(m_rowHeights, row1, row2, height);
	}

	/** Gives columns col1..col2 the width (twips). */
	void setColWidth(int col1, int col2, int width)
	{
		m_colWidths = set(m_colWidths, col1, col2, width);
	}

	/**
	 * Moves the sizes with the rows (columns, with cols set) when n of them are inserted at index
	 * at, or -n deleted from there; inserted ones take the default size.
	 */
	void shift(boolean cols, int at, int n)
	{
		int[] sizes = cols ? m_colWidths : m_rowHeights;
		if (at >= sizes.length)
			return;
		int[] moved = new int[Math.max(at, sizes.length + n)];
		System.arraycopy(sizes, 0, moved, 0, at);
		Arrays.fill(moved, at, moved.length, -1);
		int from = n > 0 ? at : at - n;
		int to = n > 0 ? at + n : at;
		if (from < sizes.length && to < moved.length)
			System.arraycopy(sizes, from, moved, to, Math.min(sizes.length - from, moved.length - to));
		if (cols)
			m_colWidths = moved;
		else
			m_rowHeights = moved;
	}

	/** Takes the sizes of src. */
	void copy(RowInfo src)
	{
		m_rowHeights = src.m_rowHeights.clone();
		m_colWidths = src.m_colWidths.clone();
	}

	private static int get(int[] sizes, int i, int defaultSize)
	{
		return i >= 0 && i < sizes.length && sizes[i] >= 0 ? sizes[i] : defaultSize;
	}

	private static int[] set(int[] sizes, int i1, int i2, int size)
	{
		if (i2 >= sizes.length) {
			int[] grown = new int[i2 + 1];
			System.arraycopy(sizes, 0, grown, 0, sizes.length);
			Arrays.fill(grown, sizes.length, grown.length, -1);
			sizes = grown;
		}
		Arrays.fill(sizes, i1, i2 + 1, size);
		return sizes;
	}
}
