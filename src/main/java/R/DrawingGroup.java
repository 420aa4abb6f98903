package R;

import app.codec.CopyContext;
import app.codec.DstCopyProvider;
import app.codec.DstCopyable;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.ShapeOwner;
import app.geometry.ImageObserver;

/**
 * The drawing layer of a sheet: a {@link Drawing} that knows its sheet, whose column widths and
 * row heights size the cells that the shapes are anchored to.
 */
public class DrawingGroup extends Drawing implements DstCopyProvider
{
	private final Sheet m_sheet;
	/** Whether the drawing is a chart sheet's. */
	private boolean m_bTransient;

	DrawingGroup(Sheet sheet)
	{
		m_sheet = sheet;
	}

	/** The drawing of the client sheet, in the book's drawing group (which then adds it). */
	DrawingGroup(Sheet client, ShapeOwner drawingGroup)
	{
		m_sheet = client;
		// Only this constructor sets the drawing group; the one taking just the sheet leaves it
		// unset.
		m_dgg = drawingGroup;
	}

	/** Marks the drawing as a chart sheet's. */
	void setTransient(boolean bTransient)
	{
		m_bTransient = bTransient;
	}

	/** The sheet that the drawing belongs to. */
	public DstCopyable getBorrowingClient()
	{
		return m_sheet;
	}

	/** The drawing of the client (a sheet) made the copy of this one, with copies of its shapes. */
	public DstCopyable makeDstCopyForClient(DstCopyable client, CopyContext context)
	{
		// The copy is the drawing the client sheet already holds, filled in place, so the client
		// never gets a second drawing.
		Drawing copy = ((Sheet)client).getDrawingImpl();
		copy.copy(this, context);
		setDstCopy(copy, context);
		return copy;
	}

	/**
	 * Sets rect to the sizes in twips of the anchor's cells: left and right to the widths of its
	 * first and last columns, top and bottom to the heights of its first and last rows.
	 */
	public void getRCSize(ClientAnchor anchor, ImageObserver rect)
	{
		// The fields hold sizes, not positions: left and right are both column widths, so right
		// minus left is not a width.
		rect.left = m_sheet.getColWidth(anchor.getCol1());
		rect.right = m_sheet.getColWidth(anchor.getCol2());
		rect.top = m_sheet.getRowHeight(anchor.getRow1());
		rect.bottom = m_sheet.getRowHeight(anchor.getRow2());
	}
}
