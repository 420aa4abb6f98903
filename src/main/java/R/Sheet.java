package R;

import app.codec.CellFormat3;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DstCopyable;
import app.codec.IntField;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.ModelBase;
import app.codec.NumberFormatter;
import app.codec.TextBuffer;
import app.codec.TextResult;
import app.drawing.shapes.Drawing;
import app.geometry.Palette;
import app.geometry.RTree;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

/**
 * A worksheet of a book: a list of rows ({@link CellRow}), each a list of cells ({@link Cell}),
 * indexed from 0. Rows and cells that were never written are null.
 */
public class Sheet extends ModelBase implements DstCopyable, BookHolder
{
	/** The last row and column index of a sheet. */
	public static final int kMaxRow = 1048575;
	public static final int kMaxCol = 16383;

	/** insertRange/deleteRange: shift the cells of the range's rows right (insert) or left (delete). */
	public static final short eShiftHorizontal = 1;
	/** insertRange/deleteRange: shift the cells of the range's columns down (insert) or up (delete). */
	public static final short eShiftVertical = 2;
	/** insertRange/deleteRange: insert or delete the range's rows. */
	public static final short eShiftRows = 3;
	/** insertRange/deleteRange: insert or delete the range's columns. */
	public static final short eShiftColumns = 4;

	/** clearRange: clear the formats (cells go back to the default format). */
	public static final short eClearFormats = 1;
	/** clearRange: clear the values and formulas. */
	public static final short eClearValues = 2;
	/** clearRange: clear everything. */
	public static final short eClearAll = 7;

	public DataPointInfo m_book;
	/** The book's group of related books, which holds the calc engine. */
	public CopyUtil2 m_cache;
	/** The kind of sheet: 0 a worksheet. */
	public short m_eSheetType;
	public boolean m_bLotusEvaluation;

	private String m_name;
	private CellRow.Array m_rows = new CellRow.Array();
	/** The largest row capacity seen; new rows start with up to this many cell slots. */
	private int m_nSizeHint;
	private long m_dstCopy;
	/** In an undo snapshot: the sheet of the book this one is a snapshot of. */
	Sheet m_undoSheet;
	/** The two scratch styles of getTmpFormat. */
	private final CellFormat2[] m_tmpFormats = { new CellFormat2(), new CellFormat2() };
	/** The sheet's hyperlinks. */
	private final hyperlink.Hyperlink.Array m_hyperlinks = new hyperlink.Hyperlink.Array();
	/** The sheet's shapes; made when first asked for. */
	/** The sheet's drawing layer, made on first use and registered with the book's drawing group. */
	private final SheetDrawingElement m_drawings = new SheetDrawingElement(this);
	private PictureList m_headerFooterShapes;
	/**
	 * The anchor index: the areas that sheet objects (conditional format blocks) are attached to,
	 * filed by position and kind (see {@link AnchorBase}).
	 */
	public RTree m_anchors = new RTree();
	/** The anchors that take the entries typed into their cells (a pivot table's page fields). */
	public AnchorSet m_anchorsEx = new AnchorSet();
	/** The conditional format blocks of the sheet, each a set of formats over some areas. */
	private ConditionalFormatBlock.Array m_conditionalFormats = new ConditionalFormatBlock.Array();
	/** The data-validation rules of the sheet, each over some areas. */
	ValidationRule.Array m_validations = new ValidationRule.Array();
	/** The sheet's page settings; made when first asked for. */
	private PageSetup m_pageSetup;
	/** The change count at which the sheet's layout (its page breaks) last changed. */
	private int m_nLayoutChangeCount;
	/** The row heights and column widths. */
	public RowInfo m_rowInfo = new RowInfo();
	/** The rows a filter hides. */
	private final java.util.BitSet m_hiddenRows = new java.util.BitSet();
	/** Whether the sheet is protected: its locked cells take no entries, its cells no formats. */
	private boolean m_bProtected;
	/** The texts the headers show in place of column letters and row numbers, by index; and of the corner box. */
	private java.util.HashMap m_colTexts = new java.util.HashMap();
	private java.util.HashMap m_rowTexts = new java.util.HashMap();
	private String m_topLeftText;
	/** The sheet's autofilter, or null. */
	private filter.AutoFilter m_autoFilter;
	/** The pivot tables laid out on the sheet. */
	private final java.util.ArrayList m_pivotRanges = new java.util.ArrayList();

	public Sheet(DataPointInfo book, String name)
	{
		m_book = book;
		// A sheet made without a book has no calc engine group.
		m_cache = book != null ? book.m_cache : null;
		m_name = name;
	}

	// ------------------------------------------------------------------------------------------
	// Copying

	public Copyable newInstance(CopyContext context)
	{
		CloneContext cc = CloneContext.getCopyInfo(context, m_book);
		// A copy into another book belongs to that book; otherwise it stays in this sheet's book.
		DataPointInfo book = cc.getDstBook() != null ? cc.getDstBook() : m_book;
		return new Sheet(book, m_name);
	}

	/**
	 * Copies name, kind and cells of src into this sheet. An undo copy of kind
	 * {@link CloneContext#eCopySheet} leaves the cells alone; one of kind
	 * {@link CloneContext#eCopyRegion} copies only the rows of the undo region.
	 */
	public void copy(CopySource source, CopyContext context)
	{
		Sheet src = (Sheet)source;
		CloneContext cc = CloneContext.getCopyInfo(context, m_book);
		Sheet oldDst = cc.getDstSheet();
		Sheet oldSrc = cc.getSrcSheet();
		DataPointInfo oldDstBook = cc.getDstBook();
		DataPointInfo oldSrcBook = cc.getSrcBook();
		// The source is mapped to this sheet before anything is copied, so that copies made below
		// which refer to src can find this sheet.
		src.setDstCopy(this, context);
		// Nested copies read the current sheets from the context. The finally block puts back the
		// sheets and books that an enclosing copy had set.
		cc.setSheets(this, src);
		try {
			m_name = src.m_name;
			m_eSheetType = src.m_eSheetType;
			m_bLotusEvaluation = src.m_bLotusEvaluation;
			m_colTexts = new java.util.HashMap(src.m_colTexts);
			m_rowTexts = new java.util.HashMap(src.m_rowTexts);
			m_topLeftText = src.m_topLeftText;
			m_undoSheet = cc.isUndoSave() ? src : null;
			if (cc.isUndoSheetStructure()) {
				// cells are not part of this snapshot
			}
			else if (cc.isUndoRegion()) {
				copyRegionRows(src, cc);
			}
			else {
				m_rows.copy(src.m_rows, cc);
				m_rowInfo.copy(src.m_rowInfo);
				m_hiddenRows.clear();
				m_hiddenRows.or(src.m_hiddenRows);
				m_pageSetup = src.m_pageSetup != null ? (PageSetup)src.m_pageSetup.clone(context) : null;
				copyAnchoredObjects(src, cc);
			}
		}
		finally {
			cc.setSheets(oldDst, oldSrc);
			cc.setBooks(oldDstBook, oldSrcBook);
		}
	}

	/**
	 * Copies the rows of the undo region, when the region lies on this sheet (rollback) or on src
	 * (save); the rows copy only the cells in the region's areas. On rollback, a row that had no
	 * cells when the snapshot was taken loses the cells the edit put into the region.
	 */
	private void copyRegionRows(Sheet src, CloneContext cc)
	{
		ValidationHook region = cc.getUndoRegion();
		boolean rollback = cc.isUndoRollback();
		Sheet live = rollback ? this : src;
		// An undo region on another sheet leaves this sheet's cells alone.
		if (region.m_sheet != null && region.m_sheet != live)
			return;
		for (int i = 0; i < region.getAreaCount(); i++) {
			CellRange2 area = region.getAreaConst(i);
			// Rows past the last row of the live sheet have no cells to copy or clear.
			int last = Math.min(area.getRow2(), live.getRow2());
			for (int r = area.getRow1(); r <= last; r++) {
				CellRow srcRow = src.getRow(r);
				if (srcRow != null)
					initRow(r).copy(srcRow, cc);
				else if (rollback)
					clearCells(getRow(r), area.getCol1(), area.getCol2());
			}
		}
	}

	/** Empties the row's cells in columns col1..col2; row may be null. */
	private static void clearCells(CellRow row, int col1, int col2)
	{
		if (row == null)
			return;
		int last = Math.min(col2, row.getCell2());
		for (int c = col1; c <= last; c++)
			row.setCell(c, null);
	}

	public DstCopyable getDstCopy(CopyContext context)
	{
		return context.getDstCopy(m_dstCopy, this);
	}

	public void setDstCopy(DstCopyable dstCopy, CopyContext context)
	{
		m_dstCopy = context.addDstCopy(this, dstCopy);
	}

	public boolean hasDstCopy(CopyContext context)
	{
		return context.isValidCopyHandle(m_dstCopy);
	}

	// ------------------------------------------------------------------------------------------
	// Book and name

	public DataPointInfo getBook()
	{
		return m_book;
	}

	public Palette getPalette()
	{
		return m_book.getPalette();
	}

	public LocaleContext getGroup()
	{
		return m_book.getGroup();
	}

	public String getName()
	{
		return m_name;
	}

	/** Sets the name without checks; the book checks names (DataPointInfo.setSheetName). */
	void setNameImpl(String name)
	{
		m_name = name;
	}

	/** The index of this sheet in its book, or -1. */
	public int getSheetNumber()
	{
		return m_book.indexOfSheet(this);
	}

	// ------------------------------------------------------------------------------------------
	// Drawing layer

	/** Whether the sheet has a drawing layer yet; asking with this does not make one. */
	public boolean hasDrawing()
	{
		return m_drawings.hasObject();
	}

	/** The palette index of the arrow of a drop-down whose filter is on (blue). */
	public static int getFilterColor()
	{
		return 64;
	}

	// Hyperlinks

	/** Adds a link over the range; the range's first cell gets the link string when it is empty. */
	public hyperlink.Hyperlink addHyperlink(int row1, int col1, int row2, int col2, String link, int type, String toolTip)
		throws CellException
	{
		checkRange(row1, col1, row2, col2);
		hyperlink.Hyperlink h = new hyperlink.Hyperlink(this, row1, col1, row2, col2, type, link, toolTip);
		addHyperlink(h);
		return h;
	}

	/** Puts the link in the sheet's list, when it is not there yet. */
	public void addHyperlink(hyperlink.Hyperlink h)
	{
		if (m_hyperlinks.find(h) < 0)
			m_hyperlinks.add(h);
	}

	public void removeHyperlink(hyperlink.Hyperlink h)
	{
		m_hyperlinks.remove(h);
	}

	public int getHyperlinkCount()
	{
		return m_hyperlinks.getSize();
	}

	public hyperlink.Hyperlink getHyperlink(int i)
	{
		return (hyperlink.Hyperlink)m_hyperlinks.getObject(i);
	}

	/** The links over the range, or null when there is none. */
	public hyperlink.HyperlinkSet getHyperlinks(CellRange2 range)
	{
		return hyperlink.HyperlinkSet.getHyperlinks(this, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}

	/** Locks the book of the sheet. */
	public void getLock()
	{
		m_book.getLock();
	}

	public void releaseLock()
	{
		m_book.releaseLock();
	}

	/** The pictures of the page header and footer (&G), read from the file; made empty on first use. */
	public PictureList getHeaderFooterShapes()
	{
		if (m_headerFooterShapes == null)
			m_headerFooterShapes = new PictureList(this);
		return m_headerFooterShapes;
	}

	/** The sheet's drawing layer, which holds its shapes; made empty on first use. */
	public Drawing getDrawingImpl()
	{
		return (Drawing)m_drawings.getObject();
	}

	/** The client of the sheet's drawing: the sheet, whose cells size the anchors of its shapes. */
	public Sheet getDrawingClient()
	{
		return this;
	}

	/** Whether the sheet is a chart sheet (sheet type 2, as BIFF numbers them). */
	public boolean isChartSheet()
	{
		return m_eSheetType == 2;
	}

	// ------------------------------------------------------------------------------------------
	// Conditional formats

	/** The number of conditional format blocks. */
	public int getConditionalFormatInfoCount()
	{
		return m_conditionalFormats.getSize();
	}

	/** The conditional format block at index i. */
	public ConditionalFormatBlock getConditionalFormatInfo(int i)
	{
		return m_conditionalFormats.getItem(i);
	}

	/** The first conditional format block with an area that contains range, or null. */
	public ConditionalFormatBlock getConditionalFormatInfo(CellRange range)
	{
		for (int i = 0; i < getConditionalFormatInfoCount(); i++) {
			ConditionalFormatBlock vb = getConditionalFormatInfo(i);
			if (vb.containsRange(range))
				return vb;
		}
		return null;
	}

	/** Adds a block to the sheet's list; its areas are filed in the anchor index as it adds them. */
	public void addConditionalFormatInfo(ConditionalFormatBlock vb)
	{
		m_conditionalFormats.add(vb);
	}

	/** Takes a block out of the sheet's list (a block with no areas left). */
	public void removeConditionalFormat(ConditionalFormatBlock vb)
	{
		int i = m_conditionalFormats.find(vb);
		if (i >= 0)
			m_conditionalFormats.delete(i, 1);
	}

	/**
	 * Gives the ranges the conditional formats: the ranges leave the blocks that cover them now
	 * (a block left without areas leaves the sheet), then join the block that has the same
	 * formats, or a new block of copies of them. No formats (null or none) just clears the
	 * conditional formats of the ranges.
	 */
	public void setConditionalFormats(ConditionalFormat[] formats, CellRange2[] ranges)
	{
		m_book.getLock();
		try {
			// The blocks are walked from the end because removeConditionalFormat deletes at the
			// current index; the blocks not yet visited keep their indices.
			for (int i = getConditionalFormatInfoCount(); --i >= 0;) {
				ConditionalFormatBlock vb = getConditionalFormatInfo(i);
				for (int r = 0; r < ranges.length; r++) {
					CellRange2 range = ranges[r];
					if (vb.intersects(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2()))
						vb.remove(range);
				}
				if (vb.isEmpty())
					removeConditionalFormat(vb);
			}
			if (formats == null || formats.length == 0)
				return;
			ConditionalFormatBlock target = null;
			// A block whose formats equal the new ones takes the ranges, so that equal formats
			// share one block.
			for (int i = 0; i < getConditionalFormatInfoCount() && target == null; i++) {
				if (getConditionalFormatInfo(i).equals(formats))
					target = getConditionalFormatInfo(i);
			}
			if (target == null) {
				target = ConditionalFormatBlock.create(this);
				for (int i = 0; i < formats.length; i++) {
					if (formats[i] != null)
						target.add(formats[i]);
				}
				addConditionalFormatInfo(target);
			}
			for (int r = 0; r < ranges.length; r++)
				target.add(ranges[r]);
		}
		finally {
			m_book.releaseLock();
		}
	}

	/**
	 * Moves the areas of the conditional formats and validation rules with the cells of an insert
	 * (or delete) of the range with the given effect: the rows or columns that shift are those
	 * insertRange and deleteRange move.
	 */
	private void shiftConditionalFormats(short effect, int row1, int col1, int row2, int col2, boolean insert)
	{
		// Signed counts: positive for an insert, negative for a delete. Deleting rows 4..6 gives 4
		// - 6 - 1 = -3, the form shiftArea and shiftHiddenRows take.
		int rows = insert ? row2 - row1 + 1 : row1 - row2 - 1;
		int cols = insert ? col2 - col1 + 1 : col1 - col2 - 1;
		switch (effect) {
		case eShiftHorizontal:
			shiftConditionalFormats(true, col1, cols, row1, row2);
			break;
		case eShiftColumns:
			shiftConditionalFormats(true, col1, cols, 0, kMaxRow);
			break;
		case eShiftVertical:
			shiftConditionalFormats(false, row1, rows, col1, col2);
			break;
		case eShiftRows:
			shiftConditionalFormats(false, row1, rows, 0, kMaxCol);
			break;
		default:
			break;
		}
	}

	/**
	 * The links of single cells that an insert or delete moves: those from row1 (col1) on, in the
	 * columns (rows) of the range, or in all of them for whole rows (columns).
	 */
	private hyperlink.HyperlinkSet linksMovedBy(short effect, int row1, int col1, int row2, int col2)
	{
		// Deleting through the last row asks from row kMaxRow + 1, and nothing lies there to move.
		if (effect == eShiftRows || effect == eShiftVertical)
			return row1 > kMaxRow ? null : hyperlink.HyperlinkSet.getSingleCellLinks(this,
					new CellRange(row1, effect == eShiftRows ? 0 : col1, kMaxRow, effect == eShiftRows ? kMaxCol : col2));
		return col1 > kMaxCol ? null : hyperlink.HyperlinkSet.getSingleCellLinks(this,
				new CellRange(effect == eShiftColumns ? 0 : row1, col1, effect == eShiftColumns ? kMaxRow : row2, kMaxCol));
	}

	/** Moves the links of linksMovedBy with their cells, rows rows down or cols columns right. */
	private void moveLinks(hyperlink.HyperlinkSet links, short effect, int rows, int cols)
	{
		if (links == null)
			return;
		boolean down = effect == eShiftRows || effect == eShiftVertical;
		for (int i = 0; i < links.getHyperlinkCount(); i++) {
			CellRange2 b = links.getHyperlink(i).getBounds();
			int row = b.getRow1() + (down ? rows : 0);
			int col = b.getCol1() + (down ? 0 : cols);
			// By now the cells have moved, so the cell at the new position is the one the link
			// follows.
			links.moveLinkWithCell(getCell(row, col), row, col);
		}
	}

	/** Moves the shapes with the whole rows or columns inserted or deleted. */
	private void moveShapes(short effect, int row1, int col1, int row2, int col2, boolean insert)
	{
		Drawing drawing = (Drawing)m_drawings.getObjectIfThere();
		if (drawing == null)
			return;
		if (effect == eShiftRows)
			drawing.moveWithCells(false, row1, insert ? row2 - row1 + 1 : row1 - row2 - 1);
		else if (effect == eShiftColumns)
			drawing.moveWithCells(true, col1, insert ? col2 - col1 + 1 : col1 - col2 - 1);
	}

	/**
	 * Moves the areas of the conditional formats and validation rules when n rows (columns, with
	 * byCols) are inserted at index at, or -n deleted from index at, in the columns (rows) lo..hi.
	 * An inserted line moves the areas at or after it and widens an area it falls inside; a
	 * deleted line takes away the areas inside it, narrows an area it crosses and moves back the
	 * areas after it. Only the part of an area inside lo..hi moves; the rest keeps its place. A
	 * format or rule left with no area goes.
	 */
	private void shiftConditionalFormats(boolean byCols, int at, int n, int lo, int hi)
	{
		// Walked backwards for the same reason as in setConditionalFormats: a block left empty is
		// deleted at its index.
		for (int i = getConditionalFormatInfoCount(); --i >= 0;) {
			ConditionalFormatBlock vb = getConditionalFormatInfo(i);
			Region old = new Region();
			for (int a = 0; a < vb.getAreaCount(); a++)
				old.add(vb.getAreaConst(a));
			Region moved = shiftAreas(old, byCols, at, n, lo, hi);
			if (moved == null)
				continue;
			// The old areas leave the block before the moved ones join it, so that an area which
			// kept its place is added back once.
			for (int a = 0; a < old.getAreaCount(); a++)
				vb.remove(old.getArea(a));
			for (int a = 0; a < moved.getAreaCount(); a++)
				vb.add(moved.getAreaConst(a));
			if (vb.isEmpty())
				removeConditionalFormat(vb);
		}
		for (int i = m_validations.getSize(); --i >= 0;) {
			ValidationRule ld = m_validations.get(i);
			Region old = new Region();
			for (int a = 0; a < ld.getAreaCount(); a++)
				old.add(ld.getAreaAt(a));
			Region moved = shiftAreas(old, byCols, at, n, lo, hi);
			if (moved == null)
				continue;
			for (int a = 0; a < old.getAreaCount(); a++)
				ld.remove(old.getArea(a));
			ld.removeAreas(moved);
			if (ld.getAreaCount() == 0)
				removeDVRecord(ld);
		}
	}

	/** What becomes of the areas of old under the insert or delete; null when none changes. */
	private static Region shiftAreas(Region old, boolean byCols, int at, int n, int lo, int hi)
	{
		Region moved = new Region();
		boolean changed = false;
		for (int a = 0; a < old.getAreaCount(); a++)
			changed |= shiftArea(old.getArea(a), byCols, at, n, lo, hi, moved);
		return changed ? moved : null;
	}

	/**
	 * Puts what becomes of area under the insert or delete of shiftConditionalFormats into out;
	 * returns whether it changed.
	 */
	private static boolean shiftArea(CellRange area, boolean byCols, int at, int n, int lo, int hi, Region out)
	{
		// The insert or delete runs along a1..a2 (columns with byCols, else rows); b1..b2 is the
		// area's span across it, which decides whether the shift reaches the area at all.
		int a1 = byCols ? area.getCol1() : area.getRow1();
		int a2 = byCols ? area.getCol2() : area.getRow2();
		int b1 = byCols ? area.getRow1() : area.getCol1();
		int b2 = byCols ? area.getRow2() : area.getCol2();
		int max = byCols ? kMaxCol : kMaxRow;
		int n1 = a1, n2 = a2;
		// Insert of n lines at at: an area starting at or after at moves down whole, and an area
		// that at falls inside grows at its end. For example, rows 5..9 with 3 rows inserted at 3
		// become 8..12, and with 3 inserted at 7 they become 5..12.
		if (n > 0) {
			if (at <= a1) {
				n1 += n;
				n2 += n;
			}
			else if (at <= a2)
				n2 += n;
			// An area pushed against the sheet's end is cut at the last line rather than running
			// past it.
			n2 = Math.min(n2, max);
		}
		else {
			// Delete of -n lines at..end. For example, deleting rows 4..6 gives at 4, n -3 and end
			// 4 + 3 - 1 = 6.
			int end = at - n - 1;
			// Rows 4..6 deleted: area 8..10 lies wholly after and moves up to 5..7; area 2..3 ends
			// before at and stays; area 5..9 crosses and becomes 4..6; area 5..6 lies inside and
			// gets n1 4 > n2 3, so it is dropped below.
			if (a1 > end) {
				n1 += n;
				n2 += n;
			}
			else if (a2 >= at) {
				n1 = a1 < at ? a1 : at;
				n2 = a2 > end ? a2 + n : at - 1;
			}
		}
		// An area outside lo..hi on the other axis, or one whose lines did not change, goes into
		// out as it is. Returning false keeps shiftAreas from treating it as changed.
		if (b2 < lo || b1 > hi || (n1 == a1 && n2 == a2)) {
			out.add(area);
			return false;
		}
		// the parts across the line outside lo..hi stay where they are
		if (b1 < lo)
			addArea(out, byCols, a1, a2, b1, lo - 1);
		if (b2 > hi)
			addArea(out, byCols, a1, a2, hi + 1, b2);
		// n1 > n2 marks an area deleted whole. n1 > max marks an area pushed wholly past the
		// sheet's end. Neither adds anything, so the area is gone.
		if (n1 <= n2 && n1 <= max)
			addArea(out, byCols, n1, n2, Math.max(b1, lo), Math.min(b2, hi));
		return true;
	}

	private static void addArea(Region out, boolean byCols, int a1, int a2, int b1, int b2)
	{
		if (byCols)
			out.add(b1, a1, b2, a2);
		else
			out.add(a1, b1, a2, b2);
	}

	/**
	 * Takes copies of the conditional format blocks and the validation rules of src; the areas of
	 * those this sheet had leave the anchor index, those of the copies are filed in it.
	 */
	private void copyAnchoredObjects(Sheet src, CloneContext cc)
	{
		// The areas are unfiled before the lists are replaced, because afterwards the old areas
		// can no longer be reached to take them out of the index.
		fileAnchorAreas(false);
		// The areas of a block or rule are anchors that belong to it. An undo copy of a region
		// would hand back the area objects of the blocks it saved, which belong to those blocks, so
		// for undo they are copied as into another sheet of the book: with new areas.
		CloneContext context = cc.isUndo() ? new CloneContext(this, src) : cc;
		m_conditionalFormats.copy(src.m_conditionalFormats, context);
		m_validations.copy(src.m_validations, context);
		m_hyperlinks.copy(src.m_hyperlinks, context);
		fileAnchorAreas(true);
		// the drawing is kept, so that its shapes keep their ids in the book's drawing group
		if (src.hasDrawing())
			getDrawingImpl().copy(src.getDrawingImpl(), cc);
		else
			m_drawings.setObject(null);
	}

	private void fileAnchorAreas(boolean insert)
	{
		for (int i = 0; i < getConditionalFormatInfoCount(); i++) {
			ConditionalFormatBlock vb = getConditionalFormatInfo(i);
			for (int a = 0; a < vb.getAreaCount(); a++)
				fileAnchor((AnchorBase)vb.getArea(a), insert);
		}
		for (int i = 0; i < m_validations.getSize(); i++) {
			ValidationRule ld = m_validations.get(i);
			for (int a = 0; a < ld.getAreaCount(); a++)
				fileAnchor((AnchorBase)ld.getAreaAt(a), insert);
		}
		for (int i = 0; i < getHyperlinkCount(); i++)
			fileAnchor(getHyperlink(i).getAnchor(), insert);
	}

	private void fileAnchor(AnchorBase anchor, boolean insert)
	{
		if (insert)
			anchor.insertAnchor(this, true);
		else
			anchor.deleteAnchor(this, true);
	}

	// ------------------------------------------------------------------------------------------
	// Data validation

	/** Adds a rule to the sheet's list; its areas are filed in the anchor index as it adds them. */
	public void addValidation(ValidationRule rule)
	{
		m_validations.add(rule);
	}

	/** Adds a rule to the sheet's list and gives it the areas, merged with its touching areas. */
	public void addValidation(ValidationRule rule, CellRange2[] areas)
	{
		addValidation(rule);
		Region region = new Region();
		for (int i = 0; i < areas.length; i++)
			region.add(areas[i]);
		rule.removeAreas(region);
	}

	/** The first rule with an area that contains range, or null. */
	public ValidationRule getDVRecord(CellRange range)
	{
		for (int i = 0; i < m_validations.getSize(); i++) {
			ValidationRule ld = m_validations.get(i);
			if (ld.containsRange(range))
				return ld;
		}
		return null;
	}

	/**
	 * The validation rule over the cell whose check (ValidationRule.getValidationFormula1) the cell's value
	 * fails, or null: a rule that checks nothing (any value) passes, as does one whose check the
	 * engine cannot read.
	 */
	public ValidationRule getFailedValidation(int row, int col)
	{
		ValidationRule rule = getDVRecord(new CellRange(row, col, row, col));
		String check = rule != null ? rule.getValidationFormula1(row, col) : null;
		if (check == null)
			return null;
		try {
			// The check text is evaluated as a formula with a leading '='. Any result other than
			// logical TRUE, a number included, counts as failing the rule.
			CellValue result = m_book.getCalcEngine().evaluate("=" + check, this, row, col, true, null);
			return result.isLogical() && result.getLogical() ? null : rule;
		}
		catch (FormulaParseException e) {
			return null;
		}
	}

	/** Takes a rule out of the sheet's list. */
	public void removeDVRecord(ValidationRule rule)
	{
		int i = m_validations.find(rule);
		if (i >= 0)
			m_validations.delete(i, 1);
	}

	// ------------------------------------------------------------------------------------------
	// Page setup and layout

	/**
	 * The sheet's page settings (header, footer, page breaks, margins...); made on first use with
	 * the defaults of the book's locale.
	 */
	public PageSetup getPageSetup()
	{
		if (m_pageSetup == null) {
			PageSetup ps = new PageSetup(this);
			ps.init(getGroup().getBasicLocaleInfo());
			m_pageSetup = ps;
		}
		return m_pageSetup;
	}

	/**
	 * Notes that the layout of the sheet changed (PageSetup calls it when a page break is added
	 * or removed): the sheet takes a new change count of its related books, which a view that laid
	 * the sheet out at an older count compares with to lay it out again. The flags come from the
	 * caller; PageSetup passes false for all three, and they do not change what is noted. Row
	 * heights and column widths that change note a layout change too.
	 */
	public void updateLayout(boolean flag1, boolean flag2, boolean flag3)
	{
		m_nLayoutChangeCount = m_book.m_relatedBooks.getNewChangeCount();
	}

	/** The change count at which the sheet's layout last changed (see updateLayout); 0 never. */
	public int getLayoutChangeCount()
	{
		return m_nLayoutChangeCount;
	}

	public boolean isProtected()
	{
		return m_bProtected;
	}

	public void setProtected(boolean protect)
	{
		m_bProtected = protect;
	}

	/**
	 * Whether the sheet allows the change (8 column headers, 16 row headers...): a protected
	 * sheet allows none.
	 */
	public boolean isAllowed(int change)
	{
		return !m_bProtected;
	}

	/** The text the column's header shows in place of its letters, or null. */
	public String getColText(int col)
	{
		return (String)m_colTexts.get(Integer.valueOf(col));
	}

	/** Sets the column header's text; null shows the letters again. */
	public void setColText(int col, String text) throws CellException
	{
		checkCell(0, col);
		putText(m_colTexts, col, text);
	}

	/** The text the row's header shows in place of its number, or null. */
	public String getRowText(int row)
	{
		return (String)m_rowTexts.get(Integer.valueOf(row));
	}

	/** Sets the row header's text; null shows the number again. */
	public void setRowText(int row, String text) throws CellException
	{
		checkCell(row, 0);
		putText(m_rowTexts, row, text);
	}

	private static void putText(java.util.HashMap texts, int rc, String text)
	{
		if (text == null)
			texts.remove(Integer.valueOf(rc));
		else
			texts.put(Integer.valueOf(rc), text);
	}

	/** The text of the box where the headers meet, or null. */
	public String getTopLeftText()
	{
		return m_topLeftText;
	}

	public void setTopLeftText(String text)
	{
		m_topLeftText = text;
	}

	public filter.AutoFilter getAutoFilter()
	{
		return m_autoFilter;
	}

	/** The autofilter of the sheet (null none): its drop-downs go on its label cells, the drop-downs of the one before come off. */
	public void setAutoFilter(filter.AutoFilter autoFilter) throws CellException
	{
		// The old filter's drop-downs come off before the new ones go on, in case both use the
		// same label cells.
		if (m_autoFilter != null)
			m_autoFilter.removeDropDowns();
		m_autoFilter = autoFilter;
		if (autoFilter != null)
			autoFilter.addDropDowns();
	}

	public int getPivotRangeCount()
	{
		return m_pivotRanges.size();
	}

	public pivot.PivotTable getPivotRangeImpl(int i)
	{
		return (pivot.PivotTable)m_pivotRanges.get(i);
	}

	/** Files a pivot table laid out on the sheet; a table filed already stays once. */
	/** The pivot table of the name on this sheet, or null. */
	public pivot.PivotTable getPivotRange(book.PivotRef ref)
	{
		for (int i = 0; i < getPivotRangeCount(); i++)
			if (getPivotRangeImpl(i).getName().equalsIgnoreCase(ref.getName()))
				return getPivotRangeImpl(i);
		return null;
	}

	/** Adds the pivot tables of this sheet to the list. */
	public void getPivotRanges(app.codec.NestedArray list)
	{
		for (int i = 0; i < getPivotRangeCount(); i++)
			list.add(getPivotRangeImpl(i));
	}

	public void addPivotRange(pivot.PivotTable table)
	{
		if (!m_pivotRanges.contains(table))
			m_pivotRanges.add(table);
	}

	public void removePivotRange(pivot.PivotTable table)
	{
		m_pivotRanges.remove(table);
	}

	// ------------------------------------------------------------------------------------------
	// Row heights and column widths

	/**
	 * The height of the row in twips: the height it was given, else the default height or the
	 * height the tallest font of its cells needs, whichever is greater.
	 */
	public int getRowHeight(int row)
	{
		if (isRowHidden(row))
			return 0;
		if (m_rowInfo.isRowHeightSet(row))
			return m_rowInfo.getRowHeight(row);
		int height = m_rowInfo.getDefaultRowHeight();
		CellRow r = getRow(row);
		// With no row, c starts at 0 and last is -1, so the loop does not run and the default
		// height stands.
		for (int c = r != null ? r.getCell1() : 0, last = r != null ? r.getCell2() : -1; c <= last; c++) {
			Cell cell = r.getCell(c);
			if (cell != null && cell.m_format != null)
				height = Math.max(height, RowInfo.getRowHeightForFont(cell.m_format.m_font.m_nHeight));
		}
		return height;
	}

	/** The width of the column in twips. */
	public int getColWidth(int col)
	{
		return m_rowInfo.getColWidth(col);
	}

	/**
	 * Gives rows row1..row2 the height in twips (0 hides them). bUser tells that a user sized
	 * the rows on screen; the sheet keeps the height the same either way.
	 */
	public void setRowHeight(int row1, int row2, int height, boolean bUser) throws CellException
	{
		checkRange(row1, 0, row2, 0);
		m_book.getLock();
		try {
			// Negative heights become 0 (hidden), so this path never passes on the -1 that
			// setRowHeightAuto gives RowInfo.
			m_rowInfo.setRowHeight(row1, row2, Math.max(0, height));
			updateLayout(false, false, false);
		}
		finally {
			m_book.releaseLock();
		}
	}

	/** Gives columns col1..col2 the width in twips (0 hides them); bUser as for setRowHeight. */
	public void setColWidth(int col1, int col2, int width, boolean bUser) throws CellException
	{
		checkRange(0, col1, 0, col2);
		m_book.getLock();
		try {
			m_rowInfo.setColWidth(col1, col2, Math.max(0, width));
			updateLayout(false, false, false);
		}
		finally {
			m_book.releaseLock();
		}
	}

	/** Rows row1..row2 take the height their fonts need again (col1, col2 and bUser as for setColWidthAuto). */
	public void setRowHeightAuto(int row1, int col1, int row2, int col2, boolean bUser) throws CellException
	{
		checkRange(row1, 0, row2, 0);
		m_rowInfo.setRowHeight(row1, row2, -1);
		updateLayout(false, false, false);
	}

	/**
	 * Columns col1..col2 take the width the widest text of rows row1..row2 needs in its font,
	 * with a margin of 3 pixels (45 twips) on each side.
	 */
	public void setColWidthAuto(int row1, int col1, int row2, int col2, boolean bUser) throws CellException
	{
		java.awt.font.FontRenderContext frc = new java.awt.font.FontRenderContext(null, true, true);
		for (int c = col1; c <= col2; c++) {
			double width = 0;
			for (int r = row1; r <= row2; r++) {
				Cell cell = getCell(r, c);
				String text = cell != null ? getText(r, c) : "";
				if (text.length() == 0)
					continue;
				app.geometry.Font2 f = cell.m_format != null ? cell.m_format.m_font : null;
				// The font is made at size 1 and then derived at the cell's height in points:
				// twips / 20, so 200 twips (the height used without a font) gives 10 pt.
				java.awt.Font font = new java.awt.Font(f != null && f.m_name != null ? f.m_name : app.geometry.Font2.DEFAULT_NAME,
					(f != null && f.m_bBold ? java.awt.Font.BOLD : 0) | (f != null && f.m_bItalic ? java.awt.Font.ITALIC : 0), 1)
					.deriveFont((f != null ? f.m_nHeight : 200) / 20f);
				width = Math.max(width, font.getStringBounds(text, frc).getWidth());
			}
			// Points times 20 gives twips, plus 90 for the two 45-twip margins. A text 50.3 pt
			// wide gives ceil(1006) + 90 = 1096. Columns with no text keep their width.
			if (width > 0)
				setColWidth(c, c, (int)Math.ceil(width * 20) + 90, bUser);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Rows

	/** Whether a filter hides the row. */
	public boolean isRowHidden(int row)
	{
		// BitSet.get throws on a negative index, so a negative row reads as shown.
		return row >= 0 && m_hiddenRows.get(row);
	}

	/** Hides or shows the rows row1 to row2; the sheet's layout changes. */
	public void setRowsHidden(int row1, int row2, boolean hidden)
	{
		// The end of BitSet.set is exclusive, hence row2 + 1.
		m_hiddenRows.set(row1, row2 + 1, hidden);
		updateLayout(false, false, false);
	}

	/** Moves the hidden rows with the rows when n rows are inserted at index at, or -n deleted from there. */
	private void shiftHiddenRows(int at, int n)
	{
		// from is where the hidden bits to move start and to is where they land; bits below at
		// stay. Insert 2 at 5 with rows 3 and 7 hidden: from 5, to 7, so 3 stays and 7 moves to 9.
		// Delete 5..6 (n -2): from 7, to 5, so bits 5 and 6 are dropped and 7 moves to 5.
		int from = n > 0 ? at : at - n;
		int to = n > 0 ? at + n : at;
		java.util.BitSet moved = m_hiddenRows.get(0, at);
		for (int r = m_hiddenRows.nextSetBit(from); r >= 0; r = m_hiddenRows.nextSetBit(r + 1))
			moved.set(r - from + to);
		m_hiddenRows.clear();
		m_hiddenRows.or(moved);
	}

	/** The index of the last row that has storage, or -1 for an empty sheet. */
	public int getRow2()
	{
		return m_rows.getSize() - 1;
	}

	/** The row, or null when it has no cells. */
	public CellRow getRow(int row)
	{
		return row >= 0 && row < m_rows.getSize() ? m_rows.get(row) : null;
	}

	/** The row at an index the caller has checked against getRow2. */
	public CellRow getUncheckedRow(int row)
	{
		return m_rows.get(row);
	}

	/** Makes the row list reach the given row. */
	public void ensureRowCapacity(int row)
	{
		if (row >= m_rows.getSize())
			m_rows.setSize(row + 1, false);
	}

	/** Returns the row, creating it when it does not exist. */
	public CellRow initRow(int row)
	{
		ensureRowCapacity(row);
		CellRow r = m_rows.get(row);
		if (r == null) {
			r = new CellRow(this);
			// A new row starts with room for as many cells as the widest row seen, but never more
			// than 64.
			if (m_nSizeHint > 0)
				r.preAllocate(Math.min(m_nSizeHint, 64));
			m_rows.setObject(row, r);
		}
		return r;
	}

	/** Called by a row when its cell array changes, with the array's capacity. */
	void setSizeHint(int capacity)
	{
		if (capacity > m_nSizeHint)
			m_nSizeHint = capacity;
	}

	/** The index of the last column that has a cell in any row, or -1. */
	public int getCol2()
	{
		// Every stored row is scanned, so the cost grows with the number of rows.
		int col2 = -1;
		for (int r = getRow2(); r >= 0; r--) {
			CellRow row = getRow(r);
			if (row != null && row.getCell2() > col2)
				col2 = row.getCell2();
		}
		return col2;
	}

	// ------------------------------------------------------------------------------------------
	// Cells

	/** The cell, or null when there is none. */
	public Cell getCell(int row, int col)
	{
		CellRow r = getRow(row);
		return r != null && col >= 0 ? r.getCell(col) : null;
	}

	/**
	 * The format of the cell at row, col: its own format when the cell exists, else the book's
	 * default format.
	 */
	public CellFormat2 getCellFormat(int row, int col)
	{
		Cell cell = getCell(row, col);
		return cell != null && cell.m_format != null ? cell.m_format : m_book.getDefaultFormat();
	}

	/**
	 * A scratch copy of the style of the cell at row, col (cell is that cell or null; a position
	 * off the sheet gives the default format) in temporary slot 1 or 2, so that two styles can be
	 * looked at side by side. The copy stays valid until the slot is asked for again.
	 */
	public CellFormat2 getTmpFormat(Cell cell, int row, int col, int slot)
	{
		// slot must be 1 or 2; any other value runs off the two-element array.
		CellFormat2 tmp = m_tmpFormats[slot - 1];
		CellFormat2 format = cell != null && cell.m_format != null ? cell.m_format : getCellFormat(row, col);
		tmp.copy(format, m_book.getNullCopyInfo());
		return tmp;
	}

	/**
	 * Sets the defined properties of the format parts on the range's cells; a part may be null.
	 * Borders go as on a selection: the outline sides on the range's edges, the inside borders
	 * between its cells.
	 */
	public void setCellFormat(CellRange range, CellFormat align, CellBorders borders, CellProtection protection) throws CellException
	{
		m_book.getLock();
		try {
			new RangeFormatter.PartsFormatter(this, range, align, borders, protection).format();
		}
		finally {
			m_book.releaseLock();
		}
	}

	/** Returns the cell, creating it (with the format for its position) when it does not exist. */
	public Cell initCell(int row, int col) throws CellException
	{
		checkCell(row, col);
		CellRow r = initRow(row);
		Cell cell = r.getCell(col);
		if (cell == null) {
			r.ensureSize(col);
			cell = new Cell(this, getCellFormat(row, col));
			r.setCell(col, cell);
		}
		return cell;
	}

	private static void checkCell(int row, int col) throws CellException
	{
		if (row < 0 || row > kMaxRow || col < 0 || col > kMaxCol)
			throw new SheetOpException();
	}

	/**
	 * Returns the cell for a value, creating it when it does not exist; a formula cell there is
	 * replaced by a plain cell with its format, and the calc engine lets go of it.
	 */
	private Cell initValueCell(int row, int col) throws CellException
	{
		Cell cell = initCell(row, col);
		if (cell instanceof app.formula2.FormulaCell) {
			// The plain cell keeps the formula cell's format; the engine releases the formula cell
			// only after it has left the row.
			Cell plain = new Cell(this, cell.m_format);
			getRow(row).setCell(col, plain);
			m_book.getCalcEngine().release((app.formula2.FormulaCell)cell);
			cell = plain;
		}
		return cell;
	}

	/**
	 * Puts a new formula cell at row, col, in place of the cell there (a formula cell there is let
	 * go by the calc engine), with the format of the position; the caller gives it its formula.
	 * keepValue keeps the value of the cell replaced as the result until the formula is computed;
	 * matrix marks the cell as part of an array formula; markChanged gives it a new change count
	 * so that the next recalculation computes it.
	 */
	public Cell newCalcCell(int row, int col, boolean keepValue, boolean matrix, boolean markChanged)
	{
		CellRow r = initRow(row);
		r.ensureSize(col);
		Cell old = r.getCell(col);
		app.formula2.FormulaCell cell = m_book.getCalcEngine().getFormulaCell(this,
			old != null ? old.m_format : getCellFormat(row, col), row, col, null);
		// The value of the replaced cell stands as the result until the formula is computed.
		if (keepValue && old != null)
			cell.copy((CellValue)old);
		if (matrix)
			cell.m_nBits |= Cell.eMatrixBit;
		r.setCell(col, cell);
		// The old formula cell is released only after the new cell has taken its slot.
		if (old instanceof app.formula2.FormulaCell)
			m_book.getCalcEngine().release((app.formula2.FormulaCell)old);
		if (markChanged)
			changed(cell);
		return cell;
	}

	/** Lets the calc engine go of the formula cells of the area, before they are deleted. */
	private void releaseFormulaCells(int row1, int col1, int row2, int col2)
	{
		int last = Math.min(row2, getRow2());
		for (int r = row1; r <= last; r++) {
			CellRow row = getRow(r);
			if (row == null)
				continue;
			int lastCol = Math.min(col2, row.getCell2());
			for (int c = col1; c <= lastCol; c++) {
				// Only formula cells are released; plain cells need nothing from the engine.
				if (row.m_cells[c] instanceof app.formula2.FormulaCell)
					m_book.getCalcEngine().release((app.formula2.FormulaCell)row.m_cells[c]);
			}
		}
	}

	/**
	 * Tells the calc engine that the cells of the block row1..row2, col1..col2 of this sheet moved
	 * by dRows and dCols, so that formulas keep referring to the same cells.
	 */
	private void fixupFormulas(int row1, int col1, int row2, int col2, int dRows, int dCols, short effect)
	{
		int s = getSheetNumber();
		m_book.getCalcEngine().fixup(m_book, s, s, row1, col1, row2, col2, m_book, s, s,
			row1 + dRows, col1 + dCols, row2 + dRows, col2 + dCols, effect);
	}

	private void changed(Cell cell)
	{
		// The cell takes a new change count, and then the recalculation state of the related books
		// is invalidated.
		cell.setLastChangeCount(m_book.m_relatedBooks.getNewChangeCount());
		m_book.m_relatedBooks.invalidateRecalc();
	}

	/** Puts text into the cell, as text (no number is recognized). */
	public void setText(int row, int col, String text) throws CellException
	{
		Cell cell = initValueCell(row, col);
		cell.setText(text);
		cell.set123Prefix(false);
		changed(cell);
	}

	/**
	 * Puts text into the cell, as text, with the format; prefix marks it typed with a leading
	 * apostrophe. A cell off the sheet is left alone.
	 */
	public void setTextAndFormat(int row, int col, TextBuffer text, CellFormat2 format, boolean prefix)
	{
		try {
			Cell cell = initValueCell(row, col);
			cell.setText(text.toString());
			cell.set123Prefix(prefix);
			cell.m_format = format;
			changed(cell);
		}
		catch (CellException e) {
			// a cell off the sheet takes nothing
		}
	}

	public void setNumber(int row, int col, double number) throws CellException
	{
		Cell cell = initValueCell(row, col);
		cell.setValue(number);
		cell.set123Prefix(false);
		changed(cell);
	}

	/** Puts a copy of the value into the cell; a formula cell there gives way to a plain one. */
	public void setValue(int row, int col, CellValue value) throws CellException
	{
		Cell cell = initValueCell(row, col);
		cell.copy(value);
		cell.set123Prefix(false);
		changed(cell);
	}

	/**
	 * Enters text as a user types it: empty text clears the cell's value, a leading apostrophe
	 * keeps the rest as text, a text starting with '=' is a formula, a number in the locale's
	 * format (decimal and thousands separators, sign, exponent) becomes a number, anything else is
	 * text. A formula the calc engine cannot read is refused with FormulaParseException and the
	 * cell keeps its content.
	 */
	public void enter(LocaleFormat localeInfo, int row, int col, String text) throws CellException
	{
		enter(null, localeInfo, row, col, text);
	}

	/**
	 * Enters text as {@link #enter(LocaleFormat, int, int, String)} does, on behalf of listener
	 * (null for the sheet anchor of the cell in {@link #m_anchorsEx}, if any). The listener's checkLocked may refuse the edit of the cell by throwing
	 * CellErrors; then its onEntry is shown the entry read from the text (the value, or the
	 * formula) and returns true when it has taken the entry itself, which leaves the cell as it
	 * was.
	 */
	public void enter(SheetEditListener listener, LocaleFormat localeInfo, int row, int col, String text) throws CellException
	{
		checkCell(row, col);
		// checkCell comes first, so a position off the sheet throws before any anchor is looked
		// up.
		if (listener == null)
			listener = m_anchorsEx.getAnchor(row, col);
		if (listener != null)
			listener.checkLocked(row, col, row, col, false);
		// The entry is read before the listener sees it, so a formula that does not parse throws
		// before onEntry is called.
		CellEntry entry = readEntry(localeInfo, row, col, text);
		if (listener != null && listener.onEntry(row, col, entry, false)) {
			// a pivot table's page field cell took the entry: the table shows the change
			if (listener instanceof SheetAnchor && ((SheetAnchor)listener).getPivotRange() != null)
				((SheetAnchor)listener).getPivotRange().updateLayout();
			return;
		}
		putEntry(row, col, entry);
	}

	/** Enters the text of a buffer (FindReplaceInfo enters replaced text this way). */
	public void enter(SheetEditListener listener, LocaleFormat localeInfo, int row, int col, TextBuffer text) throws CellException
	{
		enter(listener, localeInfo, row, col, text != null ? text.toString() : null);
	}

	/**
	 * Enters formula text as the array formula of the range row1..row2, col1..col2: one formula,
	 * read as entered in the top left cell, is shared by every cell of the range, and each cell
	 * shows its element of the result. The listener (null for none) may refuse the edit by
	 * throwing CellErrors; a text that is no formula is refused with FormulaParseException.
	 */
	public void enterArrayFormula(SheetEditListener listener, int row1, int col1, int row2, int col2, TextBuffer text) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		if (listener != null)
			listener.checkLocked(row1, col1, row2, col2, false);
		// The formula is parsed once before any cell changes. A text that fails to parse leaves
		// the whole range as it was.
		CellFormula2 formula = m_book.getCalcEngine().parseArray(text.toString(), this,
			new CellRange(row1, col1, row2, col2), null);
		for (int r = row1; r <= row2; r++)
			for (int c = col1; c <= col2; c++)
				((app.formula2.FormulaCell)newCalcCell(r, c, false, true, true)).setFormula(formula);
	}

	/**
	 * Reads typed text into an entry: text starting with '=' is parsed by the calc engine into a
	 * formula (FormulaParseException when it is none), a leading apostrophe keeps the rest as text
	 * and marks the entry, a number in the locale's format becomes a number, anything else is
	 * text. Empty text gives an empty entry.
	 */
	private CellEntry readEntry(LocaleFormat localeInfo, int row, int col, String text) throws CellException
	{
		CellEntry entry = new CellEntry();
		if (text == null || text.length() == 0)
			return entry;
		if (text.charAt(0) == '=') {
			entry.setFormula(m_book.getCalcEngine().parse(text, m_book, this, row, col, 0, null, localeInfo));
			return entry;
		}
		if (text.charAt(0) == '\'') {
			entry.getValue().setText(text.substring(1));
			entry.m_b123Prefix = true;
			return entry;
		}
		LocaleContext group = m_book.getGroup();
		if (localeInfo == null)
			localeInfo = group.getBasicLocaleInfo();
		// Surrounding spaces do not keep a number from being recognized. atEnd makes a text such
		// as "12abc" stay text rather than become 12.
		IntField parser = group.getStringParser(text.trim());
		try {
			// The parser comes from the group and goes back to it in finally, even when parsing
			// throws.
			if (parser.clipDouble(localeInfo.m_ctThousandsSeparator, localeInfo.m_ctDecimalSeparator) && parser.atEnd()) {
				entry.getValue().setValue(parser.m_nDouble);
				return entry;
			}
		}
		finally {
			group.release(parser);
		}
		entry.getValue().setText(text);
		return entry;
	}

	/**
	 * Puts an entry into the cell at row, col: a formula into a new formula cell, a value into the
	 * cell (a formula cell there gives way to a plain one). An empty entry empties the cell's value
	 * and keeps its format.
	 */
	private void putEntry(int row, int col, CellEntry entry) throws CellException
	{
		if (entry.isFormula()) {
			Cell cell = newCalcCell(row, col, false, false, true);
			((app.formula2.FormulaCell)cell).setFormula(entry.getFormula());
			return;
		}
		if (entry.getValue().isEmpty()) {
			// An empty entry over a formula cell first turns it into a plain cell, so that the
			// calc engine lets go of the formula.
			Cell cell = getCell(row, col);
			if (cell instanceof app.formula2.FormulaCell)
				cell = initValueCell(row, col);
			if (cell != null && cell.isValue()) {
				cell.clear();
				// The bits are reset along with the value, so that the apostrophe mark (and a
				// matrix mark) does not outlive the emptied value.
				cell.m_nBits = 0;
				changed(cell);
			}
			return;
		}
		Cell cell = initValueCell(row, col);
		entry.moveValue(cell);
		changed(cell);
	}

	/**
	 * Puts the cell's text as it is edited into text: a formula as = and its text, text as it
	 * stands (with the leading apostrophe when withPrefix is set and the text was entered with
	 * one), a number in general format, a logical as TRUE or FALSE, an error as its literal. An
	 * empty cell gives no text.
	 */
	public void getCellText(int row, int col, boolean withPrefix, TextBuffer text)
	{
		text.clear();
		Cell cell = getCell(row, col);
		if (cell != null && cell.getFormula() != null) {
			text.append('=');
			text.append(m_book.getCalcEngine().unparse(cell.getFormula(), m_book, this, row, col, null));
		}
		else if (cell != null)
			appendValueText(cell, withPrefix, text);
	}

	/**
	 * Puts the cell's text as it is shown into text: its value through the number format of the
	 * cell's style (the book's value format at the style's index), with the colour and fill of the
	 * format section that applied. With withPrefix, text that was entered with a leading apostrophe
	 * gets it back. An empty cell gives no text.
	 */
	public void getFormattedText(int row, int col, boolean withPrefix, TextResult text)
	{
		text.clear();
		text.resetFormat();
		Cell cell = getCell(row, col);
		if (cell == null || !cell.isValue())
			return;
		CellFormat3 format = m_book.getValueFormat(getCellFormat(row, col).m_nValueFormat);
		// A style index with no value format falls back to the book's format 0.
		if (format == null)
			format = m_book.getValueFormat(0);
		format.format(m_book.getGroup(), cell, text);
		if (withPrefix && cell.isText() && cell.is123Prefix())
			text.insert('\'', 0);
	}

	/**
	 * The text of the cell's value (of a formula cell, its result) as getCellText gives a value;
	 * "" for an empty cell.
	 */
	public String getText(int row, int col)
	{
		TextBuffer buf = new TextBuffer();
		Cell cell = getCell(row, col);
		if (cell != null)
			appendValueText(cell, false, buf);
		return buf.toString();
	}

	/**
	 * The cells of the range as clipboard text: a row a line, the cells of a row separated by
	 * tabs, each as it is shown (with formulas, as it is edited: a formula as = and its text).
	 */
	public String getClipText(int row1, int col1, int row2, int col2, boolean formulas)
	{
		StringBuffer clip = new StringBuffer();
		TextResult text = new TextResult();
		for (int r = row1; r <= row2; r++) {
			if (r > row1)
				clip.append('\n');
			for (int c = col1; c <= col2; c++) {
				if (c > col1)
					clip.append('\t');
				if (formulas)
					getCellText(r, c, true, text);
				else
					getFormattedText(r, c, false, text);
				clip.append(text.toString());
			}
		}
		return clip.toString();
	}

	/**
	 * Enters clipboard text (lines of tab-separated pieces) into the cells from the top left of
	 * range, each piece as typed (with asText, as text); with skipBlanks an empty piece leaves its
	 * cell as it is. range becomes the cells the text covers.
	 */
	public void setClipText(String clip, RangeRef range, boolean asText, boolean skipBlanks) throws CellException
	{
		// A limit of -1 keeps empty trailing pieces, so "a\t\tb" gives three cells. For example,
		// "1\t2\n3\n" gives the lines "1\t2", "3" and "", which count as 2 lines of up to 2 cells.
		String[] lines = clip.split("\r?\n", -1);
		int nLines = lines.length;
		// a line end after the last line ends it: it starts no line of its own
		if (nLines > 1 && lines[nLines - 1].length() == 0)
			nLines--;
		int row1 = range.getRow1();
		int col1 = range.getCol1();
		int nCols = 1;
		for (int i = 0; i < nLines; i++) {
			String[] pieces = lines[i].split("\t", -1);
			nCols = Math.max(nCols, pieces.length);
			for (int j = 0; j < pieces.length; j++) {
				if (skipBlanks && pieces[j].length() == 0)
					continue;
				if (asText)
					setText(row1 + i, col1 + j, pieces[j]);
				else
					enter(null, row1 + i, col1 + j, pieces[j]);
			}
		}
		// The range grows to the most pieces on any line, whether or not skipBlanks left some
		// cells unwritten.
		range.setRow2(row1 + nLines - 1);
		range.setCol2(col1 + nCols - 1);
	}

	/** Puts the used part of the sheet, from A1 to the last row and column with cells, into range. */
	public void getActiveRange(CellRange range)
	{
		range.set(0, 0, getRow2(), getCol2());
	}

	/** The cell's number (a logical gives 1 or 0); 0 for an empty cell or text. */
	public double getNumber(int row, int col)
	{
		Cell cell = getCell(row, col);
		return cell != null && (cell.isNumber() || cell.isLogical()) ? cell.getNumber() : 0.0;
	}

	/** The kind of the cell's value (the CellValue e* constants); eEmpty when there is no cell. */
	public short getType(int row, int col)
	{
		Cell cell = getCell(row, col);
		return cell != null ? cell.getType() : CellValue.eEmpty;
	}

	private static final String[] s_errorLiterals = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };

	private void appendValueText(CellValue value, boolean withPrefix, TextBuffer text)
	{
		switch (value.getType()) {
		case CellValue.eNumber:
			new NumberFormatter().appendDoubleToBuf(value.getNumber(), text, m_book.getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
			break;
		case CellValue.eText:
			if (withPrefix && value instanceof Cell && ((Cell)value).is123Prefix())
				text.append('\'');
			text.append(value.m_text);
			break;
		case CellValue.eLogical:
			text.append(value.getLogical() ? "TRUE" : "FALSE");
			break;
		case CellValue.eError:
			// Error codes 1 to 7 map to the literals in order. Any other code appends nothing.
			int e = value.getError();
			if (e >= 1 && e <= s_errorLiterals.length)
				text.append(s_errorLiterals[e - 1]);
			break;
		default:
			break;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Inserting, deleting and clearing ranges

	private static void checkRange(int row1, int col1, int row2, int col2) throws CellException
	{
		// Reversed ranges (row1 > row2 or col1 > col2) are refused along with positions off the
		// sheet.
		if (row1 < 0 || row2 > kMaxRow || col1 < 0 || col2 > kMaxCol || row1 > row2 || col1 > col2)
			throw new SheetOpException();
	}

	/**
	 * Inserts empty cells for the range and moves the cells in the way: right
	 * ({@link #eShiftHorizontal}), down ({@link #eShiftVertical}), or inserts whole rows
	 * ({@link #eShiftRows}) or columns ({@link #eShiftColumns}). When cells that hold something
	 * would move past the sheet's last row or column, nothing changes and CellErrors
	 * (eInsertShiftOffWorkbook) is thrown.
	 */
	public void insertRange(int row1, int col1, int row2, int col2, short effect) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		// This runs before anything moves, so a refused insert throws while the sheet is still
		// untouched.
		checkShiftOff(row1, col1, row2, col2, effect);
		// The links are collected by their current cells before the shift, because afterwards the
		// cells no longer sit where the links point.
		hyperlink.HyperlinkSet links = linksMovedBy(effect, row1, col1, row2, col2);
		switch (effect) {
		case eShiftHorizontal:
			shiftCellsRight(row1, row2, col1, col2 - col1 + 1);
			// The block that moves stops count columns short of the last column. Inserting 2
			// columns at C (col1 2, col2 3) moves columns 2..16381 to 4..16383. Columns past that
			// would go off the sheet, and checkShiftOff has already made sure they hold no values.
			fixupFormulas(row1, col1, row2, kMaxCol - (col2 - col1 + 1), 0, col2 - col1 + 1, effect);
			break;
		case eShiftColumns:
			shiftCellsRight(0, getRow2(), col1, col2 - col1 + 1);
			fixupFormulas(0, col1, kMaxRow, kMaxCol - (col2 - col1 + 1), 0, col2 - col1 + 1, effect);
			break;
		case eShiftVertical:
			shiftCellsDown(row1, col1, col2, row2 - row1 + 1);
			// As with columns: inserting 2 rows at 5 moves rows 5..1048573 of the columns down to
			// 7..1048575.
			fixupFormulas(row1, col1, kMaxRow - (row2 - row1 + 1), col2, row2 - row1 + 1, 0, effect);
			break;
		case eShiftRows:
			shiftRowsDown(row1, row2 - row1 + 1);
			fixupFormulas(row1, 0, kMaxRow - (row2 - row1 + 1), kMaxCol, row2 - row1 + 1, 0, effect);
			break;
		default:
			throw new SheetOpException();
		}
		shiftConditionalFormats(effect, row1, col1, row2, col2, true);
		shiftSizes(effect, row1, col1, row2, col2, true);
		moveShapes(effect, row1, col1, row2, col2, true);
		moveLinks(links, effect, row2 - row1 + 1, col2 - col1 + 1);
	}

	/**
	 * Deletes the range's cells and moves the cells after them into their place: left
	 * ({@link #eShiftHorizontal}), up ({@link #eShiftVertical}), or deletes whole rows
	 * ({@link #eShiftRows}) or columns ({@link #eShiftColumns}).
	 */
	public void deleteRange(int row1, int col1, int row2, int col2, short effect) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		boolean vertical = effect == eShiftRows || effect == eShiftVertical;
		// On delete, the links that move are those after the deleted block (row2 + 1 or col2 + 1
		// on). Links inside the block are not moved.
		hyperlink.HyperlinkSet links = linksMovedBy(effect, vertical ? row2 + 1 : row1, vertical ? col1 : col2 + 1, row2, col2);
		switch (effect) {
		case eShiftHorizontal:
			// Formula cells are released while they are still in the rows; the shift that follows
			// drops them from the sheet.
			releaseFormulaCells(row1, col1, row2, col2);
			shiftCellsLeft(row1, row2, col1, col2 - col1 + 1);
			// When the deletion reaches the last column, no cells lie after it to move, so the
			// formulas are not told of any move.
			if (col2 < kMaxCol)
				fixupFormulas(row1, col2 + 1, row2, kMaxCol, 0, col1 - col2 - 1, effect);
			break;
		case eShiftColumns:
			releaseFormulaCells(0, col1, kMaxRow, col2);
			shiftCellsLeft(0, getRow2(), col1, col2 - col1 + 1);
			if (col2 < kMaxCol)
				fixupFormulas(0, col2 + 1, kMaxRow, kMaxCol, 0, col1 - col2 - 1, effect);
			break;
		case eShiftVertical:
			releaseFormulaCells(row1, col1, row2, col2);
			shiftCellsUp(row1, col1, col2, row2 - row1 + 1);
			if (row2 < kMaxRow)
				fixupFormulas(row2 + 1, col1, kMaxRow, col2, row1 - row2 - 1, 0, effect);
			break;
		case eShiftRows:
			// The row list is cut only as far as the rows that exist; the formula cells of those
			// rows were released first.
			releaseFormulaCells(row1, 0, row2, kMaxCol);
			if (row1 <= getRow2())
				m_rows.delete(row1, Math.min(row2, getRow2()) - row1 + 1);
			if (row2 < kMaxRow)
				fixupFormulas(row2 + 1, 0, kMaxRow, kMaxCol, row1 - row2 - 1, 0, effect);
			break;
		default:
			throw new SheetOpException();
		}
		shiftConditionalFormats(effect, row1, col1, row2, col2, false);
		shiftSizes(effect, row1, col1, row2, col2, false);
		moveShapes(effect, row1, col1, row2, col2, false);
		moveLinks(links, effect, row1 - row2 - 1, col1 - col2 - 1);
		m_book.m_relatedBooks.invalidateRecalc();
	}

	/** Moves the row heights (column widths) with the rows (columns) an insert or delete moves. */
	private void shiftSizes(short effect, int row1, int col1, int row2, int col2, boolean insert)
	{
		if (effect == eShiftRows) {
			m_rowInfo.shift(false, row1, insert ? row2 - row1 + 1 : row1 - row2 - 1);
			shiftHiddenRows(row1, insert ? row2 - row1 + 1 : row1 - row2 - 1);
		}
		else if (effect == eShiftColumns)
			m_rowInfo.shift(true, col1, insert ? col2 - col1 + 1 : col1 - col2 - 1);
		else
			return;
		updateLayout(false, false, false);
	}

	/**
	 * Clears the range. clearType is a set of bits: {@link #eClearValues} empties the values,
	 * {@link #eClearFormats} gives the cells the default format; a cell left with neither goes.
	 */
	public void clearRange(int row1, int col1, int row2, int col2, short clearType) throws CellException
	{
		checkRange(row1, col1, row2, col2);
		int last = Math.min(row2, getRow2());
		for (int r = row1; r <= last; r++) {
			CellRow row = getRow(r);
			if (row == null)
				continue;
			int lastCol = Math.min(col2, row.getCell2());
			for (int c = col1; c <= lastCol; c++) {
				Cell cell = row.m_cells[c];
				if (cell == null)
					continue;
				if ((clearType & eClearValues) != 0 && cell instanceof app.formula2.FormulaCell) {
					m_book.getCalcEngine().release((app.formula2.FormulaCell)cell);
					Cell plain = new Cell(this, cell.m_format);
					row.m_cells[c] = plain;
					cell = plain;
					changed(cell);
				}
				if ((clearType & eClearValues) != 0 && cell.isValue()) {
					cell.clear();
					cell.m_nBits = 0;
					changed(cell);
				}
				if ((clearType & eClearFormats) != 0)
					cell.m_format = m_book.getDefaultFormat();
				// A cell is dropped when it has no value and its format is the book's default
				// format object. The comparison is by identity, so an equal but separate format
				// keeps the cell.
				if (!cell.isValue() && cell.m_format == m_book.getDefaultFormat())
					row.m_cells[c] = null;
			}
		}
		// Clearing formats also takes the range out of the conditional formats.
		if ((clearType & eClearFormats) != 0)
			setConditionalFormats(null, new CellRange2[] { new CellRange(row1, col1, row2, col2) });
	}

	/**
	 * Throws when an insert would push cells that hold something past the sheet's last row or
	 * column; the sheet is left unchanged then.
	 */
	private void checkShiftOff(int row1, int col1, int row2, int col2, short effect) throws CellException
	{
		int rows = row2 - row1 + 1;
		int cols = col2 - col1 + 1;
		switch (effect) {
		case eShiftHorizontal:
		case eShiftColumns:
			int r1 = effect == eShiftColumns ? 0 : row1;
			int r2 = effect == eShiftColumns ? getRow2() : Math.min(row2, getRow2());
			// Only the last cols columns can be pushed off the sheet, and only from col1 on.
			// Inserting 3 columns checks columns 16381..16383 for values; formats alone there do
			// not stop the insert.
			if (hasCells(r1, Math.max(col1, kMaxCol + 1 - cols), r2, kMaxCol))
				throw new CellErrors(CellErrors.eInsertShiftOffWorkbook);
			break;
		case eShiftVertical:
		case eShiftRows:
			int c1 = effect == eShiftRows ? 0 : col1;
			int c2 = effect == eShiftRows ? kMaxCol : col2;
			// The same check for rows: inserting 3 rows checks rows 1048573..1048575 in the
			// affected columns.
			if (hasCells(Math.max(row1, kMaxRow + 1 - rows), c1, kMaxRow, c2))
				throw new CellErrors(CellErrors.eInsertShiftOffWorkbook);
			break;
		default:
			break;
		}
	}

	/** Whether a cell in the range holds a value or a formula. */
	private boolean hasCells(int row1, int col1, int row2, int col2)
	{
		int last = Math.min(row2, getRow2());
		for (int r = row1; r <= last; r++) {
			CellRow row = getRow(r);
			if (row == null)
				continue;
			int lastCol = Math.min(col2, row.getCell2());
			for (int c = col1; c <= lastCol; c++) {
				Cell cell = row.m_cells[c];
				if (cell != null && cell.isValue())
					return true;
			}
		}
		return false;
	}

	private void shiftCellsRight(int row1, int row2, int col, int count)
	{
		int last = Math.min(row2, getRow2());
		for (int r = row1; r <= last; r++) {
			CellRow row = getRow(r);
			// A row whose cells all lie left of col has nothing to push right.
			if (row == null || col > row.getCell2())
				continue;
			row.insert(col, count);
			// only empty cells can have been pushed past the last column
			if (row.getSize() > kMaxCol + 1)
				row.setSize(kMaxCol + 1, false);
		}
		m_book.m_relatedBooks.invalidateRecalc();
	}

	private void shiftCellsLeft(int row1, int row2, int col, int count)
	{
		int last = Math.min(row2, getRow2());
		for (int r = row1; r <= last; r++) {
			CellRow row = getRow(r);
			// The count is cut to the cells the row has from col on, so a short row does not run
			// out of cells to delete.
			if (row == null || col > row.getCell2())
				continue;
			row.delete(col, Math.min(count, row.getSize() - col));
		}
	}

	private void shiftRowsDown(int row, int count)
	{
		// Rows past the last stored row have nothing to move down.
		if (row > getRow2())
			return;
		m_rows.insert(row, count);
		// Only rows pushed past the last row are trimmed, and checkShiftOff found no values in
		// them.
		if (m_rows.getSize() > kMaxRow + 1)
			m_rows.setSize(kMaxRow + 1, false);
		m_book.m_relatedBooks.invalidateRecalc();
	}

	/** Moves the cells of columns col1..col2 from row on down by count rows. */
	private void shiftCellsDown(int row, int col1, int col2, int count)
	{
		int last = getRow2();
		// Rows are moved from the bottom up so that no row is written over before its own cells
		// have moved. The start is capped at kMaxRow - count so that no destination passes the
		// last row.
		for (int r = Math.min(last, kMaxRow - count); r >= row; r--)
			moveCells(r, r + count, col1, col2);
		// The rows the shift leaves behind are emptied in the columns. With row 5 and count 2,
		// rows 5 and 6 are emptied. Rows past the old last row had no cells to empty.
		for (int r = row; r < row + count && r <= last; r++)
			moveCells(-1, r, col1, col2);
		m_book.m_relatedBooks.invalidateRecalc();
	}

	/** Moves the cells of columns col1..col2 below row + count up by count rows. */
	private void shiftCellsUp(int row, int col1, int col2, int count)
	{
		int last = getRow2();
		// Rows are moved top-down. A row whose source lies past the old last row is emptied with
		// -1. The cells overwritten in row..row + count - 1 had their formula cells released by
		// deleteRange first.
		for (int r = row; r <= last; r++)
			moveCells(r + count <= last ? r + count : -1, r, col1, col2);
	}

	/**
	 * Moves the cells of columns col1..col2 of row src (none when src is -1) into row dst,
	 * replacing what is there.
	 */
	private void moveCells(int src, int dst, int col1, int col2)
	{
		CellRow srcRow = src >= 0 ? getRow(src) : null;
		CellRow dstRow = getRow(dst);
		// No destination row and nothing from col1 on in the source: there is neither anything to
		// move nor anything to clear. A row is not made just to clear it.
		if (dstRow == null && (srcRow == null || srcRow.getCell2() < col1))
			return;
		for (int c = col1; c <= col2; c++) {
			Cell cell = srcRow != null ? srcRow.getCell(c) : null;
			if (cell != null) {
				srcRow.setCell(c, null);
				if (dstRow == null)
					dstRow = initRow(dst);
				dstRow.ensureSize(c);
				dstRow.setCell(c, cell);
			}
			else if (dstRow != null && c <= dstRow.getCell2()) {
				dstRow.setCell(c, null);
			}
		}
	}

	/**
	 * The sheet whose drawing the client shows: the sheet of the view whose shape model it is
	 * (SheetShapeModel.getDrawing gives a sheet's drawing such a client); null for another client.
	 */
	public static Sheet fromDrawingClient(app.drawing.shapes.ShapeModel client)
	{
		return client instanceof SheetShapeModel ? ((SheetShapeModel)client).getSheetView().getSheet() : null;
	}
}
