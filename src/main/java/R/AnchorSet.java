package R;

import java.util.ArrayList;

/**
 * The anchors of a sheet that take part in the edits of their cells ({@link SheetAnchor}s, such
 * as the page field cells of a pivot table): the sheet hands an entry typed into one of their
 * cells to the anchor.
 */
public class AnchorSet
{
	/**
	 * The anchors in the order they were inserted; getAnchor gives the first one that holds the
	 * cell.
	 */
	private final ArrayList m_anchors = new ArrayList();

	public void insert(SheetAnchor anchor)
	{
		m_anchors.add(anchor);
	}

	public void delete(SheetAnchor anchor)
	{
		// Removes one occurrence only, so an anchor inserted twice must be deleted twice.
		m_anchors.remove(anchor);
	}

	/** The anchor whose range holds the cell, or null. */
	public SheetAnchor getAnchor(int row, int col)
	{
		for (int i = 0; i < m_anchors.size(); i++) {
			SheetAnchor anchor = (SheetAnchor)m_anchors.get(i);
			if (anchor.contains(row, col))
				return anchor;
		}
		return null;
	}
}
