package R;

import app.drawing.shapes.Drawing;
import app.geometry.ImageObserver;

/**
 * The drawing layer of a sheet: a {@link Drawing} that knows its sheet, whose column widths and
 * row heights size the cells that the shapes are anchored to.
 */
public class DrawingGroup extends Drawing
{
	private final Sheet m_sheet;

	DrawingGroup(Sheet sheet)
	{
		m_sheet = sheet;
	}

	/**
	 * Sets rect to the sizes in twips of the anchor's cells: left and right to the widths of its
	 * first and last columns, top and bottom to the heights of its first and last rows.
	 */
	public void getRCSize(ClientAnchor anchor, ImageObserver rect)
	{
		rect.left = m_sheet.getColWidth(anchor.getCol1());
		rect.right = m_sheet.getColWidth(anchor.getCol2());
		rect.top = m_sheet.getRowHeight(anchor.getRow1());
		rect.bottom = m_sheet.getRowHeight(anchor.getRow2());
	}
}
