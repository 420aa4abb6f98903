package R;

/**
 * What a view keeps for each sheet it shows: the selection, the pane the user works in, where
 * the panes are split and how far each row and column of panes is scrolled.
 * <p>
 * Panes are numbered 0 top left, 1 top right, 2 bottom left, 3 bottom right; bit 0 of a pane
 * number is its column of panes, bit 1 its row of panes.
 */
public class SheetViewInfo
{
	private final Selection2 m_selection;
	private int m_nActivePane;
	private int m_nShowSelections;
	/** Whether a double click on a header edits its text, and one on a cell edits the cell there. */
	private boolean m_bAllowEditHeaders = true;
	private boolean m_bAllowInCellEditing = true;
	/** The split, in view pixels from the top left of the panes; 0 where not split. */
	private int m_nSplitX;
	private int m_nSplitY;
	/** The first row shown in the top and in the bottom row of panes. */
	private final int[] m_topRows = new int[2];
	/** The first column shown in the left and in the right column of panes. */
	private final int[] m_leftCols = new int[2];

	public SheetViewInfo(Sheet sheet)
	{
		m_selection = new Selection2(sheet);
	}

	/** A copy of the other's settings, with a selection of its own. */
	public SheetViewInfo(SheetViewInfo other)
	{
		m_selection = new Selection2(other.m_selection.getSheet());
		// The selection is made on the other's sheet first, so that copy only has to take over its
		// contents.
		copy(other);
	}

	public void copy(SheetViewInfo other)
	{
		m_selection.copy(other.m_selection);
		m_nActivePane = other.m_nActivePane;
		m_nShowSelections = other.m_nShowSelections;
		m_bAllowEditHeaders = other.m_bAllowEditHeaders;
		m_bAllowInCellEditing = other.m_bAllowInCellEditing;
		m_nSplitX = other.m_nSplitX;
		m_nSplitY = other.m_nSplitY;
		// The values are copied into this view's own arrays, so scrolling one view never scrolls
		// the other.
		System.arraycopy(other.m_topRows, 0, m_topRows, 0, 2);
		System.arraycopy(other.m_leftCols, 0, m_leftCols, 0, 2);
	}

	/** Whether the view takes drops on its selection while it is not the active one: 1 yes, 0 only while active. */
	public int getShowSelections()
	{
		return m_nShowSelections;
	}

	public void setShowSelections(int show)
	{
		m_nShowSelections = show;
	}

	public Selection2 getSelection()
	{
		return m_selection;
	}

	public boolean isAllowEditHeaders()
	{
		return m_bAllowEditHeaders;
	}

	public void setAllowEditHeaders(boolean allow)
	{
		m_bAllowEditHeaders = allow;
	}

	public boolean checkAllowInCellEditing()
	{
		return m_bAllowInCellEditing;
	}

	public void setAllowInCellEditing(boolean allow)
	{
		m_bAllowInCellEditing = allow;
	}

	public int getActivePane()
	{
		return m_nActivePane;
	}

	public void setActivePane(int pane)
	{
		m_nActivePane = pane;
	}

	public int getSplitX()
	{
		return m_nSplitX;
	}

	public int getSplitY()
	{
		return m_nSplitY;
	}

	public void setSplit(int x, int y)
	{
		// A negative position counts as not split.
		m_nSplitX = Math.max(0, x);
		m_nSplitY = Math.max(0, y);
	}

	/** The first row shown in the pane. */
	public int getTopRow(int pane)
	{
		// Bit 1 of the pane picks its row of panes: panes 0 and 1 share m_topRows[0], panes 2 and
		// 3 share m_topRows[1].
		return m_topRows[pane >> 1 & 1];
	}

	/** Scrolls the pane's row of panes so the row is the first shown. */
	public void setTopRow(int pane, int row)
	{
		// Clamped to 0..Sheet.kMaxRow, so a scroll past either end stops at the edge.
		m_topRows[pane >> 1 & 1] = Math.max(0, Math.min(row, Sheet.kMaxRow));
	}

	/** The first column shown in the pane. */
	public int getLeftCol(int pane)
	{
		// Bit 0 of the pane picks its column of panes: panes 0 and 2 share m_leftCols[0], panes 1
		// and 3 share m_leftCols[1].
		return m_leftCols[pane & 1];
	}

	/** Scrolls the pane's column of panes so the column is the first shown. */
	public void setLeftCol(int pane, int col)
	{
		// Clamped to 0..Sheet.kMaxCol in the same way as setTopRow.
		m_leftCols[pane & 1] = Math.max(0, Math.min(col, Sheet.kMaxCol));
	}
}
