package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.geometry.RTree;

/**
 * An area of a sheet that a sheet object (a conditional format block, a validation rule, a
 * hyperlink) is attached to. The anchor is a {@link CellRange}; while it is on its sheet it is
 * filed in the sheet's anchor index ({@link Sheet#m_anchors}) under its kind, where the object
 * finds its own areas again. Its flags tell how it goes with its cells: whether it is copied
 * with them and whether it is deleted with them.
 */
public class AnchorBase extends CellRange implements CopyResult
{
	/** Flag: the anchor is copied when its cells are copied. */
	public static final int kCopiesWithCells = 0x10;
	/** Flag: the anchor is deleted when its cells are cleared or deleted. */
	public static final int kDiesWithCells = 0x100;

	/** The sheet the anchor was made for. */
	private final Sheet m_sheet;
	/**
	 * The kind the anchor index files this anchor under; rtGetType gives it back.
	 */
	private final CopyResult.EAnchorType m_eType;
	/**
	 * A mix of kCopiesWithCells and kDiesWithCells; for example 0x110 means copied with the cells
	 * and deleted with them.
	 */
	private final int m_nFlags;
	/** The sheet whose anchor index holds this anchor, or null. */
	private Sheet m_onSheet;
	/** Whether the anchor was taken off its sheet for good (its object deleted). */
	private boolean m_bDead;
	/**
	 * Offsets into the corner cells of a shape's anchor: the left and right columns in 1024ths of
	 * their width, the top and bottom rows in 256ths of their height.
	 */
	public short m_nC1, m_nR1, m_nC2, m_nR2;

	/** An anchor of a shape, on cell A1 until it is placed; it is not filed in an anchor index. */
	protected AnchorBase()
	{
		// No sheet, no kind and flags 0, so the anchor is neither copied nor deleted with its
		// cells.
		this(null, 0, 0, 0, 0, null, 0);
	}

	protected AnchorBase(Sheet sheet, int row1, int col1, int row2, int col2, CopyResult.EAnchorType type, int flags)
	{
		// A new anchor is not filed; insertAnchor or insertAnchorDirect puts it in an index.
		super(row1, col1, row2, col2);
		m_sheet = sheet;
		m_eType = type;
		m_nFlags = flags;
	}

	/** A copy of that anchor, of the same sheet, kind and flags; it is not filed. */
	protected AnchorBase(AnchorBase that, CopyContext ctx)
	{
		this(that.m_sheet, that.getRow1(), that.getCol1(), that.getRow2(), that.getCol2(), that.m_eType, that.m_nFlags);
	}

	/** The sheet the anchor was made for. */
	public Sheet getSheet()
	{
		return m_sheet;
	}

	/** Moves the anchor by the rows and columns, refiling it in its sheet's index when it is filed. */
	public void offset(int dRow, int dCol)
	{
		// The sheet is kept first, because deleteAnchorDirect clears m_onSheet and the anchor must
		// go back to the same sheet.
		Sheet sheet = m_onSheet;
		if (sheet != null)
			deleteAnchorDirect(sheet);
		// The range changes only while the anchor is out of the index, because the index finds the
		// anchor by its range.
		add(dRow, dCol);
		if (sheet != null)
			insertAnchorDirect(sheet);
	}

	/** Copies the range, and the corner offsets of another anchor. */
	public void copy(CellRange range)
	{
		// If the anchor is filed, take it out first: the index would not find it again under the
		// new range.
		super.copy(range);
		if (range instanceof AnchorBase) {
			AnchorBase a = (AnchorBase)range;
			m_nC1 = a.m_nC1;
			m_nR1 = a.m_nR1;
			m_nC2 = a.m_nC2;
			m_nR2 = a.m_nR2;
		}
	}

	/** The kind of anchor; the anchor index files the anchor under it. */
	public RTree.Item.EType rtGetType()
	{
		return m_eType;
	}

	/** Whether the anchor is filed in a sheet's anchor index. */
	public boolean isOnSheet()
	{
		return m_onSheet != null;
	}

	/**
	 * Files the anchor in the sheet's anchor index. An anchor is on one sheet at most, so one
	 * already on a sheet is left where it is. full tells that the object places the anchor as a
	 * whole rather than filing it again; this base keeps nothing beyond the index.
	 */
	public void insertAnchor(Sheet sheet, boolean full)
	{
		if (m_onSheet == null)
		{
			insertAnchorDirect(sheet);
			// Filing the anchor again brings a dead anchor back to life.
			m_bDead = false;
		}
	}

	/** Files the anchor in the sheet's anchor index. */
	public void insertAnchorDirect(Sheet sheet)
	{
		sheet.m_anchors.insert(this);
		m_onSheet = sheet;
	}

	/** Takes the anchor out of the sheet's anchor index. */
	public void deleteAnchorDirect(Sheet sheet)
	{
		sheet.m_anchors.delete(this);
		m_onSheet = null;
	}

	/** Whether the anchor was taken off its sheet for good (deleteAnchor with full). */
	public boolean isDead()
	{
		return m_bDead;
	}

	/**
	 * Takes the anchor out of the sheet's anchor index, when it is filed there. The range must not
	 * change while the anchor is filed: the index finds it by its range. With full the anchor
	 * is taken off for good: it is dead.
	 */
	public void deleteAnchor(Sheet sheet, boolean full)
	{
		// An anchor filed on another sheet, or on none, is left as it is.
		if (m_onSheet == sheet)
		{
			deleteAnchorDirect(sheet);
			// Without full, the anchor is out of the index but not dead, so it can be filed again.
			m_bDead = full;
		}
	}

	/**
	 * The copy of the anchor's object that a copy of cells makes on this anchor's sheet, holding
	 * a copy of this anchor's area, and its anchor; null when the copy does not land on this
	 * anchor's sheet. An anchor without an object of its own gives a copy of itself.
	 */
	protected CopySource cloneForSheet(CopyContext ctx)
	{
		CloneContext context = (CloneContext)ctx;
		// Only an undo or a copy between sheets has a destination of its own; any other copy lands
		// on this anchor's sheet.
		Sheet dstSheet = context.isUndo() || context.isCopyBetweenSheets() ? context.getDstSheet() : m_sheet;
		if (dstSheet != m_sheet)
			return null;
		// The copy is not filed in any index.
		return new AnchorBase(dstSheet, getRow1(), getCol1(), getRow2(), getCol2(), m_eType, m_nFlags);
	}

	/**
	 * The anchor of the copy made when this anchor's cells are copied rowOffset rows and
	 * colOffset columns away on the same sheet: the copy of cloneForSheet, moved by the offset.
	 * The copy is not yet on the sheet; null when there is no copy.
	 */
	public CopyResult cloneAtOffset(CopyContext ctx, int rowOffset, int colOffset)
	{
		// A subclass's cloneForSheet must return an object that is both a CellRange and a
		// CopyResult, or these casts fail.
		CellRange copy = (CellRange)cloneForSheet(ctx);
		if (copy == null)
			return null;
		// The copy is not filed yet, so it can be moved without refiling.
		copy.add(rowOffset, colOffset);
		return (CopyResult)copy;
	}

	/** Whether the anchor is copied with its cells; copyAttrs are the kinds of content copied. */
	public boolean copiesWithCells(short copyAttrs)
	{
		return (m_nFlags & kCopiesWithCells) != 0;
	}

	/** Whether the anchor is deleted with its cells; copyAttrs are the kinds of content cleared. */
	public boolean diesWithCells(short copyAttrs)
	{
		return (m_nFlags & kDiesWithCells) != 0;
	}
}
