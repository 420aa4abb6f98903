package R;

import app.clipboard.model.MouseTool;
import app.clipboard.model.TabToolSet;
import app.clipboard.model.ViewAdapter;
import app.codec.TextBuffer;
import app.geometry.ImageObserver;
import app.ui.EditBarTextArea;
import app.ui.MfTextArea;
import app.ui.ScrollableTextArea;
import app.ui.UiComponent;

import com.mirafen.CellException;
import com.mirafen.ValidationFailedEvent;

import java.awt.event.KeyEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The controller of a {@link SheetView}: selects cells with the mouse and the keys, edits a
 * cell's entry in the cell or in the formula bar and enters it into the sheet, and handles the
 * sheet tabs (the tab tools of {@link TabToolSet}: change, move, copy, add and rename sheets).
 */
public class ObjectController extends TabToolSet
{
	/** The view controlled. */
	final SheetView sheet;
	private EditBarTextArea m_editBar;
	private EditInfo m_edit;
	final CellSelectTool m_selectTool = new CellSelectTool();
	private final hyperlink.HyperlinkTool m_hyperlinkTool = new hyperlink.HyperlinkTool(this);
	private final FillTool m_fillTool = new FillTool();
	private final TextBuffer m_text = new TextBuffer();
	/** Follows the text of an edit in the cell: the text area grows with it and the formula bar shows it. */
	private final DocumentListener m_editListener = new DocumentListener() {
		public void insertUpdate(DocumentEvent e)
		{
			editTextChanged();
		}

		public void removeUpdate(DocumentEvent e)
		{
			editTextChanged();
		}

		public void changedUpdate(DocumentEvent e)
		{
			editTextChanged();
		}
	};

	public ObjectController(SheetView view)
	{
		super(view);
		sheet = view;
		// The shapes overlay takes index 0, and the pivot layer at 1 lies under it.
		view.addOverlay(0, new app.drawing.shapes.DrawingView(view, this));
		// the pivot layer, under the shapes: the mouse tools on pivot tables
		view.addOverlay(1, new pivot.ToolContext(view, this));
	}

	public SheetView getSSView()
	{
		return sheet;
	}

	/** The sheet the view shows. */
	public Sheet getSheet()
	{
		return sheet.getSheet();
	}

	/**
	 * A control on the sheet was clicked or had an item chosen (a drop-down, a field button): the
	 * view is shown again (the cells that follow the control's linked cell with it), and the
	 * book's listener is told that the object's value changed.
	 */
	public void notifyObjClicked(com.mirafen.GRObject object)
	{
		sheet.invalidate();
		// With no sheet shown there is no book and so no listener to tell.
		BookListener listener = sheet.getSheet() != null ? sheet.getSheet().getBook().getBookListener() : null;
		if (listener != null)
			listener.objectValueChanged(object);
	}

	/**
	 * Order counts: the tab tools and overlays first, then hyperlinks. The fill handle comes
	 * before plain selection because its corner also lies over a cell the select tool would take.
	 */
	protected boolean selectTool(MouseTool[] match)
	{
		if (super.selectTool(match))
			return true;
		if (m_hyperlinkTool.hit()) {
			match[0] = m_hyperlinkTool;
			return true;
		}
		if (m_fillTool.hit()) {
			match[0] = m_fillTool;
			return true;
		}
		if (m_selectTool.hit()) {
			match[0] = m_selectTool;
			return true;
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// Formula bar

	/**
	 * Takes the formula bar's text area: it shows the active cell's entry, and the keys typed in
	 * it come to this controller through the view's adapter.
	 */
	public void registerEditBar(EditBarTextArea editBar)
	{
		// The old bar's listeners are removed first, so the keys of a bar no longer registered
		// stop reaching this controller.
		if (m_editBar != null)
			getAdapter().removeListeners(m_editBar);
		m_editBar = editBar;
		if (editBar != null) {
			getAdapter().addListeners(editBar);
			updateEditBar();
		}
	}

	/** Shows the active cell's entry and name in the formula bar, unless it is being edited there. */
	void updateEditBar()
	{
		if (m_editBar == null)
			return;
		// While the entry is edited in the formula bar, the bar keeps the edit's text and is not
		// overwritten. The bar's text is set only when no edit is in progress.
		if (m_edit == null || m_edit.m_bInCell) {
			Sheet s = sheet.getSheet();
			m_text.clear();
			if (s != null)
				getEntryText(s, sheet.getActiveRow(), sheet.getActiveCol(), m_text);
			if (m_edit == null)
				m_editBar.setText(m_text.toString());
		}
		m_editBar.update();
	}

	/**
	 * The cell's entry as it is edited: a formula as = and its text, anything else as the sheet
	 * gives its text, with the apostrophe of text entered with one.
	 */
	void getEntryText(Sheet s, int row, int col, TextBuffer text)
	{
		s.getCellText(row, col, true, text);
	}

	/** Called by the view after the selection changed. */
	void selectionChanged()
	{
		updateEditBar();
	}

	// ------------------------------------------------------------------------------------------
	// Editing

	/** The edit of a cell's entry in progress: where it is edited and which cell it goes to. */
	class EditInfo implements CellEditor
	{
		final Sheet m_sheet;
		final int m_nRow;
		final int m_nCol;
		/** In a text area over the cell, else in the formula bar. */
		final boolean m_bInCell;
		/** Started by typing over the cell: the arrow keys end the edit and move on. */
		final boolean m_bEnterMode;
		final ScrollableTextArea m_area;

		EditInfo(Sheet s, int row, int col, boolean inCell, boolean enterMode, ScrollableTextArea area)
		{
			m_sheet = s;
			m_nRow = row;
			m_nCol = col;
			m_bInCell = inCell;
			m_bEnterMode = enterMode;
			m_area = area;
		}

		public boolean usesFontFormat()
		{
			return false;
		}

		public MfTextArea getMFTextArea()
		{
			return m_bInCell ? m_area.getMFTextArea() : m_editBar.getMFTextArea();
		}

		public boolean isCellEdit()
		{
			return m_bInCell;
		}

		public void requestFocus()
		{
			getMFTextArea().requestFocus();
		}

		String getText()
		{
			return getMFTextArea().getText();
		}

		/** Whether the component is one the entry is edited in. */
		boolean isEditComponent(UiComponent component)
		{
			return component != null && (component == getMFTextArea() || component == m_area || component == m_editBar);
		}
	}

	public boolean isEditing()
	{
		return m_edit != null;
	}

	/** Whether the edit in progress is of a cell of an array formula. */
	public boolean isEditingMatrixSection()
	{
		if (m_edit == null)
			return false;
		Cell cell = m_edit.m_sheet.getCell(m_edit.m_nRow, m_edit.m_nCol);
		return cell != null && cell.isMatrix();
	}

	/**
	 * Starts editing the active cell's entry. With replace the entry starts as text (typed over
	 * the cell), else as the cell's entry; with inCell it is edited in a text area over the cell,
	 * else in the formula bar. enterMode makes the arrow keys end the edit and move on; with
	 * select 1 the text starts selected, else the caret goes to its end. Returns false when no
	 * edit can start (one is in progress, or there is no sheet).
	 */
	public boolean beginEdit(boolean replace, boolean inCell, boolean enterMode, int select, String text)
	{
		Sheet s = sheet.getSheet();
		if (m_edit != null || s == null)
			return false;
		// With no formula bar, the edit always happens in the cell.
		if (!inCell && m_editBar == null)
			inCell = true;
		int row = sheet.getActiveRow();
		int col = sheet.getActiveCol();
		String entry;
		// replace makes the given text the whole entry; otherwise the text is appended after the
		// cell's current entry.
		if (replace)
			entry = text != null ? text : "";
		else {
			getEntryText(s, row, col, m_text);
			entry = m_text.toString() + (text != null ? text : "");
		}
		// The cell is scrolled into view first, because invalidateEdit places the area from the
		// cell's rectangle and shrinks it to nothing when the cell has none.
		sheet.makeCellVisible(row, col);
		ScrollableTextArea area = null;
		if (inCell) {
			area = sheet.createInCellTextArea();
			sheet.add(area, true);
		}
		// m_edit must be set before getMFTextArea, which picks the area from m_bInCell.
		m_edit = new EditInfo(s, row, col, inCell, enterMode, area);
		sheet.setEditInfo(m_edit);
		MfTextArea textArea = m_edit.getMFTextArea();
		// The text is set before the document listener is added at the in-cell step, so this first
		// text does not call editTextChanged.
		textArea.setText(entry);
		if (select == 1)
			textArea.selectAll();
		else
			textArea.setCaretPosition(entry.length());
		if (inCell) {
			textArea.getDocument().addDocumentListener(m_editListener);
			invalidateEdit();
			m_edit.requestFocus();
		}
		// For an in-cell edit the bar mirrors the entry; a bar edit already shows it in its own
		// area.
		if (m_editBar != null && inCell)
			m_editBar.setText(entry);
		return true;
	}

	/** The text of an edit in the cell changed. */
	private void editTextChanged()
	{
		// The view's lock is held while the area is placed and the bar updated, and the finally
		// releases it even when they throw.
		sheet.getLock();
		try {
			if (m_edit != null && m_edit.m_bInCell) {
				invalidateEdit();
				if (m_editBar != null)
					m_editBar.setText(m_edit.getText());
			}
		}
		finally {
			sheet.releaseLock();
		}
	}

	/** Places the text area of an edit in the cell again, after the view was laid out or scrolled. */
	public void invalidateEdit()
	{
		if (m_edit == null || !m_edit.m_bInCell)
			return;
		ImageObserver rect = new ImageObserver();
		int pane = sheet.getActivePane();
		ScrollableTextArea area = m_edit.m_area;
		// When the edit's sheet is no longer shown or the cell has no rectangle in the pane, the
		// area gets empty bounds but stays, and the edit stays open.
		if (m_edit.m_sheet != sheet.getSheet() || !sheet.getCellRect(pane, m_edit.m_nRow, m_edit.m_nCol, rect)) {
			area.setBoundsWithClip(0, 0, 0, 0, 0, 0, 0, 0);
			return;
		}
		Painter painter = sheet.getPainter(pane, 127);
		// The area is at least the cell's width less 1 and grows with the text up to the pane's
		// right edge. Example: a cell 64 wide, text 200 wide, the edge 150 from the cell's left
		// gives min(200, max(63, 150)) = 150.
		int width = Math.max(rect.getWidth() - 1, m_edit.getMFTextArea().getTextWidth());
		width = Math.min(width, Math.max(rect.getWidth() - 1, painter.m_rect.right - rect.left));
		int height = rect.getHeight() - 1;
		ImageObserver clip = painter.m_rect;
		area.setBoundsWithClip(rect.left, rect.top, width, height, clip.left, clip.top, clip.getWidth(), clip.getHeight());
		area.revalidate();
	}

	/**
	 * Ends the edit in progress. With accept the entry goes into the cell (with allSelected into
	 * every cell of the selection); an entry the sheet refuses is shown as an error and the edit
	 * stays open. Returns false then, else true (also when no edit was in progress).
	 */
	public boolean endEdit(boolean accept, boolean allSelected)
	{
		EditInfo edit = m_edit;
		if (edit == null)
			return true;
		if (accept) {
			String text = edit.getText();
			DataPointInfo book = sheet.getBook();
			// One book lock covers every cell entered, and the finally releases it on each of the
			// early returns.
			book.getLock();
			try {
				// Entering into all selected cells happens only while the edit's sheet is still
				// shown; otherwise only the edited cell gets the entry.
				if (allSelected && edit.m_sheet == sheet.getSheet()) {
					Selection2 selection = sheet.getSelection();
					for (int i = 0; i < selection.getAreaCount(); i++) {
						CellRange2 area = selection.getAreaConst(i);
						for (int r = area.getRow1(); r <= area.getRow2(); r++)
							for (int c = area.getCol1(); c <= area.getCol2(); c++)
								if (checkValidation(edit, r, c, text) == ValidationFailedEvent.eRetry) {
									edit.requestFocus();
									return false;
								}
					}
				}
				else if (checkValidation(edit, edit.m_nRow, edit.m_nCol, text) == ValidationFailedEvent.eRetry) {
					edit.requestFocus();
					return false;
				}
			}
			catch (CellException e) {
				sheet.showError(e);
				edit.requestFocus();
				return false;
			}
			finally {
				book.releaseLock();
			}
		}
		// m_edit is cleared before focus moves back to the sheet, since focusGained and the key
		// handlers test it.
		m_edit = null;
		sheet.setEditInfo(null);
		edit.getMFTextArea().getDocument().removeDocumentListener(m_editListener);
		if (edit.m_bInCell) {
			// Focus is read before the area is removed, and it goes back to the sheet only when
			// the area had it.
			boolean hadFocus = edit.getMFTextArea().isFocus();
			sheet.remove(edit.m_area, true);
			if (hadFocus)
				sheet.requestFocus();
		}
		else
			sheet.requestFocus();
		sheet.invalidate();
		updateEditBar();
		return true;
	}

	/** The changes of the active sheet made on the user's behalf, such as header texts. */
	public SheetAction getAction()
	{
		return new SheetAction(sheet);
	}

	/** Ends a press of the mouse: a drag of the selection stops, and the formula bar shows the active cell. */
	public void finishMouseUp(boolean changed) throws CellException
	{
		m_selectTool.m_bDragging = false;
		if (changed)
			updateEditBar();
	}

	/**
	 * Enters the text in the cell and checks it against the cell's validation rule. When the cell
	 * fails it, the book's listener says what happens (BookListener.validationFailed, with
	 * ValidationFailedEvent's actions):
	 * eIgnoreValidationRule keeps the entry (as the view may have changed it); eFail,
	 * eShowErrorAndFail (after the rule's message) and eRetry give the cell its old entry back,
	 * and eRetry puts the entry in the edit again. Returns the action; eIgnoreValidationRule when
	 * the cell passes.
	 */
	short checkValidation(EditInfo edit, int row, int col, String text) throws CellException
	{
		// The old entry is read before entering, so a refused entry can be put back.
		m_text.clear();
		getEntryText(edit.m_sheet, row, col, m_text);
		String old = m_text.toString();
		edit.m_sheet.enter(null, row, col, text);
		ValidationRule rule = edit.m_sheet.getFailedValidation(row, col);
		if (rule == null)
			return ValidationFailedEvent.eIgnoreValidationRule;
		TextBuffer entry = new TextBuffer();
		entry.append(text);
		TextBuffer message = new TextBuffer();
		// A rule with no error text gives an empty message.
		message.append(rule.getErrorBoxText() != null ? rule.getErrorBoxText() : "");
		// without a listener the rule's error style is the action (0 refused, 1 after the message, 2 kept)
		BookListener listener = sheet.getBook().getBookListener();
		short style = (short)rule.getErrorStyle();
		// The listener may rewrite both the entry and the message buffers; the code below reads
		// them back.
		short action = listener != null ? listener.validationFailed(edit.m_sheet, row, col, style, entry, message) : style;
		if (action == ValidationFailedEvent.eIgnoreValidationRule) {
			// The cell is entered again only when the listener changed the text.
			if (!entry.toString().equals(text))
				edit.m_sheet.enter(null, row, col, entry.toString());
			return action;
		}
		if (action == ValidationFailedEvent.eShowErrorAndFail)
			sheet.showError(message.toString());
		edit.m_sheet.enter(null, row, col, old);
		if (action == ValidationFailedEvent.eRetry)
			edit.getMFTextArea().setText(entry.toString());
		return action;
	}

	// ------------------------------------------------------------------------------------------
	// Moving the selection

	/** Selects the cell alone and shows it. */
	public void selectCell(int row, int col)
	{
		// A position past the sheet is clamped to its first or last row and column.
		row = Math.max(0, Math.min(row, Sheet.kMaxRow));
		col = Math.max(0, Math.min(col, Sheet.kMaxCol));
		sheet.getSelection().setActiveCell(row, col);
		sheet.makeCellVisible(row, col);
		sheet.selectionChanged();
	}

	/** Moves the active cell by rows and cols, or stretches the selection that far with extend. */
	void moveBy(int rows, int cols, boolean extend)
	{
		Selection2 selection = sheet.getSelection();
		if (extend) {
			// the corner of the area opposite the anchor moves
			int row = Math.max(0, Math.min(cornerRow(selection) + rows, Sheet.kMaxRow));
			int col = Math.max(0, Math.min(cornerCol(selection) + cols, Sheet.kMaxCol));
			selection.extendTo(row, col);
			sheet.makeCellVisible(row, col);
			sheet.selectionChanged();
		}
		else
			selectCell(selection.getActiveRow() + rows, selection.getActiveCol() + cols);
	}

	private static CellRange2 lastArea(Selection2 selection)
	{
		// The selection must hold at least one area; with none the index would be -1.
		return selection.getAreaConst(selection.getAreaCount() - 1);
	}

	/** The row of the last area's corner opposite the anchor. */
	private static int cornerRow(Selection2 selection)
	{
		CellRange2 area = lastArea(selection);
		// Example: an area of rows 5 to 9 anchored at row 9 gives 5. A one-row area gives its own
		// row.
		return area.getRow1() == selection.getAnchorRow() ? area.getRow2() : area.getRow1();
	}

	/** The column of the last area's corner opposite the anchor. */
	private static int cornerCol(Selection2 selection)
	{
		CellRange2 area = lastArea(selection);
		return area.getCol1() == selection.getAnchorCol() ? area.getCol2() : area.getCol1();
	}

	/**
	 * Enter and Tab: within a selection of more than one cell the active cell steps through it
	 * (by rows for Enter, by columns for Tab, backwards with back), else it moves on by one.
	 */
	void stepActiveCell(boolean byRows, boolean back)
	{
		Selection2 selection = sheet.getSelection();
		if (selection.isSingleCell()) {
			// On a single cell, Enter moves down and Tab moves right, and back reverses them.
			moveBy(byRows ? (back ? -1 : 1) : 0, byRows ? 0 : (back ? -1 : 1), false);
			return;
		}
		int n = selection.getAreaCount();
		int index = 0;
		// The search runs from the last area, so where areas overlap the latest one holding the
		// active cell wins. If none holds it, area 0 is used.
		for (int i = n - 1; i >= 0; i--) {
			if (selection.getAreaConst(i).contains(selection.getActiveRow(), selection.getActiveCol())) {
				index = i;
				break;
			}
		}
		CellRange2 area = selection.getAreaConst(index);
		int row = selection.getActiveRow();
		int col = selection.getActiveCol();
		int dir = back ? -1 : 1;
		if (byRows) {
			row += dir;
			// Past the end of a column the step goes to the next column's first row; past the last
			// column it goes to the next area, wrapping around. Example: in B2:C3 alone, Enter
			// from C3 comes back to B2.
			if (row > area.getRow2() || row < area.getRow1()) {
				row = back ? area.getRow2() : area.getRow1();
				col += dir;
				if (col > area.getCol2() || col < area.getCol1()) {
					// Adding n keeps the index non-negative when stepping back from area 0.
					// Example: with n = 3, (0 - 1 + 3) % 3 = 2.
					area = selection.getAreaConst((index + dir + n) % n);
					row = back ? area.getRow2() : area.getRow1();
					col = back ? area.getCol2() : area.getCol1();
				}
			}
		}
		else {
			col += dir;
			if (col > area.getCol2() || col < area.getCol1()) {
				col = back ? area.getCol2() : area.getCol1();
				row += dir;
				if (row > area.getRow2() || row < area.getRow1()) {
					area = selection.getAreaConst((index + dir + n) % n);
					row = back ? area.getRow2() : area.getRow1();
					col = back ? area.getCol2() : area.getCol1();
				}
			}
		}
		selection.moveActiveCell(row, col);
		sheet.makeCellVisible(row, col);
		sheet.selectionChanged();
	}

	/**
	 * Ctrl+arrow: from a cell with a value to the last one of its run, else to the next cell with
	 * a value, else to the sheet's edge.
	 */
	int jump(int row, int col, int dRow, int dCol)
	{
		Sheet s = sheet.getSheet();
		// Only one of dRow and dCol is non-zero; pos and max follow that axis.
		int max = dRow != 0 ? Sheet.kMaxRow : Sheet.kMaxCol;
		int pos = dRow != 0 ? row : col;
		boolean filled = hasValue(s, row, col);
		boolean nextFilled = inSheet(pos + dRow + dCol, max) && hasValue(s, row + dRow, col + dCol);
		if (filled && nextFilled) {
			// Inside a run of values the move stops on the run's last value before a gap or the
			// sheet's edge.
			while (inSheet(pos + dRow + dCol, max) && hasValue(s, row + dRow, col + dCol)) {
				row += dRow;
				col += dCol;
				pos += dRow + dCol;
			}
		}
		else {
			// Going forward, the search stops past the sheet's last used row or column instead of
			// scanning to the sheet's maximum; going backward it runs to 0.
			int limit = dRow != 0 ? s.getRow2() : s.getCol2();
			do {
				row += dRow;
				col += dCol;
				pos += dRow + dCol;
			} while (inSheet(pos, max) && !hasValue(s, row, col) && (dRow + dCol < 0 || pos <= limit));
			// When no value is found, the move goes to the sheet's edge: 0 backward, the maximum
			// forward.
			if (!inSheet(pos, max) || !hasValue(s, row, col)) {
				pos = dRow + dCol < 0 ? 0 : max;
				if (dRow != 0)
					row = pos;
				else
					col = pos;
			}
		}
		// Only the coordinate along the axis of the move is returned.
		return dRow != 0 ? row : col;
	}

	private static boolean inSheet(int pos, int max)
	{
		return pos >= 0 && pos <= max;
	}

	private static boolean hasValue(Sheet s, int row, int col)
	{
		Cell cell = s.getCell(row, col);
		// A cell that exists but is empty counts as having no value.
		return cell != null && !cell.isEmpty();
	}

	/** Empties the values of the selected cells. */
	void clearSelection()
	{
		Sheet s = sheet.getSheet();
		Selection2 selection = sheet.getSelection();
		DataPointInfo book = sheet.getBook();
		book.getLock();
		// One book lock covers all areas; a failure stops at the failing area, and the areas
		// before it stay cleared.
		try {
			for (int i = 0; i < selection.getAreaCount(); i++) {
				CellRange2 area = selection.getAreaConst(i);
				s.clearRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), Sheet.eClearValues);
			}
		}
		catch (CellException e) {
			sheet.showError(e);
		}
		finally {
			book.releaseLock();
		}
		sheet.invalidate();
		updateEditBar();
	}

	// ------------------------------------------------------------------------------------------
	// Keys

	public boolean keyPressed(UiComponent source, int keyCode)
	{
		if (super.keyPressed(source, keyCode))
			return true;
		// a key in the text area of an overlay (a text box in edit) is that area's
		if (m_edit == null && source != sheet && source != getAdapter().getPanel() && super.focusGained(source))
			return false;
		ViewAdapter adapter = getAdapter();
		boolean shift = adapter.isShiftDown();
		boolean ctrl = adapter.isControlDown();
		// With no sheet shown, the keys below have nothing to act on.
		if (sheet.getSheet() == null)
			return false;
		if (m_edit != null) {
			switch (keyCode) {
			case KeyEvent.VK_ENTER:
				// Ctrl+Enter enters the entry into every selected cell and keeps the active cell.
				// Enter steps on only when the entry was accepted.
				if (endEdit(true, ctrl) && !ctrl)
					stepActiveCell(true, shift);
				return true;
			case KeyEvent.VK_TAB:
				if (endEdit(true, false))
					stepActiveCell(false, shift);
				return true;
			case KeyEvent.VK_ESCAPE:
				endEdit(false, false);
				return true;
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
				// The arrows end only an in-cell edit started by typing. The key is then handled
				// again with no edit, so it moves the selection. In any other edit the arrow stays
				// in the text.
				if (m_edit.m_bEnterMode && m_edit.m_bInCell) {
					if (endEdit(true, false))
						keyPressed(source, keyCode);
					return true;
				}
				return false;
			default:
				return false;
			}
		}
		Selection2 selection = sheet.getSelection();
		int row = selection.getActiveRow();
		int col = selection.getActiveCol();
		switch (keyCode) {
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
			int dRow = keyCode == KeyEvent.VK_UP ? -1 : keyCode == KeyEvent.VK_DOWN ? 1 : 0;
			int dCol = keyCode == KeyEvent.VK_LEFT ? -1 : keyCode == KeyEvent.VK_RIGHT ? 1 : 0;
			if (ctrl) {
				// With Shift the jump starts from the moving corner, and the result becomes a
				// distance for moveBy. Example: jumping from row 3 to row 20 gives dRow 17.
				int fromRow = shift ? cornerRow(selection) : row;
				int fromCol = shift ? cornerCol(selection) : col;
				int to = jump(fromRow, fromCol, dRow, dCol);
				dRow = dRow != 0 ? to - fromRow : 0;
				dCol = dCol != 0 ? to - fromCol : 0;
			}
			moveBy(dRow, dCol, shift);
			return true;
		case KeyEvent.VK_ENTER:
			stepActiveCell(true, shift);
			return true;
		case KeyEvent.VK_TAB:
			stepActiveCell(false, shift);
			return true;
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_PAGE_DOWN:
			if (ctrl) {
				int next = sheet.getActiveSheet() + (keyCode == KeyEvent.VK_PAGE_UP ? -1 : 1);
				sheet.setActiveSheet(Math.max(0, Math.min(next, sheet.getBook().getSheetCount() - 1)));
			}
			else {
				Painter painter = sheet.getPainter(sheet.getActivePane(), 127);
				// A page is the rows fully shown. Page Up is held to the first row shown so it
				// never scrolls above row 0. Example: first row 5 and 20 full rows gives a move of
				// 5 up.
				int page = Math.max(1, painter.m_rowList.getLastFull() - painter.m_rowList.first + 1);
				if (keyCode == KeyEvent.VK_PAGE_UP)
					page = -Math.min(page, painter.m_rowList.first);
				sheet.scrollRows(page);
				moveBy(page, 0, shift);
			}
			return true;
		case KeyEvent.VK_HOME:
			if (shift)
				moveBy(ctrl ? -cornerRow(selection) : 0, -cornerCol(selection), true);
			else
				selectCell(ctrl ? 0 : row, 0);
			return true;
		case KeyEvent.VK_A:
			if (ctrl) {
				// The whole sheet is selected with the active cell kept and the anchor at the
				// first cell.
				selection.setSelection(0, 0, Sheet.kMaxRow, Sheet.kMaxCol, row, col, 0, 0);
				sheet.selectionChanged();
				return true;
			}
			return false;
		case KeyEvent.VK_F2:
			beginEdit(false, true, false, 0, null);
			return true;
		case KeyEvent.VK_DELETE:
			clearSelection();
			return true;
		case KeyEvent.VK_BACK_SPACE:
			// Backspace starts an in-cell edit with an empty entry, in the mode where the arrows
			// end it.
			beginEdit(true, true, true, 0, "");
			return true;
		default:
			return false;
		}
	}

	/**
	 * A character typed over the cells starts an edit that replaces the active cell's entry; one
	 * typed elsewhere while an edit is in progress goes into the edit.
	 */
	public boolean keyTyped(UiComponent source, char ch)
	{
		if (super.keyTyped(source, ch))
			return true;
		if (m_edit == null && source != sheet && source != getAdapter().getPanel() && super.focusGained(source))
			return false;
		ViewAdapter adapter = getAdapter();
		// Control characters, DEL and Ctrl or Alt combinations are not typed text.
		if (ch < ' ' || ch == 127 || adapter.isControlDown() || adapter.isAltDown())
			return false;
		if (m_edit != null) {
			// A key typed in the edit's own components is handled by those components.
			if (m_edit.isEditComponent(source))
				return false;
			MfTextArea area = m_edit.getMFTextArea();
			int caret = area.getSelectionStart();
			area.replaceSelection(String.valueOf(ch));
			// The selection start is read before the replace so the caret lands just after the new
			// character.
			area.setCaretPosition(caret + 1);
			invalidateEdit();
			return true;
		}
		return beginEdit(true, true, true, 0, String.valueOf(ch));
	}

	/**
	 * Focus going to the formula bar starts an edit there (an edit in the cell moves there with
	 * its text).
	 */
	public boolean focusGained(UiComponent component)
	{
		if (m_edit != null && m_edit.m_bInCell && m_edit.isEditComponent(component))
			return true;
		if (m_editBar != null && (component == m_editBar || component == m_editBar.getMFTextArea())) {
			if (m_edit == null)
				beginEdit(false, false, false, 0, null);
			else if (m_edit.m_bInCell) {
				// The edit moves to the bar with its text but leaves enter mode. The listener is
				// removed before the area is, so the move calls no editTextChanged.
				String text = m_edit.getText();
				EditInfo old = m_edit;
				old.getMFTextArea().getDocument().removeDocumentListener(m_editListener);
				m_edit = new EditInfo(old.m_sheet, old.m_nRow, old.m_nCol, false, false, null);
				sheet.setEditInfo(m_edit);
				sheet.remove(old.m_area, true);
				m_editBar.setText(text);
				m_editBar.getMFTextArea().setCaretPosition(text.length());
			}
			return true;
		}
		return super.focusGained(component);
	}

	/**
	 * The mouse wheel scrolls the active pane by dy rows a notch; a wheel turned toward the user
	 * gives a negative count and scrolls down.
	 */
	public boolean scrollWheel(int notches, int dx, int dy)
	{
		if (super.scrollWheel(notches, dx, dy))
			return true;
		if (sheet.getSheet() == null)
			return false;
		// dy counts at least 1 row. Example: -2 notches with dy 3 scroll 6 rows down.
		sheet.scrollRows(-notches * Math.max(1, dy));
		return true;
	}

	// ------------------------------------------------------------------------------------------
	// Tabs

	/** Double click on a tab renames its sheet. */
	protected void onDblClickTab(int iTab)
	{
		DataPointInfo book = sheet.getBook();
		// A cancelled prompt gives null, which renames nothing.
		String name = getAdapter().editText(getTabTitle(), book.getSheetName(iTab), -1, -1, -1, -1);
		if (name != null && !name.equals(book.getSheetName(iTab))) {
			try {
				book.setSheetName(iTab, name);
			}
			catch (CellException e) {
				sheet.showError(e);
			}
			sheet.invalidate();
		}
	}

	/** Moves the sheets whose tabs are selected to the tab position, in their order. */
	protected void onMoveTabs(int iNewPosition)
	{
		DataPointInfo book = sheet.getBook();
		int[] tabs = sheet.getSelectedSheets();
		Sheet active = sheet.getSheet();
		Sheet[] moved = new Sheet[tabs.length];
		for (int i = 0; i < tabs.length; i++)
			moved[i] = book.getSheetImpl(tabs[i]);
		try {
			// to counts only the moved sheets before the target, since taking them out shifts it.
			// Example: tabs 1 and 2 moved to 5 land at 3 and 4.
			int to = iNewPosition;
			for (int i = 0; i < tabs.length; i++) {
				if (tabs[i] < iNewPosition)
					to--;
			}
			// Sheets from before the target move last first, and those after it first first, so
			// earlier moves don't shift the later ones. Each index is clamped to the last sheet.
			for (int i = moved.length - 1; i >= 0; i--)
				if (tabs[i] < iNewPosition)
					book.moveSheet(book.indexOfSheet(moved[i]), Math.min(to + i, book.getSheetCount() - 1));
			for (int i = 0; i < moved.length; i++)
				if (tabs[i] >= iNewPosition)
					book.moveSheet(book.indexOfSheet(moved[i]), Math.min(to + i, book.getSheetCount() - 1));
		}
		catch (CellException e) {
			sheet.showError(e);
		}
		// The active sheet is shown again as an object because its index may have changed.
		sheet.showSheet(active);
	}

	/** Copies the sheets whose tabs are selected to the tab position, each under a new name. */
	protected void onCopyTabs(int iNewPosition)
	{
		DataPointInfo book = sheet.getBook();
		int[] tabs = sheet.getSelectedSheets();
		Sheet[] sources = new Sheet[tabs.length];
		for (int i = 0; i < tabs.length; i++)
			sources[i] = book.getSheetImpl(tabs[i]);
		Sheet first = null;
		book.getLock();
		try {
			for (int i = 0; i < sources.length; i++) {
				String name = copyName(book, sources[i].getName());
				// The position is clamped to the count, which still lets the copy append at the
				// end.
				Sheet copy = book.insertSheet(Math.min(iNewPosition + i, book.getSheetCount()), name);
				copy.copy(sources[i], new CloneContext(copy, sources[i]));
				// The name is set again after copy(), so the copy ends up under the new name
				// whatever copy() carried over.
				book.setSheetName(book.indexOfSheet(copy), name);
				if (first == null)
					first = copy;
			}
		}
		catch (CellException e) {
			sheet.showError(e);
		}
		finally {
			book.releaseLock();
		}
		// After a failure, the copies already made stay, and the first of them is shown.
		if (first != null)
			sheet.showSheet(first);
	}

	/** Name (2), Name (3)... : the first that no sheet has. */
	private static String copyName(DataPointInfo book, String name)
	{
		for (int n = 2;; n++) {
			String suffix = " (" + n + ")";
			// The name is cut so name and suffix together fit the length limit. Example: a limit
			// of 31 with " (2)" leaves 27 characters of the name.
			String base = name.length() + suffix.length() > DataPointInfo.kMaxSheetNameLength
				? name.substring(0, DataPointInfo.kMaxSheetNameLength - suffix.length()) : name;
			if (book.findSheet(base + suffix) < 0)
				return base + suffix;
		}
	}

	/** The new-tab button appends a sheet named Sheet and the first number no sheet has. */
	protected void onNewTab()
	{
		DataPointInfo book = sheet.getBook();
		try {
			Sheet added = book.addSheet(newSheetName(book));
			sheet.showSheet(added);
		}
		catch (CellException e) {
			sheet.showError(e);
		}
	}

	/** The name of a new sheet: Sheet and the first number from the count of sheets on that no sheet has. */
	public static String newSheetName(DataPointInfo book)
	{
		// Example: with 3 sheets the search starts at Sheet4 and goes on to Sheet5 when Sheet4 is
		// taken.
		for (int n = book.getSheetCount() + 1;; n++) {
			if (book.findSheet("Sheet" + n) < 0)
				return "Sheet" + n;
		}
	}

	// ------------------------------------------------------------------------------------------
	// Mouse

	/**
	 * AutoFill: dragging the bottom right corner of the selection down or right fills the cells
	 * dragged over, each row or column continuing the AutoFill list its cells follow
	 * (AutoFillList.fillSeries); a cell in no list is refused with the fill error.
	 */
	class FillTool extends MouseTool
	{
		private final CellPosition m_cell = new CellPosition();
		private CellRange m_area;

		FillTool()
		{
			super(ObjectController.this, (short)0, true, CellEditAction.eContextFillCells);
		}

		/** Within 3 pixels of the bottom right corner of the selection's last area, when no edit is in progress. */
		public boolean hit()
		{
			if (m_edit != null || sheet.getSheet() == null)
				return false;
			CellRange2 area = lastArea(sheet.getSelection());
			ImageObserver rect = new ImageObserver();
			// There is no fill handle when the area reaches the last row or column, as there is
			// nothing beyond to fill.
			if (area.getRow2() == Sheet.kMaxRow || area.getCol2() == Sheet.kMaxCol
				|| !sheet.getCellRect(sheet.getActivePane(), area.getRow2(), area.getCol2(), rect))
				return false;
			return Math.abs(getX() - rect.right) <= 3 && Math.abs(getY() - rect.bottom) <= 3;
		}

		public boolean down()
		{
			// Only the first button fills; other buttons go to the base tool.
			if (getButton() != 1)
				return super.down();
			CellRange2 area = lastArea(sheet.getSelection());
			// The area is copied at the press, so it is fixed for the whole drag.
			m_area = new CellRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
			m_cell.setRow(area.getRow2());
			m_cell.setCol(area.getCol2());
			return true;
		}

		public boolean move()
		{
			if (m_area == null)
				return false;
			sheet.getPainter(sheet.getActivePane(), 127).findCell(getX(), getY(), m_cell, true, true);
			return true;
		}

		public boolean up()
		{
			CellRange area = m_area;
			m_area = null;
			if (area == null)
				return false;
			int rows = m_cell.getRow() - area.getRow2();
			int cols = m_cell.getCol() - area.getCol2();
			// The fill goes down when the drag reaches further down than right, or the same, and
			// right otherwise. A drag up, left or within the area fills nothing. Example: rows 2,
			// cols 5 fills 5 columns right.
			if (rows > 0 && rows >= cols)
				cols = 0;
			else if (cols > 0)
				rows = 0;
			else
				return true;
			Sheet s = sheet.getSheet();
			DataPointInfo book = sheet.getBook();
			AutoFillList lists = book.getAutoFillList();
			book.getLock();
			try {
				if (rows > 0) {
					// Each column, or each row for a fill right, continues from its own cells at
					// the edge being dragged.
					for (int c = area.getCol1(); c <= area.getCol2(); c++)
						lists.fillSeries(s, area.getRow2(), c, rows, 0, 1, area.getRow2() - area.getRow1(), 1);
				}
				else {
					for (int r = area.getRow1(); r <= area.getRow2(); r++)
						lists.fillSeries(s, r, area.getCol2(), 0, cols, 0, area.getCol2() - area.getCol1(), 1);
				}
				Selection2 selection = sheet.getSelection();
				// The selection grows over the filled cells, anchored at the area's top left, and
				// the active cell is kept.
				selection.setSelection(area.getRow1(), area.getCol1(), area.getRow2() + rows, area.getCol2() + cols,
					selection.getActiveRow(), selection.getActiveCol(), area.getRow1(), area.getCol1());
			}
			catch (CellException e) {
				sheet.showError(e);
			}
			finally {
				book.releaseLock();
			}
			sheet.invalidate();
			sheet.selectionChanged();
			return true;
		}
	}

	/**
	 * Selects with the mouse over the panes: a cell, a run of rows or columns from their headers,
	 * the whole sheet from the corner; with Shift the selection stretches from its anchor, with
	 * Ctrl an area is added. Dragging stretches the selection, and a double click edits the cell.
	 */
	class CellSelectTool extends MouseTool
	{
		private final CellPosition m_cell = new CellPosition();
		private boolean m_bDragging;
		/** What the press was on: 0 cells, 1 row headers, 2 column headers, 3 the corner. */
		private int m_nMode;

		CellSelectTool()
		{
			super(ObjectController.this, (short)0, true);
		}

		public boolean hit()
		{
			return sheet.getPane(getX(), getY()) >= 0;
		}

		public boolean down()
		{
			int pane = sheet.getPane(getX(), getY());
			if (pane < 0 || sheet.getSheet() == null)
				return false;
			Painter painter = sheet.getPainter(pane, 127);
			CellHitTester hit = new CellHitTester(this, ObjectController.this);
			int row = hit.getRow();
			int col = hit.getCol();
			// inside is false for a press beyond the last row or column the pane lays out.
			boolean inside = getX() <= painter.m_colList.extent && getY() <= painter.m_rowList.extent;
			// a popup press over cells asks for their context menu (during an edit, for the edit text)
			editContext = isPopupTrigger() && inside && row >= 0 && col >= 0 ? CellEditAction.eContextCells : null;
			if (editContext != null && m_edit != null)
				return super.down();
			// Any press enters a running edit first. A refused entry keeps the edit open, and the
			// press is taken with nothing selected.
			if (!endEdit(true, false))
				return true;
			if (!inside)
				return true;
			Selection2 selection = sheet.getSelection();
			// A press with another button inside the selection keeps the selection as it is.
			if (getButton() != 1 && row >= 0 && col >= 0 && selection.contains(row, col))
				return editContext == null || super.down();
			if (editContext != null) {
				sheet.setActivePane(pane);
				selection.setActiveCell(row, col);
				sheet.selectionChanged();
				return super.down();
			}
			sheet.setActivePane(pane);
			// A negative row means the press was on the column headers, and a negative column
			// means the row headers.
			m_nMode = row < 0 && col < 0 ? 3 : row < 0 ? 2 : col < 0 ? 1 : 0;
			if (m_nMode == 3) {
				selection.setSelection(0, 0, Sheet.kMaxRow, Sheet.kMaxCol, painter.m_rowList.first, painter.m_colList.first, 0, 0);
				sheet.selectionChanged();
				return true;
			}
			if (isShiftDown())
				extend(row, col);
			else {
				if (isControlDown()) {
					// Ctrl adds an area at the cell. A header press has its -1 clamped to 0, then
					// stretches the area to whole rows or columns.
					selection.addCell(Math.max(row, 0), Math.max(col, 0));
					if (m_nMode != 0)
						extend(row, col);
				}
				else if (m_nMode == 0)
					selection.setActiveCell(row, col);
				else if (m_nMode == 1)
					selection.setSelection(row, 0, row, Sheet.kMaxCol, row, painter.m_colList.first, row, 0);
				else
					selection.setSelection(0, col, Sheet.kMaxRow, col, painter.m_rowList.first, col, 0, col);
				if (m_nMode == 0)
					sheet.makeCellVisible(row, col);
			}
			m_bDragging = true;
			sheet.selectionChanged();
			return true;
		}

		/** Stretches the last area from the anchor to the cell, by whole rows or columns in those modes. */
		private void extend(int row, int col)
		{
			Selection2 selection = sheet.getSelection();
			if (m_nMode == 1) {
				CellRange2 area = lastArea(selection);
				// Whole rows are selected from the anchor row to the row, with the anchor and
				// active cell kept.
				selection.setSelection(Math.min(selection.getAnchorRow(), row), 0, Math.max(selection.getAnchorRow(), row), Sheet.kMaxCol,
					selection.getActiveRow(), selection.getActiveCol(), selection.getAnchorRow(), area.getCol1());
			}
			else if (m_nMode == 2) {
				CellRange2 area = lastArea(selection);
				selection.setSelection(0, Math.min(selection.getAnchorCol(), col), Sheet.kMaxRow, Math.max(selection.getAnchorCol(), col),
					selection.getActiveRow(), selection.getActiveCol(), area.getRow1(), selection.getAnchorCol());
			}
			else
				selection.extendTo(row, col);
		}

		public boolean move()
		{
			if (!m_bDragging || m_nMode == 3)
				return false;
			Painter painter = sheet.getPainter(sheet.getActivePane(), 127);
			painter.findCell(getX(), getY(), m_cell, true, true);
			Selection2 selection = sheet.getSelection();
			// Dragging from row headers keeps the anchor's column, and from column headers the
			// anchor's row.
			int row = m_nMode == 2 ? selection.getAnchorRow() : m_cell.getRow();
			int col = m_nMode == 1 ? selection.getAnchorCol() : m_cell.getCol();
			CellRange2 before = lastArea(selection);
			int r1 = before.getRow1(), c1 = before.getCol1(), r2 = before.getRow2(), c2 = before.getCol2();
			extend(row, col);
			CellRange2 after = lastArea(selection);
			// The view is told only when the last area really changed, not on every move within
			// the same cell.
			if (after.getRow1() != r1 || after.getCol1() != c1 || after.getRow2() != r2 || after.getCol2() != c2)
				sheet.selectionChanged();
			return true;
		}

		public boolean up()
		{
			m_bDragging = false;
			return true;
		}

		/** The cell hit becomes the active one; then its entry, or a header's text, is edited (DoubleClickEditTool). */
		public boolean dblClk()
		{
			CellHitTester hit = new CellHitTester(this, ObjectController.this);
			if (hit.getPane() >= 0 && hit.getRow() >= 0 && hit.getCol() >= 0
				&& (sheet.getActiveRow() != hit.getRow() || sheet.getActiveCol() != hit.getCol())) {
				sheet.setActivePane(hit.getPane());
				selectCell(hit.getRow(), hit.getCol());
			}
			return new DoubleClickEditTool(ObjectController.this, true).dblClk();
		}

		public boolean wantViewAutoScrolling()
		{
			return m_bDragging;
		}
	}
}
