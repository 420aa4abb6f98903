package R;

import app.clipboard.model.DataPointLabelInfo;
import app.clipboard.model.MouseTool;
import app.clipboard.model.TabModel;
import app.clipboard.model.ViewAdapter;
import app.clipboard.model.ViewModel;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;
import app.codec.TextBuffer;
import app.geometry.Palette;
import app.ui.ScrollableTextArea;
import app.ui.Scrollbar;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * The window on a book: one sheet at a time in up to four panes (each a {@link Painter}), the
 * sheet tabs to change sheets with, the scroll bars and the splitters. For each sheet it keeps a
 * {@link SheetViewInfo} with the selection and the scroll positions; the settings of the window
 * itself are in a {@link BookViewInfo}. Its controller is an {@link ObjectController}.
 */
public class SheetView extends DataPointLabelInfo
{
	/** Pixels per inch the view is laid out and drawn at. */
	public static final int RESOLUTION = 96;
	/** Height of the cell and header font, in twips: 10 points. */
	public static final int FONT_HEIGHT = 200;

	private int m_nSheet;
	/**
	 * Keyed by the sheet object itself, so two sheets that compare as equal still keep their own
	 * settings.
	 */
	private final IdentityHashMap m_sheetInfos = new IdentityHashMap();
	private final BookViewInfo m_bookViewInfo = new BookViewInfo();
	/** The sheets grouped with the active one by selecting their tabs. */
	private final ArrayList m_selectedSheets = new ArrayList();
	private SheetShapeModel m_shapeModel;
	/** The hyperlink under the mouse that isHyperlink found last, or null. */
	private hyperlink.Hyperlink m_hyperlink;
	private final Painter[] m_painters = { new Painter(this, 0), new Painter(this, 1), new Painter(this, 2), new Painter(this, 3) };
	private final boolean[] m_paneShown = new boolean[4];
	private CellEditor m_editInfo;
	private final Tabs m_tabs = new Tabs();
	private int m_nRowHeaderWidth;
	private int m_nColHeaderHeight;
	/**
	 * 0 until first measured.
	 */
	private int m_nDigitWidth;
	/** The sheet's layout change count (Sheet.getLayoutChangeCount) the panes were laid out at. */
	private int m_nLayoutChangeCount;

	/**
	 * A view on the book, showing its first sheet; the adapter is the platform side (null for
	 * one with no window).
	 */
	public SheetView(DataPointInfo book, ViewAdapter adapter)
	{
		super(book, adapter);
		needsLayout = true;
		// Any change to the window settings lays the view out again and repaints it.
		m_bookViewInfo.setListener(new Runnable() {
			public void run()
			{
				invalidateLayout();
				invalidate();
			}
		});
	}

	public DataPointInfo getBook()
	{
		return (DataPointInfo)getModel();
	}

	/** The book's formula engine. */
	public app.formula2.FixupContext getCalcEngine()
	{
		return getBook().getCalcEngine();
	}

	/** The sheet shown. */
	public Sheet getSheet()
	{
		DataPointInfo book = getBook();
		if (book.getSheetCount() == 0)
			return null;
		// The index is held to the last sheet after sheets were removed.
		if (m_nSheet >= book.getSheetCount())
			m_nSheet = book.getSheetCount() - 1;
		return book.getSheetImpl(m_nSheet);
	}

	public int getActiveSheet()
	{
		Sheet sheet = getSheet();
		// -1 when the book has no sheets.
		return sheet != null ? m_nSheet : -1;
	}

	/** Shows the sheet at index, ending an edit first. */
	public void setActiveSheet(int index)
	{
		if (index < 0 || index >= getBook().getSheetCount() || index == m_nSheet)
			return;
		// An entry that cannot be ended (endEdit returns false) keeps the current sheet.
		if (controller instanceof ObjectController && !((ObjectController)controller).endEdit(true, false))
			return;
		m_nSheet = index;
		// Changing the sheet ends any group of selected tabs.
		m_selectedSheets.clear();
		ensureVisibleTab(index);
		sheetChanged();
	}

	/** Shows the sheet (after the sheets were moved, added or copied). */
	void showSheet(Sheet sheet)
	{
		int index = getBook().indexOfSheet(sheet);
		if (index >= 0 && index != m_nSheet)
			setActiveSheet(index);
		else {
			// The index is the same or the sheet was not found: the sheets may have moved, so the
			// tabs and panes are refreshed anyway.
			m_selectedSheets.clear();
			ensureVisibleTab(getActiveSheet());
			sheetChanged();
		}
	}

	/** Lays out, repaints and updates the scroll bars and the formula bar after a change of sheet. */
	void sheetChanged()
	{
		invalidateLayout();
		invalidateScrollbars();
		invalidate();
		selectionChanged();
	}

	/** The view settings of the sheet shown, made when first asked for. */
	public SheetViewInfo getSheetViewInfo()
	{
		return getSheetViewInfo(getSheet());
	}

	public SheetViewInfo getSheetViewInfo(Sheet sheet)
	{
		// The first request for a sheet makes its settings, so this never returns null.
		SheetViewInfo info = (SheetViewInfo)m_sheetInfos.get(sheet);
		if (info == null) {
			info = new SheetViewInfo(sheet);
			m_sheetInfos.put(sheet, info);
		}
		return info;
	}

	public BookViewInfo getBookViewInfo()
	{
		return m_bookViewInfo;
	}

	/** The selection on the sheet shown. */
	public Selection2 getSelection()
	{
		Sheet sheet = getSheet();
		return sheet != null ? getSheetViewInfo(sheet).getSelection() : null;
	}

	public int getActiveRow()
	{
		Selection2 selection = getSelection();
		return selection != null ? selection.getActiveRow() : 0;
	}

	public int getActiveCol()
	{
		Selection2 selection = getSelection();
		return selection != null ? selection.getActiveCol() : 0;
	}

	/** What the view's text areas belong to. */
	class EditModel extends ClientViewImpl
	{
	}

	private EditModel m_editModel;

	public ViewModel getEditModel()
	{
		if (m_editModel == null)
			m_editModel = new EditModel();
		return m_editModel;
	}

	/** The listener of a drop-down box shown in the view: it opens the box's list and tells the controller of a choice. */
	public ComboListener getComboBoxListener(VmlShape.View box)
	{
		// Drop-downs of an autofilter are handled by the filter.
		if (box.m_comboBox.isUsedByFilter() && box.m_comboBox.m_sheet.getAutoFilter() != null)
			return box.m_comboBox.m_sheet.getAutoFilter().getComboBoxListener(box);
		return new ComboBoxHandler(box);
	}

	/** Before a popup opens over the view (a drop-down's list): an edit of a cell in progress is entered. */
	public void prepareForPopup()
	{
		ObjectController c = (ObjectController)getController();
		if (c != null && c.isEditing())
			c.endEdit(true, false);
	}

	/**
	 * A text area to edit a cell's entry in, to be placed over the cell: made by the view's
	 * adapter when it is a ViewFactory (a window's ClientAdapter), else on the adapter itself.
	 */
	public ScrollableTextArea createInCellTextArea()
	{
		if (getAdapter() instanceof ViewFactory)
			return ((ViewFactory)getAdapter()).createInCellTextArea(this, getEditModel(), 0, false);
		return new ScrollableTextArea(getAdapter(), getEditModel(), 0);
	}

	/** The edit in progress, or null. */
	public CellEditor getEditInfo()
	{
		return m_editInfo;
	}

	void setEditInfo(CellEditor editInfo)
	{
		m_editInfo = editInfo;
	}

	/**
	 * The selected areas as a range on the sheet: put into range, or into a new one when range is
	 * null.
	 */
	public ValidationHook getSelectedRange(ValidationHook range)
	{
		Sheet sheet = getSheet();
		if (range == null)
			range = new ValidationHook(sheet);
		else {
			// A range passed in is emptied and moved to the sheet shown before the areas are
			// added.
			range.clear();
			range.m_sheet = sheet;
		}
		Selection2 selection = getSelection();
		if (selection != null) {
			for (int i = 0; i < selection.getAreaCount(); i++)
				range.add(selection.getAreaConst(i));
		}
		return range;
	}

	/** What an undo puts back besides the book: the sheet shown and, for each sheet, its view settings. */
	static class ViewState
	{
		int m_nSheet;
		Sheet[] m_sheets;
		SheetViewInfo[] m_infos;
	}

	/**
	 * Takes the state an undo puts back; copyInfo is the book's copy info, under which a sheet is
	 * the same object before and after the book is restored.
	 */
	public Object saveViewState(CloneContext copyInfo)
	{
		ViewState state = new ViewState();
		state.m_nSheet = m_nSheet;
		DataPointInfo book = getBook();
		int n = book.getSheetCount();
		state.m_sheets = new Sheet[n];
		state.m_infos = new SheetViewInfo[n];
		for (int i = 0; i < n; i++) {
			Sheet sheet = book.getSheetImpl(i);
			state.m_sheets[i] = sheet;
			// Copies, so that later scrolling or selecting does not change the saved state.
			state.m_infos[i] = new SheetViewInfo(getSheetViewInfo(sheet));
		}
		return state;
	}

	/** Puts back a state from saveViewState. */
	public void restoreViewState(Object viewState, CloneContext copyInfo)
	{
		ViewState state = (ViewState)viewState;
		for (int i = 0; i < state.m_sheets.length; i++)
			getSheetViewInfo(state.m_sheets[i]).copy(state.m_infos[i]);
		// Held within 0 to sheets - 1; a book without sheets gives 0.
		m_nSheet = Math.max(0, Math.min(state.m_nSheet, getBook().getSheetCount() - 1));
		m_selectedSheets.clear();
		sheetChanged();
	}

	public Palette getPalette()
	{
		return getBook().getPalette();
	}

	// ------------------------------------------------------------------------------------------
	// Sizes

	/** The height of a row of the sheet shown, in pixels. */
	public int getRowHeight(int row)
	{
		Sheet sheet = getSheet();
		// With no sheet, the default height is used.
		return twipsToPixels(sheet != null ? sheet.getRowHeight(row) : RowInfo.DEFAULT_ROW_HEIGHT);
	}

	/** The width of a column of the sheet shown, in pixels. */
	public int getColWidth(int col)
	{
		Sheet sheet = getSheet();
		return twipsToPixels(sheet != null ? sheet.getColWidth(col) : RowInfo.DEFAULT_COL_WIDTH);
	}

	// ------------------------------------------------------------------------------------------
	// Hyperlinks

	/**
	 * Whether the point is over a cell of one of the sheet's hyperlinks; the link found is the one
	 * that followHyperlink follows and whose tooltip shows.
	 */
	public boolean isHyperlink(int x, int y)
	{
		// Cleared first, so a miss never leaves the last link to be followed or shown.
		m_hyperlink = null;
		Sheet sheet = getSheet();
		int pane = getPane(x, y);
		if (sheet == null || pane < 0 || sheet.getHyperlinkCount() == 0)
			return false;
		CellPosition cell = new CellPosition();
		if (!getPainter(pane, 127).findCell(x, y, cell, false, false) || cell.getRow() < 0 || cell.getCol() < 0)
			return false;
		hyperlink.HyperlinkSet links = hyperlink.HyperlinkSet.getHyperlinks(sheet, cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol());
		if (links != null)
			m_hyperlink = links.getHyperlink(0);
		return m_hyperlink != null;
	}

	/** The tooltip of the link isHyperlink found: its own tip, or where it leads. */
	public String getHyperlinkToolTipText()
	{
		return m_hyperlink != null ? m_hyperlink.getToolTipText() : null;
	}

	/**
	 * Follows the link isHyperlink found. A link into the book selects its cells, name or sheet; a
	 * URL, or a file, resolved by getQualifiedLink against the book's hyperlink base, goes to the
	 * desktop's browser, or to the program that opens the file, where the desktop supports that.
	 */
	public void followHyperlink()
	{
		hyperlink.Hyperlink link = m_hyperlink;
		if (link == null)
			return;
		int type = link.getQualifiedType();
		// Type 0 is a place in the book, 1 a URL and 2 or more a file.
		if (type == 0) {
			goTo(link.getLinkString());
			return;
		}
		String target = link.getQualifiedLink();
		try {
			if (!java.awt.Desktop.isDesktopSupported())
				return;
			java.awt.Desktop desktop = java.awt.Desktop.getDesktop();
			if (type == 1 && desktop.isSupported(java.awt.Desktop.Action.BROWSE))
				desktop.browse(new java.net.URI(target));
			else if (type >= 2 && desktop.isSupported(java.awt.Desktop.Action.OPEN))
				desktop.open(new java.io.File(hyperlink.Hyperlink.getFileName(target)));
		}
		catch (Exception e) {
			// A bad URI or a failed open shows as a message box and does not throw.
			getAdapter().messageBox(e.toString(), getGroup().getApplicationName(), (short)0);
		}
	}

	/**
	 * Selects the place a link into the book names: "Sheet2!B3:C4", "'My sheet'!A1", a range of the
	 * sheet shown, a defined name, or a sheet (a leading '#' is skipped). Returns false for text
	 * that names none of these.
	 */
	public boolean goTo(String place)
	{
		DataPointInfo book = getBook();
		if (place.startsWith("#"))
			place = place.substring(1);
		int sheetIndex = getActiveSheet();
		String ref = place;
		// The last '!' separates the sheet part from the reference.
		int bang = place.lastIndexOf('!');
		if (bang >= 0) {
			String name = place.substring(0, bang);
			if (name.length() > 1 && name.startsWith("'") && name.endsWith("'"))
				name = name.substring(1, name.length() - 1).replace("''", "'");
			sheetIndex = book.findSheet(name);
			ref = place.substring(bang + 1);
		}
		else if (book.findSheet(place) >= 0) {
			setActiveSheet(book.findSheet(place));
			return true;
		}
		else {
			DefinedName dn = book.findDefinedName(place, getSheet());
			// Follows the name's formula text, but stops when the text is the name itself, so such
			// a name does not recurse.
			if (dn != null && dn.getFormula() != null && !place.equals(ref = dn.getFormula(book, 0, 0, getGroup().getBasicLocaleInfo())))
				return goTo(ref);
		}
		if (sheetIndex < 0)
			return false;
		CellRange range = new CellRange();
		app.codec.IntField scanner = getGroup().getStringParser(ref);
		// The whole text must parse as an area; trailing text rejects it.
		boolean found = new AreaRefParser().cvtArea(scanner, range, true) && scanner.atEnd();
		getGroup().release(scanner);
		if (!found)
			return false;
		if (sheetIndex != getActiveSheet())
			setActiveSheet(sheetIndex);
		// Selects the range with the active cell at its top left.
		getSelection().setSelection(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(),
				range.getRow1(), range.getCol1(), range.getRow1(), range.getCol1());
		makeCellVisible(range.getRow1(), range.getCol1());
		selectionChanged();
		return true;
	}

	/** The shapes of the sheet shown: their pixel places and their painting. */
	public SheetShapeModel getShapeModel()
	{
		if (m_shapeModel == null)
			m_shapeModel = new SheetShapeModel(this);
		return m_shapeModel;
	}

	/** The sheet view that shows the drawing of the client view (a sheet view's shape model). */
	public static SheetView fromClientView(app.drawing.shapes.DrawingClientView clientView)
	{
		return ((SheetShapeModel)clientView).m_view;
	}

	public static int twipsToPixels(int twips)
	{
		// Rounds to the nearest pixel at 1440 twips an inch: 200 twips (10 points) gives (19200 +
		// 720) / 1440 = 13 pixels, where 13.33 is exact. twips * 96 overflows an int above about
		// 22 million twips.
		return (twips * RESOLUTION + 720) / 1440;
	}

	/** The width of a digit in the header font. */
	private int getDigitWidth()
	{
		if (m_nDigitWidth == 0) {
			// The header font at 13 pixels; Math.max keeps the size at least 1.
			int size = Math.max(1, twipsToPixels(FONT_HEIGHT));
			Font font = new Font(app.geometry.Font2.DEFAULT_NAME, Font.PLAIN, size);
			double w = font.getStringBounds("0123456789", new FontRenderContext(null, false, false)).getWidth();
			// Averages over the ten digits and rounds up; kept at least 1, so 0 still means "not
			// measured".
			m_nDigitWidth = Math.max(1, (int)Math.ceil(w / 10));
		}
		return m_nDigitWidth;
	}

	// ------------------------------------------------------------------------------------------
	// Panes

	/** Lays the view out now; the panes' painters call this when they are asked for before a layout. */
	public void layoutView()
	{
		// Cleared before the layout, so a getPainter call during it does not start another one.
		needsLayout = false;
		super.layoutView();
	}

	/**
	 * The painter of a pane, laid out; flags say what the caller uses of it and are all served.
	 */
	public Painter getPainter(int pane, int flags)
	{
		if (!isLayoutValid())
			layoutView();
		return m_painters[pane];
	}

	/** The pane at the point (headers included), or -1. */
	public int getPane(int x, int y)
	{
		if (!isLayoutValid())
			layoutView();
		for (int p = 0; p < 4; p++) {
			ImageObserver r = m_painters[p].m_paneRect;
			if (m_paneShown[p] && x >= r.left && x < r.right && y >= r.top && y < r.bottom)
				return p;
		}
		return -1;
	}

	public int getActivePane()
	{
		int pane = getSheetViewInfo().getActivePane();
		// The stored pane may no longer show once a split is taken away, so pane 0 stands in.
		return m_paneShown[pane] ? pane : 0;
	}

	public void setActivePane(int pane)
	{
		if (pane >= 0 && pane < 4 && m_paneShown[pane])
			getSheetViewInfo().setActivePane(pane);
	}

	/** The pane the scroll bars move: the bottom right one of those shown. */
	private int getScrollPane()
	{
		// Uses the same bits as the panes: a split only across x gives pane 1, and a split both
		// ways gives 3.
		return (clientSplit.x != 0 ? 1 : 0) | (clientSplit.y != 0 ? 2 : 0);
	}

	protected void getSplit(IntPoint split)
	{
		Sheet sheet = getSheet();
		if (sheet == null) {
			split.set(0, 0);
			return;
		}
		SheetViewInfo info = getSheetViewInfo(sheet);
		// The stored split is relative to the client area, with 0 meaning none; it comes back in
		// view coordinates.
		split.set(info.getSplitX() != 0 ? clientArea.x + info.getSplitX() : 0,
			info.getSplitY() != 0 ? clientArea.y + info.getSplitY() : 0);
	}

	/** Whether the panes are laid out for the sheet's current row heights and column widths. */
	private boolean isLayoutValid()
	{
		Sheet sheet = getSheet();
		// Row heights and column widths that change bump the sheet's layout change count, which
		// makes the layout stale.
		return !needsLayout && (sheet == null || sheet.getLayoutChangeCount() == m_nLayoutChangeCount);
	}

	protected void layoutPanes()
	{
		Sheet sheet = getSheet();
		SheetViewInfo info = sheet != null ? getSheetViewInfo(sheet) : null;
		m_nLayoutChangeCount = sheet != null ? sheet.getLayoutChangeCount() : 0;
		int rowHeight = twipsToPixels(sheet != null ? sheet.m_rowInfo.getDefaultRowHeight() : RowInfo.DEFAULT_ROW_HEIGHT);
		m_nColHeaderHeight = rowHeight + 2;
		int topRow = info != null ? Math.max(info.getTopRow(0), info.getTopRow(2)) : 0;
		// Estimates the last row shown to size the row header; Math.max keeps a zero default
		// height from dividing by zero.
		int lastRow = topRow + clientArea.height / Math.max(1, rowHeight) + 1;
		// At least 3 digits. With the top row 0, 400 pixels and rows of 20, the last row is 21, so
		// "22" needs 2 digits and 3 are used.
		int digits = Math.max(3, Integer.toString(lastRow + 1).length());
		m_nRowHeaderWidth = digits * getDigitWidth() + 10;

		int right = clientArea.right();
		int bottom = clientArea.bottom();
		int splitX = clientSplit.x != 0 ? clientSplit.x : right;
		int splitY = clientSplit.y != 0 ? clientSplit.y : bottom;
		for (int p = 0; p < 4; p++) {
			boolean rightCol = (p & 1) != 0;
			boolean bottomRow = (p & 2) != 0;
			// Pane bit 1 is the right column and bit 2 the bottom row; the right and bottom panes
			// show only when there is a split that way.
			m_paneShown[p] = (!rightCol || clientSplit.x != 0) && (!bottomRow || clientSplit.y != 0);
			if (!m_paneShown[p]) {
				// A hidden pane is laid out empty so that no stale rectangle of it stays behind
				// for hit tests.
				m_painters[p].layout(0, 0, 0, 0, false, false, 0, 0, 0, 0);
				continue;
			}
			int left = rightCol ? splitX + SPLITTER_SIZE : clientArea.x;
			int top = bottomRow ? splitY + SPLITTER_SIZE : clientArea.y;
			int paneRight = rightCol ? right : splitX;
			int paneBottom = bottomRow ? bottom : splitY;
			// The two flags are true for the left column and the top row of panes, the ones at the
			// window's outer edges.
			m_painters[p].layout(left, top, paneRight, paneBottom, !rightCol, !bottomRow,
				m_nRowHeaderWidth, m_nColHeaderHeight,
				info != null ? info.getTopRow(p) : 0, info != null ? info.getLeftCol(p) : 0);
		}
	}

	/**
	 * Computes the formulas again first when something changed, so the panes show current values,
	 * and lays the panes out for the current row heights and column widths.
	 */
	protected void paintPanes(DrawingContext dc, int x, int y, int width, int height)
	{
		// The formulas are computed first, so values and the row heights that follow them are
		// current before the layout.
		checkRecalc();
		// a row without a height of its own follows the fonts of its cells, which may have changed
		if (isLayoutValid())
			layoutPanes();
		else {
			layoutView();
			// A full layout can change the rows and columns shown, so the scroll bars must follow.
			invalidateScrollbars();
		}
		for (int p = 0; p < 4; p++) {
			if (m_paneShown[p])
				m_painters[p].paint(dc);
		}
	}

	/** Computes the book's formulas again when something changed since the last recalculation. */
	public void checkRecalc()
	{
		DataPointInfo book = getBook();
		try {
			getCalcEngine().checkRecalc(book, false, false);
		}
		catch (InterruptedException e) {
			// Puts the interrupt flag back so that callers further up still see it.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The pixels of the cells from row1, col1 to row2, col2 in the pane, cut to the rows and
	 * columns the pane lays out; an empty range (row2 before row1, or col2 before col1) gives the
	 * line between its neighbours. False when nothing of it shows.
	 */
	public boolean rangeToPixels(int pane, int row1, int col1, int row2, int col2, ImageObserver rect)
	{
		Painter painter = getPainter(pane, 127);
		rect.set(linePos(painter.m_colList, col1), linePos(painter.m_rowList, row1),
			linePos(painter.m_colList, col2 + 1), linePos(painter.m_rowList, row2 + 1));
		// The + 1 on each side keeps an empty range on the pane's edge line visible.
		return row2 + 1 >= painter.m_rowList.first && row1 <= painter.m_rowList.last + 1
			&& col2 + 1 >= painter.m_colList.first && col1 <= painter.m_colList.last + 1;
	}

	/** Where the row or column starts in the pane's list, held to the rows or columns laid out. */
	private static int linePos(Painter.LineList list, int rc)
	{
		return rc <= list.first ? list.m_start : rc > list.last ? list.m_end : list.getStart(rc);
	}

	/** Inverts the frame of the range in the pane (a drop's feedback; inverting it again takes it off). */
	public void invertDropRange(int pane, CellRange range)
	{
		DrawingContext dc = getDC();
		// without a drawing context (no window) there is nothing to show
		if (dc == null)
			return;
		invertDropRange(pane, dc, range);
		release(dc);
	}

	/**
	 * Inverts the frame of the range in the pane on dc, 2 pixels wide; an empty range shows as a
	 * bar 4 pixels wide across the line between its neighbours.
	 */
	public void invertDropRange(int pane, DrawingContext dc, CellRange range)
	{
		ImageObserver r = new ImageObserver();
		// A range whose two rows are both negative shows nothing; && binds before ||, so this is
		// one of three ways out.
		if (pane < 0 || range.getRow1() < 0 && range.getRow2() < 0 || !rangeToPixels(pane, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), r))
			return;
		dc.setFill(4);
		dc.setNullPen();
		int w = r.right - r.left, h = r.bottom - r.top;
		if (w <= 0 || h <= 0) {
			// An empty range's zero width or height becomes a bar 4 pixels wide, 2 pixels to each
			// side of the line.
			dc.patInvert(r.left - 2, r.top - 2, Math.max(w, 0) + 4, Math.max(h, 0) + 4);
			return;
		}
		// Top and bottom run the full width and the sides leave 2 pixels at each end, so no corner
		// is inverted twice and cancelled.
		dc.patInvert(r.left, r.top, w, 2);
		dc.patInvert(r.left, r.bottom - 2, w, 2);
		dc.patInvert(r.left, r.top + 2, 2, h - 4);
		dc.patInvert(r.right - 2, r.top + 2, 2, h - 4);
	}

	/** The cell's rectangle in the pane; false when the pane does not show it. */
	public boolean getCellRect(int pane, int row, int col, ImageObserver rect)
	{
		return getPainter(pane, 127).getCellRect(row, col, rect);
	}

	// ------------------------------------------------------------------------------------------
	// Scrolling

	/** Scrolls the pane's row of panes to show row first. */
	public void setTopRow(int pane, int row)
	{
		SheetViewInfo info = getSheetViewInfo();
		int old = info.getTopRow(pane);
		info.setTopRow(pane, row);
		// Only a real change repaints: the new value is read back, because the setter may change
		// or refuse it.
		if (info.getTopRow(pane) != old)
			scrolled();
	}

	/** Scrolls the pane's column of panes to show col first. */
	public void setLeftCol(int pane, int col)
	{
		SheetViewInfo info = getSheetViewInfo();
		int old = info.getLeftCol(pane);
		info.setLeftCol(pane, col);
		if (info.getLeftCol(pane) != old)
			scrolled();
	}

	private void scrolled()
	{
		invalidateLayout();
		invalidateScrollbars();
		invalidate();
		// The in-cell text area has to move with the cells.
		if (controller instanceof ObjectController)
			((ObjectController)controller).invalidateEdit();
	}

	/** Scrolls the active pane so the cell shows whole, where the pane is large enough. */
	public void makeCellVisible(int row, int col)
	{
		int pane = getActivePane();
		Painter painter = getPainter(pane, 127);
		SheetViewInfo info = getSheetViewInfo();
		Painter.LineList rows = painter.m_rowList;
		if (row < rows.first)
			setTopRow(pane, row);
		else if (row > rows.getLastFull()) {
			// Walks up from the row, adding the rows above while they still fit. For a pane 100
			// pixels high with rows of 20, row 10 leaves 80, which takes rows 9 to 6, so row 6
			// goes on top. A row taller than the pane stays on top itself.
			int top = row;
			int space = painter.m_rect.getHeight() - getRowHeight(row);
			while (top > 0 && space - getRowHeight(top - 1) >= 0) {
				space -= getRowHeight(top - 1);
				top--;
			}
			// Never above the current top row, so this only ever scrolls down.
			setTopRow(pane, Math.max(top, info.getTopRow(pane)));
		}
		// setTopRow lays the view out again, so the columns must come from the painter fetched
		// after it.
		painter = getPainter(pane, 127);
		Painter.LineList cols = painter.m_colList;
		if (col < cols.first)
			setLeftCol(pane, col);
		else if (col > cols.getLastFull()) {
			int left = col;
			int space = painter.m_rect.getWidth() - getColWidth(col);
			while (left > 0 && space - getColWidth(left - 1) >= 0) {
				space -= getColWidth(left - 1);
				left--;
			}
			setLeftCol(pane, Math.max(left, info.getLeftCol(pane)));
		}
	}

	/** While the mouse drags past the edge of the active pane's cells, scrolls it that way by one. */
	public void checkScroll(MouseTool tool, int x, int y)
	{
		int pane = getActivePane();
		Painter painter = getPainter(pane, 127);
		ImageObserver cells = painter.m_rect;
		if (x >= cells.right && painter.m_colList.last < Sheet.kMaxCol)
			setLeftCol(pane, painter.m_colList.first + 1);
		else if (x < cells.left && painter.m_colList.first > 0 && (pane & 1) == 0)
			setLeftCol(pane, painter.m_colList.first - 1);
		if (y >= cells.bottom && painter.m_rowList.last < Sheet.kMaxRow)
			setTopRow(pane, painter.m_rowList.first + 1);
		else if (y < cells.top && painter.m_rowList.first > 0 && (pane & 2) == 0)
			setTopRow(pane, painter.m_rowList.first - 1);
	}

	/** Scrolls the active pane by rows (down for a positive count). */
	public void scrollRows(int count)
	{
		int pane = getActivePane();
		setTopRow(pane, getSheetViewInfo().getTopRow(pane) + count);
	}

	protected void updateScrollbar(Scrollbar scrollbar, boolean vertical)
	{
		Sheet sheet = getSheet();
		if (sheet == null) {
			scrollbar.setValues(0, 1, 0, 1);
			return;
		}
		Painter painter = getPainter(getScrollPane(), 127);
		Painter.LineList list = vertical ? painter.m_rowList : painter.m_colList;
		int first = list.first;
		int shown = Math.max(1, list.getLastFull() - first + 1);
		int used = (vertical ? sheet.getRow2() : sheet.getCol2()) + 1;
		// Leaves one page of rows or columns beyond the used area or the view, whichever ends
		// later. With 100 rows used, the view at row 0 and 30 rows shown, the range is 0 to 130
		// and the thumb is 30.
		int max = Math.max(used, first + shown) + shown;
		// Held to the sheet's last row or column + 1, so the bar cannot scroll past the sheet.
		max = Math.min(max, (vertical ? Sheet.kMaxRow : Sheet.kMaxCol) + 1);
		scrollbar.setValues(first, Math.min(shown, max - first), 0, max);
	}

	protected void scrollTo(boolean vertical, int value)
	{
		if (getSheet() == null)
			return;
		int pane = getScrollPane();
		if (vertical)
			setTopRow(pane, value);
		else
			setLeftCol(pane, value);
	}

	// ------------------------------------------------------------------------------------------
	// Splitting

	public void snapToGrid(IntPoint point)
	{
		Painter painter = getPainter(0, 127);
		if (point.x > painter.m_rect.left && point.x < painter.m_rect.right) {
			painter.m_colList.calcRCFromLPos(point.x, (short)63);
			int col = painter.m_colList.getRCFromLPosRC();
			if (painter.m_colList.isShown(col))
				point.x = painter.m_colList.getRCFromLPosOffset() < 32 ? painter.m_colList.getStart(col) : painter.m_colList.getEnd(col);
		}
		if (point.y > painter.m_rect.top && point.y < painter.m_rect.bottom) {
			painter.m_rowList.calcRCFromLPos(point.y, (short)63);
			int row = painter.m_rowList.getRCFromLPosRC();
			if (painter.m_rowList.isShown(row))
				point.y = painter.m_rowList.getRCFromLPosOffset() < 32 ? painter.m_rowList.getStart(row) : painter.m_rowList.getEnd(row);
		}
	}

	/** Splits at the top left of the active cell when it shows inside the pane, else in the middle. */
	protected void getAutoSplit(IntPoint split)
	{
		Painter painter = getPainter(getActivePane(), 127);
		int row = getActiveRow();
		int col = getActiveCol();
		int midX = clientArea.x + clientArea.width / 2;
		int midY = clientArea.y + clientArea.height / 2;
		// Only a column after the first one shown splits there; splitting at the pane's left edge
		// would leave an empty left pane.
		split.x = painter.m_colList.isShown(col) && col > painter.m_colList.first ? painter.m_colList.getStart(col) : midX;
		split.y = painter.m_rowList.isShown(row) && row > painter.m_rowList.first ? painter.m_rowList.getStart(row) : midY;
	}

	/**
	 * Splits the panes at x, y (view coordinates, 0 for no split). The new right and bottom panes
	 * go on from where the ones before them end, so the cells stay where they were.
	 */
	void setClientSplit(int x, int y)
	{
		Sheet sheet = getSheet();
		if (sheet == null)
			return;
		SheetViewInfo info = getSheetViewInfo(sheet);
		Painter painter = getPainter(0, 127);
		int splitX = x > clientArea.x ? x - clientArea.x : 0;
		int splitY = y > clientArea.y ? y - clientArea.y : 0;
		// A new split starts the right pane at the column under the splitter, never left of pane
		// 0's, so the cells keep their places.
		if (splitX != 0 && info.getSplitX() == 0) {
			painter.m_colList.calcRCFromLPos(x + SPLITTER_SIZE, (short)63);
			info.setLeftCol(1, Math.max(painter.m_colList.getRCFromLPosRC(), info.getLeftCol(0)));
		}
		if (splitY != 0 && info.getSplitY() == 0) {
			painter.m_rowList.calcRCFromLPos(y + SPLITTER_SIZE, (short)63);
			info.setTopRow(2, Math.max(painter.m_rowList.getRCFromLPosRC(), info.getTopRow(0)));
		}
		// When the split goes while the right pane is active, the left pane takes its scroll
		// position, so the view stays where the user was.
		if (splitX == 0 && info.getSplitX() != 0 && (info.getActivePane() & 1) != 0)
			info.setLeftCol(0, info.getLeftCol(1));
		if (splitY == 0 && info.getSplitY() != 0 && (info.getActivePane() & 2) != 0)
			info.setTopRow(0, info.getTopRow(2));
		info.setSplit(splitX, splitY);
		int pane = info.getActivePane();
		// The active pane loses the bits of a split that is gone.
		if (splitX == 0)
			pane &= ~1;
		if (splitY == 0)
			pane &= ~2;
		info.setActivePane(pane);
		scrolled();
	}

	// ------------------------------------------------------------------------------------------
	// Selection

	/** Repaints the selection and tells the controller, after the selection changed. */
	public void selectionChanged()
	{
		invalidate();
		if (controller instanceof ObjectController)
			((ObjectController)controller).selectionChanged();
	}

	// ------------------------------------------------------------------------------------------
	// Tabs

	public TabModel getTabModel()
	{
		return m_tabs;
	}

	/** The sheets whose tabs are selected, the active one among them, in book order. */
	public int[] getSelectedSheets()
	{
		DataPointInfo book = getBook();
		int n = 0;
		int[] sheets = new int[book.getSheetCount()];
		for (int i = 0; i < sheets.length; i++) {
			// The active sheet's tab always counts as selected, so it is always in the result.
			if (m_tabs.isTabSelected(i))
				sheets[n++] = i;
		}
		int[] result = new int[n];
		System.arraycopy(sheets, 0, result, 0, n);
		return result;
	}

	/** The sheet tabs: one tab for each sheet of the book, the shown sheet's tab current. */
	class Tabs implements TabModel
	{
		public int getTabCount()
		{
			return getBook().getSheetCount();
		}

		public String getTabTitle(int tab)
		{
			return getBook().getSheetName(tab);
		}

		public int getCurrentTab()
		{
			return getActiveSheet();
		}

		public void setCurrentTab(int tab)
		{
			setActiveSheet(tab);
		}

		public boolean isTabSelected(int tab)
		{
			Sheet sheet = getBook().getSheetImpl(tab);
			return sheet != null && (sheet == getSheet() || m_selectedSheets.contains(sheet));
		}

		public void setTabSelected(int tab, boolean selected)
		{
			Sheet sheet = getBook().getSheetImpl(tab);
			// The active sheet's tab cannot be deselected, and it is never in m_selectedSheets.
			if (sheet == null || sheet == getSheet())
				return;
			// A sheet is added only once.
			if (selected && !m_selectedSheets.contains(sheet))
				m_selectedSheets.add(sheet);
			else if (!selected)
				m_selectedSheets.remove(sheet);
			invalidate(tabBar);
		}

		public boolean isDraggableTabs()
		{
			return true;
		}

		public double getTabRatio()
		{
			return m_bookViewInfo.getTabRatio();
		}

		public void setTabRatio(double ratio)
		{
			m_bookViewInfo.setTabRatio(ratio);
		}

		public boolean isActiveSplitters()
		{
			return getSheet() != null;
		}

		public void setClientSplit(int x, int y)
		{
			SheetView.this.setClientSplit(x, y);
		}
	}
}
