package R;

import app.drawing.shapes.Drawing;
import app.codec.CellSecurityException;
import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DataReader;
import app.codec.DstCopyable;
import app.codec.LocaleContext;
import app.codec.ModelBase;
import app.drawing.shapes.DrawingClientView;
import app.drawing.shapes.DrawingHost;
import app.drawing.shapes.DrawingView;
import app.drawing.shapes.ShapeFormat;
import app.drawing.shapes.ShapeModel;
import app.drawing.shapes.DrawingClient;
import app.drawing.shapes.DrawingContainer;
import app.drawing.shapes.ShapeOwner;
import app.drawing.shapes.ShapePainter;
import app.drawing.shapes.ShapeSpec;
import app.drawing.shapes.ShapeView;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.LongRect;
import app.geometry.LongSize;
import app.geometry.Palette;

/**
 * The drawing layer of a sheet view: turns the cell anchors of the shapes into pixels (and EMUs)
 * through the view's row heights and column widths, and back, and paints the shapes of the sheet
 * over the cells of a pane. Pixel positions are taken from the top left corner of cell A1.
 */
public class SheetShapeModel extends ModelBase implements DrawingClient, DrawingContainer, ShapeModel, DrawingClientView
{
	/** The EMUs in a pixel at 96 pixels an inch. */
	public static final int EMU_PER_PIXEL = 9525;

	final SheetView m_view;
	private final ShapeOwner m_owner;
	private final ShapePainter m_painter;
	private final LongRect m_rect = new LongRect();
	private final ImageObserver m_pixels = new ImageObserver();
	private long m_dstCopy;
	/**
	 * Installed as the drawing's listener, so any drawing change repaints the view.
	 */
	private final Runnable m_repaint = new Runnable() {
		public void run()
		{
			m_view.invalidate();
		}
	};

	public SheetShapeModel(SheetView view)
	{
		m_view = view;
		m_owner = new ShapeOwner(view.getGroup(), this);
		m_painter = ShapePainter.create(m_owner);
	}

	/** The palette that the colour indexes of the shapes refer to: the book's. */
	public Palette getPalette()
	{
		return m_view.getPalette();
	}

	public LocaleContext getGroup()
	{
		return m_view.getGroup();
	}

	/** The drawing group of the shapes shown: it keeps their pictures. */
	public ShapeOwner getDrawingGroup()
	{
		return m_owner;
	}

	/** The pixel where the column starts. */
	public long getColPixel(int col)
	{
		// Sums widths from column 0, so the cost grows with col. Example: col 3 gives width0 +
		// width1 + width2.
		long x = 0;
		for (int c = 0; c < col; c++)
			x += m_view.getColWidth(c);
		return x;
	}

	/** The pixel where the row starts. */
	public long getRowPixel(int row)
	{
		long y = 0;
		for (int r = 0; r < row; r++)
			y += m_view.getRowHeight(r);
		return y;
	}

	/** The shape's rectangle in pixels. */
	public void getRectPixels(ClientAnchor anchor, LongRect rect)
	{
		// Column offsets are in 1/1024 of the cell's width and row offsets in 1/256 of its height.
		// Example: m_nC1 512 in a 64-pixel column adds 32 pixels.
		rect.left = getColPixel(anchor.getCol1()) + anchor.m_nC1 * m_view.getColWidth(anchor.getCol1()) / 1024;
		rect.top = getRowPixel(anchor.getRow1()) + anchor.m_nR1 * m_view.getRowHeight(anchor.getRow1()) / 256;
		rect.right = getColPixel(anchor.getCol2()) + anchor.m_nC2 * m_view.getColWidth(anchor.getCol2()) / 1024;
		rect.bottom = getRowPixel(anchor.getRow2()) + anchor.m_nR2 * m_view.getRowHeight(anchor.getRow2()) / 256;
	}

	/** Anchors the shape over the rectangle in pixels. */
	public void setRectPixels(ClientAnchor anchor, LongRect rect)
	{
		int col = 0;
		long x = 0;
		// Walks to the column that holds the pixel, stopping at kMaxCol. A pixel on a boundary
		// goes to the next column with offset 0. Example: widths of 64 and left 100 give column 1,
		// offset 36 * 1024 / 64 = 576.
		while (col < Sheet.kMaxCol && x + m_view.getColWidth(col) <= rect.left)
			x += m_view.getColWidth(col++);
		anchor.setCol1(col);
		anchor.m_nC1 = (short)((rect.left - x) * 1024 / m_view.getColWidth(col));
		// The second edge continues from the first, so col2 is never before col1. The same holds
		// for the rows below.
		while (col < Sheet.kMaxCol && x + m_view.getColWidth(col) <= rect.right)
			x += m_view.getColWidth(col++);
		anchor.setCol2(col);
		anchor.m_nC2 = (short)((rect.right - x) * 1024 / m_view.getColWidth(col));
		int row = 0;
		long y = 0;
		while (row < Sheet.kMaxRow && y + m_view.getRowHeight(row) <= rect.top)
			y += m_view.getRowHeight(row++);
		anchor.setRow1(row);
		anchor.m_nR1 = (short)((rect.top - y) * 256 / m_view.getRowHeight(row));
		while (row < Sheet.kMaxRow && y + m_view.getRowHeight(row) <= rect.bottom)
			y += m_view.getRowHeight(row++);
		anchor.setRow2(row);
		anchor.m_nR2 = (short)((rect.bottom - y) * 256 / m_view.getRowHeight(row));
	}

	/** The shape's rectangle in EMUs. */
	public void getRectEMUs(ClientAnchor anchor, LongRect rect)
	{
		getRectPixels(anchor, rect);
		// EMUs are whole pixels times 9525. The reverse divides and truncates, so any sub-pixel
		// EMUs are lost.
		rect.set(rect.left * EMU_PER_PIXEL, rect.top * EMU_PER_PIXEL, rect.right * EMU_PER_PIXEL, rect.bottom * EMU_PER_PIXEL);
	}

	/** Anchors the shape over the rectangle in EMUs. */
	public void setRectEMUs(ClientAnchor anchor, LongRect rect)
	{
		LongRect pixels = new LongRect();
		pixels.set(rect.left / EMU_PER_PIXEL, rect.top / EMU_PER_PIXEL, rect.right / EMU_PER_PIXEL, rect.bottom / EMU_PER_PIXEL);
		setRectPixels(anchor, pixels);
	}

	public void getSizePixels(ClientAnchor anchor, LongSize size)
	{
		getRectPixels(anchor, m_rect);
		size.set(m_rect.getWidth(), m_rect.getHeight());
	}

	public void getSizeEMUs(ClientAnchor anchor, LongSize size)
	{
		getRectEMUs(anchor, m_rect);
		size.set(m_rect.getWidth(), m_rect.getHeight());
	}

	/** Keeps the top left corner and makes the shape cx by cy pixels. */
	public void setSizePixels(ClientAnchor anchor, long cx, long cy)
	{
		getRectPixels(anchor, m_rect);
		m_rect.set(m_rect.left, m_rect.top, m_rect.left + cx, m_rect.top + cy);
		setRectPixels(anchor, m_rect);
	}

	public void setSizeEMUs(ClientAnchor anchor, long cx, long cy)
	{
		setSizePixels(anchor, cx / EMU_PER_PIXEL, cy / EMU_PER_PIXEL);
	}

	/** The drawing of the view's sheet. */
	public Drawing getActiveDrawing()
	{
		Drawing drawing = m_view.getSheet().getDrawingImpl();
		// Every call attaches this model as the client and its repaint as the listener, replacing
		// any earlier ones.
		drawing.setClient(this);
		drawing.setListener(m_repaint);
		return drawing;
	}

	/**
	 * The drawing of the sheet, with the model of a view that shows the sheet as its client: that
	 * of the window showing it, else one of a view with no window (a book read or saved alone).
	 */
	public static Drawing getDrawing(Sheet sheet)
	{
		ShapeModel client = sheet.getDrawingImpl().getClient();
		// When the client is not a model of a view showing this sheet, a window-less view is made
		// just so its model becomes the client.
		if (!(client instanceof SheetShapeModel) || ((SheetShapeModel)client).m_view.getSheet() != sheet) {
			SheetView view = new SheetView(sheet.getBook(), null);
			view.setActiveSheet(sheet.getSheetNumber());
			view.getShapeModel().getActiveDrawing();
		}
		return sheet.getDrawingImpl();
	}

	public ShapeModel getActiveDrawingClient()
	{
		return this;
	}

	public int getActivePane()
	{
		return m_view.getActivePane();
	}

	/** The view whose shapes the model shows. */
	public SheetView getSheetView()
	{
		return m_view;
	}

	/** A new, empty drawing as the drawing's copy in the context. */
	public void makeDrawingClipboardInstance(Drawing drawing, CopyContext context)
	{
		drawing.setDstCopy(createDrawing(null), context);
	}

	/** Where the sheet's pixel 0 lies in the pane of the painter: across with cols, else down. */
	public long getPaneOrigin(Painter painter, boolean cols)
	{
		// Example: if column 5 starts at pane pixel 40 and sheet pixel 320, the origin is -280.
		return cols ? painter.m_colList.getStart(painter.m_colList.first) - getColPixel(painter.m_colList.first)
				: painter.m_rowList.getStart(painter.m_rowList.first) - getRowPixel(painter.m_rowList.first);
	}

	/** A protected sheet takes no new shapes. */
	public void checkAllowNewShapes() throws CellSecurityException
	{
		checkAllowChanges(null);
	}

	/** The shapes of a protected sheet can be neither selected nor changed. */
	public void checkAllowSelection(ShapeSpec shape, short mode) throws CellSecurityException
	{
		checkAllowChanges(shape);
	}

	public void checkAllowChanges(ShapeSpec shape) throws CellSecurityException
	{
		// A view without a sheet allows changes.
		if (m_view.getSheet() != null && m_view.getSheet().isProtected())
			throw new CellSecurityException();
	}

	/** The text of a new text box. */
	public TextObject createClientTextbox()
	{
		return new TextObject();
	}

	/** An empty drawing, shown through this model. */
	public Drawing createDrawing(DrawingHost host)
	{
		Drawing drawing = new Drawing();
		drawing.setClient(this);
		return drawing;
	}

	/**
	 * The drawing whose records (a drawing container's, length bytes) the reader holds: each
	 * shape container gives an auto shape.
	 */
	public Drawing createDrawing(DrawingHost host, int length, DataReader reader)
	{
		Drawing drawing = createDrawing(host);
		try {
			// Each record has an 8-byte header (version word, type word, size dword); a tail
			// shorter than 8 bytes is ignored.
			while (length >= 8) {
				int ver = reader.readWord(), type = reader.readWord(), size = reader.readDWord();
				length -= 8;
				// A record of this type is read whole into an auto shape.
				if (type == 0xF004) {
					drawing.addShape(new ShapeSpec(drawing, size, null, (short)1, reader));
					length -= size;
				}
				else if ((ver & 0xF) != 0xF) {
					reader.skipBytes(size);
					length -= size;
				}
			}
		}
		catch (Exception e) {
			// Any read failure, including reading past the end, becomes an unchecked
			// IllegalArgumentException.
			throw new IllegalArgumentException("drawing records past their end", e);
		}
		return drawing;
	}

	/** The fill of a new shape: the default one, with the pictures and textures of this view. */
	public ShapeFormat createShapeFormat(DrawingHost host)
	{
		app.drawing.shapes.FillFormat fill = new app.drawing.shapes.FillFormat();
		fill.set(m_owner, new app.drawing.shapes.PathData());
		return fill;
	}

	/** The anchor over the rectangle in pixels. */
	public ClientAnchor getClientAnchor(long left, long top, long right, long bottom)
	{
		ClientAnchor anchor = new ClientAnchor();
		LongRect rect = new LongRect();
		rect.set(left, top, right, bottom);
		setRectPixels(anchor, rect);
		return anchor;
	}

	/** The anchor (a new one for null) at the place and with the placement of the placeable. */
	public ClientAnchor getClientAnchor(ClientAnchor anchor, Placeable place)
	{
		if (anchor == null)
			anchor = new ClientAnchor();
		try {
			anchor.setPosition(place.getLeft(), place.getTop(), place.getRight(), place.getBottom());
		}
		catch (CellStringException e) {
			// The checked exception is wrapped, so the caller sees an unchecked one.
			throw new IllegalArgumentException(e);
		}
		anchor.setPlacementStyle(place.getPlacementStyle());
		return anchor;
	}

	/** The anchor's place as the API sees it, on the view's sheet. */
	public Placeable getShapeAnchor(ClientAnchor anchor)
	{
		return new ShapeAnchor(anchor, m_view.getSheet());
	}

	/** A new shape has the defaults of the shapes of this view: the drawing group's pictures. */
	public void initNewShape(ShapeSpec shape)
	{
		shape.setOwner(m_owner);
	}

	public void onAddShape(ShapeSpec shape)
	{
		setModified();
	}

	public void onDeleteShape(ShapeSpec shape)
	{
		setModified();
	}

	public void onGroupShape(ShapeSpec shape)
	{
		setModified();
	}

	public void onUngroupShape(ShapeSpec shape)
	{
		setModified();
	}

	public void onPlacingShape(ShapeSpec shape)
	{
	}

	/** A shape put in place is shown there. */
	public void onPlacedShape(ShapeSpec shape)
	{
		setModified();
	}

	/** The view shows the shapes again. */
	public void setModified()
	{
		m_view.invalidate();
	}

	public Copyable newInstance(CopyContext context)
	{
		return new SheetShapeModel(m_view);
	}

	/** The model keeps nothing but its view, which a copy shares. */
	public void copy(CopySource source, CopyContext context)
	{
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

	/** The shape's rectangle in the pane of the painter, in the view's pixels. */
	public void getPaneRect(Painter painter, ShapeSpec shape, ImageObserver rect)
	{
		getRectPixels(shape.getClientAnchorReadOnly(), m_rect);
		long x0 = getPaneOrigin(painter, true);
		long y0 = getPaneOrigin(painter, false);
		// The pane origin is added in long and only the sum is narrowed to int.
		rect.set((int)(m_rect.left + x0), (int)(m_rect.top + y0), (int)(m_rect.right + x0), (int)(m_rect.bottom + y0));
	}

	/** Paints the shapes of the view's sheet over the cells of the painter's pane. */
	public void paint(DrawingContext dc, Painter painter)
	{
		Sheet sheet = m_view.getSheet();
		if (sheet == null || !sheet.hasDrawing())
			return;
		Drawing drawing = sheet.getDrawingImpl();
		drawing.setListener(m_repaint);
		drawing.setClient(this);
		// The pane's clip is saved first, so shapes and drop-downs paint only inside the pane and
		// the clip is restored after.
		dc.saveClip(painter.m_rect);
		for (int i = 0; i < drawing.getShapeCount(); i++)
			paintShape(dc, painter, drawing.getShapeImpl(i));
		// the autofilter's drop-downs, over the shapes
		filter.AutoFilter autoFilter = sheet.getAutoFilter();
		// Painted after the shapes, so the drop-downs lie on top.
		for (int i = 0; autoFilter != null && i < autoFilter.getDropDownCount(); i++)
			paintShape(dc, painter, autoFilter.getDropDown(i));
		dc.restoreClip();
	}

	private void paintShape(DrawingContext dc, Painter painter, ShapeSpec shape)
	{
		getPaneRect(painter, shape, m_pixels);
		// Shapes entirely outside the pane are skipped; touching edges still count as overlapping.
		if (m_pixels.right >= painter.m_rect.left && m_pixels.left <= painter.m_rect.right
				&& m_pixels.bottom >= painter.m_rect.top && m_pixels.top <= painter.m_rect.bottom)
		{
			ShapeView host = null;
			if (shape instanceof VmlShape || shape instanceof ChartDrawing) {
				// the pane's views are made again, a control's hosting view kept
				((DrawingView)m_view.getOverlay(0)).getPainter(painter.m_nPane, 3);
				host = shape.getShapeViewRef() != null ? shape.getShapeViewRef().get() : null;
			}
			// A hosted view paints itself. A chart view also gets its field buttons. Only shapes
			// with neither go to the shape painter, which is also the case when the host is null.
			if (host instanceof SheetObject)
				paintHosted(dc, (SheetObject)host, m_pixels);
			if (host instanceof ChartShapeView)
				paintFieldButtons(dc, painter, (ChartShapeView)host);
			else if (!(host instanceof SheetObject))
				m_painter.paint(dc, shape, m_pixels);
		}
	}

	/**
	 * The view that hosts the shape's own view in the sheet (the view factory of the sheet's
	 * shapes): a chart's chart view, a field button's, or a form control's view.
	 */
	public SheetObject newShapeView(ShapeSpec shape, app.clipboard.model.ViewAdapter adapter)
	{
		// Chart drawings are checked before field buttons; every other shape gets a plain
		// SheetObject.
		if (shape instanceof ChartDrawing)
			return new ChartShapeView(m_view, adapter);
		if (shape instanceof FieldButton)
			return new FieldButtonShape2(m_view, adapter);
		return new SheetObject(m_view, adapter);
	}

	/**
	 * Paints a pivot chart's field buttons over it, where the chart just laid them out: the
	 * pane's views are made again to host them.
	 */
	private void paintFieldButtons(DrawingContext dc, Painter painter, ChartShapeView chartView)
	{
		((DrawingView)m_view.getOverlay(0)).getPainter(painter.m_nPane, 3);
		chart.LabelFieldCache buttons = ((chart.ChartView)chartView.getView()).getClientPainter(painter.m_nPane).getFieldData();
		// Field buttons come in four types, 0 to 3.
		for (int type = 0; type < 4; type++)
			for (int i = 0; i < buttons.getFieldCount(type); i++) {
				ShapeSpec button = buttons.getField(type, i);
				ShapeView host = button.getShapeViewRef() != null ? button.getShapeViewRef().get() : null;
				if (host instanceof SheetObject)
					paintHosted(dc, (SheetObject)host, host.getRC());
			}
	}

	/** Paints a form control's own view over its rectangle rc, in the view's own coordinates. */
	private void paintHosted(DrawingContext dc, SheetObject host, ImageObserver rc)
	{
		app.geometry.Transform old = dc.getTransform();
		// The host paints from 0, 0 at rc's top left; the caller's transform is put back
		// afterwards.
		app.geometry.Transform t = new app.geometry.Transform(old.toAffineTransform());
		t.translate(rc.left, rc.top);
		dc.setTransform(t);
		host.getView().checkLayout();
		host.getView().paint(dc, 0, 0, rc.getWidth(), rc.getHeight());
		dc.setTransform(old);
	}
}
