package R;

/**
 * The settings of a book's window that belong to no sheet: the formula bar (minimized or grown
 * to several rows, the width of its cell-reference box, whether the box shows) and the share of
 * the bottom strip the sheet tabs take.
 */
public class BookViewInfo
{
	private boolean m_bEditBarMinimized = true;
	/** Rows of the grown formula bar. */
	private int m_nEditBarRows = 4;
	/** The row of the grown formula bar that the split between its parts is after. */
	private int m_nEditBarSplitRow = 1;
	/**
	 * The width of the cell-reference box; setting it tells no listener.
	 */
	private int m_nEditBarPositionWidth = 81;
	private boolean m_bShowEditBarCellRef = true;
	/**
	 * The share of the bottom strip that the sheet tabs take, kept between 0 and 1.
	 */
	private double m_tabRatio = 0.6;
	/** Told when a setting changes, to lay the window out again; may be null. */
	private Runnable m_listener;

	public void setListener(Runnable listener)
	{
		m_listener = listener;
	}

	/**
	 * The listener may be null, in which case a change tells no one.
	 */
	private void changed()
	{
		if (m_listener != null)
			m_listener.run();
	}

	public boolean isEditBarMinimized()
	{
		return m_bEditBarMinimized;
	}

	public void setEditBarMinimized(boolean minimized)
	{
		// Only a real change runs the listener, so setting the same value does not lay the window
		// out again.
		if (minimized != m_bEditBarMinimized) {
			m_bEditBarMinimized = minimized;
			changed();
		}
	}

	public int getEditBarRows()
	{
		return m_nEditBarRows;
	}

	public int getEditBarSplitRow()
	{
		return m_nEditBarSplitRow;
	}

	/** Sets the rows of the grown bar, its split row and whether it is minimized. */
	public void setEditBarSizes(int rows, int splitRow, boolean minimized)
	{
		if (rows != m_nEditBarRows || splitRow != m_nEditBarSplitRow || minimized != m_bEditBarMinimized) {
			// Each count is at least 1; for example, rows 0 is stored as 1.
			m_nEditBarRows = Math.max(1, rows);
			m_nEditBarSplitRow = Math.max(1, splitRow);
			m_bEditBarMinimized = minimized;
			changed();
		}
	}

	public int getEditBarPositionWidth()
	{
		return m_nEditBarPositionWidth;
	}

	public void setEditBarPositionWidth(int width)
	{
		m_nEditBarPositionWidth = width;
	}

	public boolean isShowEditBarCellRef()
	{
		return m_bShowEditBarCellRef;
	}

	public double getTabRatio()
	{
		return m_tabRatio;
	}

	public void setTabRatio(double ratio)
	{
		// The ratio is clamped to 0..1 first; for example, 1.5 becomes 1.0.
		ratio = Math.max(0.0, Math.min(1.0, ratio));
		if (ratio != m_tabRatio) {
			m_tabRatio = ratio;
			changed();
		}
	}
}
