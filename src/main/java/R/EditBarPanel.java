/*
 * Lays out and paints the edit bar above a sheet view: an optional cell-reference box on the left
 * and an EditBarTextArea filling the rest. Sizes come from the book's BookViewInfo (minimized
 * flag, row count, split row, position width) and from a line height measured once from the text
 * area. checkLayout recomputes bounds when the base layout is invalid or the show-cell-ref setting
 * has flipped. paint and update call it first, so bounds are current before drawing or before the
 * reference text is refreshed. toggleMinimized flips the minimized state under the view lock.
 */
package R;

import app.clipboard.model.BaseView2;
import app.clipboard.model.ViewAdapter;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextBuffer;
import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.ImageObserver;
import app.geometry.MutableBounds;
import app.geometry.Palette;
import app.ui.EditBarTextArea;
import app.ui.MouseEventAware;

/**
 * Edit bar panel
 *
 */
public class EditBarPanel extends BaseView2 implements DrawingClient
{
	static final boolean assertionsDisabled = !EditBarPanel.class.desiredAssertionStatus();
	
	/**
	 * Copying this panel is not supported; any call throws.
	 */
	protected Copyable createFormulaBar(CopyContext context)
	{
		throw new UnsupportedOperationException();
	}

	protected void copyFrom(CopySource source, CopyContext context)
	{
		throw new UnsupportedOperationException();
	}
	private BookViewInfo bookViewInfo()
	{
		return sheet.getBookViewInfo();
	}
	/**
	 * The adapter's own panel is created for this view, and that panel's adapter is the one
	 * attached.
	 */
	protected ViewAdapter attachAdapter(ViewAdapter adapter)
	{
		return super.attachAdapter(adapter.createPanel(this, null).getAdapter());
	}
	/**
	 * sheetView must be assigned before createEditBar runs, since the text area is created through
	 * sheetView's adapter.
	 */
	public EditBarPanel(ObjectController controller)
	{
		super(controller.sheet.getModel(), controller.getAdapter());
		sheetView = controller;
		sheet = controller.sheet;
		editBar = createEditBar();
		controller.registerEditBar(editBar);
		add(editBar, false);
	}
	private EditBarTextArea createEditBar()
	{
		EditBarTextArea	edit = ((ClientAdapter)sheetView.getAdapter()).createEditBarTextArea(this);
		edit.addListener(this);
		return edit;
	}
	/**
	 * Line height times rows, plus 4, plus 4 more when expanded; e.g. a 16-pixel line and 3 rows
	 * gives 48 + 4 + 4 = 56, while the minimized bar is 16 + 4 = 20.
	 */
	public int getEditBarHeight()
	{
		BookViewInfo bookViewInfo = bookViewInfo();
		return getLineHeight() * (bookViewInfo.isEditBarMinimized() ? 1 : bookViewInfo.getEditBarRows()) +
			2 + 2 +
			(bookViewInfo.isEditBarMinimized() ? 0 : 4);
	}
	public void checkLayout()
	{
		// Read before super.checkLayout runs, so a pending layout request is not lost.
		boolean invalid = needsLayout;
		super.checkLayout();
		if (showCellRef != sheet.getBookViewInfo().isShowEditBarCellRef())
		{
			showCellRef = !showCellRef;
			invalid = true;
		}
		if (invalid)
		{
			BookViewInfo bookViewInfo = bookViewInfo();
			final int lineHeight = getLineHeight();
			getClientRect(clientBounds);
			if (clientBounds.width > 0)
			{
				// Keeps the stored position width within 0 and the client width less 64; e.g.
				// width 300 and stored 400 gives 236.
				bookViewInfo.setEditBarPositionWidth(Math.max(0, Math.min(
						bookViewInfo.getEditBarPositionWidth(),
						clientBounds.width - 64)));
				adjustEditBarRows(true);
			}
			final int top = clientBounds.y + 2;
			// The reference box is one line high less 2 pixels, 1 pixel below the top; its left
			// and right stay 0 when hidden, so the edit area then starts at 6.
			cellRefBounds.set(0, top + 1, 0, top + 1 + (getCellRefHeight() - 2));
			if (showCellRef)
			{
				// When shown, the box is 81 pixels wide, so the edit area starts 90 pixels in from
				// the client's left edge.
				cellRefBounds.left = clientBounds.x + 3;
				cellRefBounds.right = clientBounds.x + 3 + 81;
			}
			editBounds.set(cellRefBounds.right + 6, top, clientBounds.x + clientBounds.width - 3, clientBounds.y + getEditBarHeight() - 2);
			// The text area is moved only when the computed rectangle is non-empty, so a collapsed
			// panel keeps its last bounds.
			if (editBounds.left < editBounds.right && editBounds.top < editBounds.bottom)
				editBar.setBounds(editBounds.left,
						editBounds.top, editBounds.getWidth(), editBounds.getHeight());
			editBar.setMinimized(bookViewInfo.isEditBarMinimized());
			editBar.setShowMinimizeButton(!isMinimizeButtonHidden());
			sheetView.invalidateEdit();
		}
	}
	MouseEventAware getEditBar()
	{
		return editBar;
	}
	private boolean isMinimizeButtonHidden()
	{
		return false;
	}
	private void adjustEditBarRows(boolean byRowsSize)
	{
		BookViewInfo bookViewInfo = bookViewInfo();
		if (!bookViewInfo.isEditBarMinimized())
		{
			final int lineHeight = getLineHeight();
			int maxRows = sheet.getAdapter().getHeight() / lineHeight - 6;
			int editBarRows = Math.max(1, Math.min(bookViewInfo.getEditBarRows(), maxRows));
			if (editBarRows != bookViewInfo.getEditBarRows())
			{
				if (editBarRows == 1)
				{
					bookViewInfo.setEditBarSizes(4, 1, true);
				}
				else
				{
					editBarRows = Math.max(editBarRows, 2);		//	Don't allow editbar to shrink below two rows.
					bookViewInfo.setEditBarSizes(editBarRows,
						byRowsSize
						? Math.max(1, bookViewInfo.getEditBarSplitRow() + editBarRows - bookViewInfo.getEditBarRows())
						: Math.max(1, Math.min(bookViewInfo.getEditBarSplitRow(), editBarRows - 1)),
						false);
				}
			}
		}
	}
	public void toggleMinimized()
	{
		getLock();
		BookViewInfo bookViewInfo = bookViewInfo();
		// An expanded bar in a matrix-section edit ends that edit first; the state is toggled only
		// if no such edit is still in progress.
		if (!bookViewInfo.isEditBarMinimized() && sheetView.isEditingMatrixSection())
			sheetView.endEdit(true, false);
		if (!sheetView.isEditingMatrixSection())
			bookViewInfo.setEditBarMinimized(!bookViewInfo.isEditBarMinimized());
		releaseLock();//释放限制 
	}
	void refresh()
	{
		invalidateLayout();
		invalidate(clientBounds);
	}
	/**
	 * Measured on first use as the text area's preferred height per row; 0 means not yet measured.
	 */
	public int getLineHeight()
	{
		if (cachedLineHeight == 0)
			cachedLineHeight = editBar.getPreferredSize().height / editBar.getNumRows();
		return cachedLineHeight;
	}
	public int getCellRefHeight()
	{
		return getLineHeight();
	}
	//<DrawingClient implementation>

	final ImageObserver adapterBounds = new ImageObserver();

	final ImageObserver bookViewBounds = new ImageObserver();

	public Palette getPalette()
	{
		return sheet.getPalette();
	}
	public void paint(DrawingContext context, int x, int y, int width, int height)
	{
		// Bounds must be current before the frame and the reference box are drawn.
		checkLayout();
		context.paint3dRect(clientBounds.x, clientBounds.y, clientBounds.width, clientBounds.height, true);
		drawCellRef(context);
	}
	/**
	 * Formats the active cell into a scratch buffer and repaints only the reference box, and only
	 * when the text differs from what is shown.
	 */
	public void update()
	{
		checkLayout();
		if (showCellRef)
		{
			clientRectText.clear();
			CellRefs.formatRCNr(sheet.getActiveRow(), sheet.getActiveCol(), false, false, clientRectText);
			if (!cellRefText.equals(clientRectText))
			{
				cellRefText.copy(clientRectText);
				invalidate(cellRefBounds.left, cellRefBounds.top, cellRefBounds.getWidth(), cellRefBounds.getHeight());
			}
		}
	}

	/**
	 * Draws nothing when the reference box is hidden, matching the zero-width bounds set in
	 * checkLayout.
	 */
	private void drawCellRef(DrawingContext context)
	{
		if (showCellRef)
		{
			context.setFont(new Font2(getGroup(), "SansSerif", 200, false, false));
			context.paint3dRect(cellRefBounds.left, cellRefBounds.top, cellRefBounds.getWidth(), cellRefBounds.getHeight(), false);
			context.setTextColor(3);
			context.drawText(cellRefText, cellRefBounds, 1058L);
		}
	}
	//</DrawingClient implementation>
	
	final ImageObserver activeColBounds = new ImageObserver();

	final ImageObserver activeRowBounds = new ImageObserver();
	private final MutableBounds bottomBounds = new MutableBounds();

	private final ImageObserver checkLayoutBounds = new ImageObserver();

	/**
	 * Filled lazily by getLineHeight.
	 */
	private int cachedLineHeight;

	private final MutableBounds clientBounds = new MutableBounds();

	private final ImageObserver cellRefBounds = new ImageObserver();

	private final ImageObserver createEditBarBounds = new ImageObserver();

	private final ImageObserver createPanelBounds = new ImageObserver();

	private EditBarTextArea editBar;

	private final ImageObserver drawTextBounds = new ImageObserver();

	private final TextBuffer addText = new TextBuffer();

	private final ImageObserver editBounds = new ImageObserver();

	private final ImageObserver equalsBounds = new ImageObserver();

	private final ImageObserver formatBounds = new ImageObserver();

	/**
	 * Text the reference box shows; replaced in update only when it changes.
	 */
	private final TextBuffer cellRefText = new TextBuffer();

	/**
	 * Scratch buffer update formats into before comparing with cellRefText.
	 */
	private final TextBuffer clientRectText = new TextBuffer();

	private final TextBuffer editBarPositionText = new TextBuffer();

	private final TextBuffer editBarRowsText = new TextBuffer();

	/**
	 * The visibility last laid out; checkLayout compares it with BookViewInfo to detect a change.
	 */
	private boolean showCellRef;

	private final ObjectController sheetView;

	private final SheetView sheet;

}
