package app.drawing.shapes;

import R.Painter;
import R.SheetShapeModel;

import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;

/**
 * The shapes of the drawing view in one pane: their views, topmost first, the part of the pane
 * that shows cells (where shapes go), and the frames drawn while shapes are dragged.
 */
public class PaneContext
{
    /** Colour of the frames drawn while a drag goes on. */
    static final int FRAME_COLOR = 0xFF404040;

    public final DrawingView m_view;
    final int m_nPane;
    /**
     * The head of the pane's views, linked by m_next, with the topmost first. It is null when the
     * pane has no shapes.
     */
    private ShapeView m_first;

    PaneContext(DrawingView view, int pane)
    {
        m_view = view;
        m_nPane = pane;
    }

    /** Makes the views again from the sheet's drawing and the pane's layout; hidden shapes get none. */
    void update()
    {
        // Cleared first, so a sheet without a drawing leaves the pane with no views.
        m_first = null;
        R.Sheet sheet = m_view.getSheetView().getSheet();
        if (sheet == null || !sheet.hasDrawing())
            return;
        Drawing drawing = sheet.getDrawingImpl();
        Painter painter = getSheetPainter();
        SheetShapeModel model = m_view.getSheetView().getShapeModel();
        ImageObserver rc = new ImageObserver();
        for (int i = 0; i < drawing.getShapeCount(); i++) {
            ShapeSpec shape = drawing.getShapeImpl(i);
            // A hidden shape gets no view, so it is neither painted nor hit.
            if (!shape.m_visible)
                continue;
            model.getPaneRect(painter, shape, rc);
            // VML shapes and charts get a host view, which is kept across updates while it stays
            // in this pane. Every other shape gets a new ShapeView on each update.
            ShapeView view = shape instanceof R.VmlShape || shape instanceof R.ChartDrawing ? getHostView(shape, rc, null) : new ShapeView(this, shape, rc);
            // The field buttons are added after the chart, so they come before it in the list.
            if (view instanceof R.ChartShapeView)
                addFieldButtons((R.ChartShapeView)view, rc);
            // Each view is put at the head of the list, so the last shape of the drawing ends up
            // first and the list runs topmost first.
            view.m_next = m_first;
            m_first = view;
        }
        // the autofilter's drop-downs, over the shapes
        filter.AutoFilter autoFilter = sheet.getAutoFilter();
        // The drop-downs are added after all shapes, so they sit above every shape.
        for (int i = 0; autoFilter != null && i < autoFilter.getDropDownCount(); i++) {
            model.getPaneRect(painter, autoFilter.getDropDown(i), rc);
            ShapeView view = getHostView(autoFilter.getDropDown(i), rc, null);
            view.m_next = m_first;
            m_first = view;
        }
    }

    /**
     * The view that hosts a control's own view (a drop-down or list box; a field button's is a
     * FieldButtonShape2, a chart's a ChartShapeView) in this pane: the one it has, moved to rc (a
     * view of another size lays itself out anew), or a new one, whose view and controller work
     * through an adapter of the shape's area.
     */
    private ShapeView getHostView(ShapeSpec shape, ImageObserver rc, chart.ViewFactory factory)
    {
        // With no reference, or one that no longer yields a view, a new host is made.
        ShapeView view = shape.m_viewRef != null ? shape.m_viewRef.get() : null;
        // A view is reused only when it belongs to this pane. Another pane's view of the same
        // shape is never taken over.
        if (view instanceof R.SheetObject && view.m_painter == this) {
            // The size is compared before set overwrites the old rectangle.
            boolean resized = view.m_rc.getWidth() != rc.getWidth() || view.m_rc.getHeight() != rc.getHeight();
            view.m_rc.set(rc);
            // A move alone keeps the layout; only a change of size makes the view lay itself out
            // again.
            if (resized) {
                ((Shape2.Adapter)view.getAdapter()).setSize(rc);
                view.getView().invalidateLayout();
            }
            return view;
        }
        Shape2.Adapter adapter = new Shape2.Adapter(m_view.getSheetView().getAdapter());
        // A field button is made by the chart's view factory. Everything else is made by the
        // sheet's shape model.
        R.SheetObject host = factory != null ? (R.SheetObject)factory.createShapeView(shape, adapter) : m_view.getSheetView().getShapeModel().newShapeView(shape, adapter);
        // The host is given its shape, this pane and rc before the adapter is tied to it.
        host.init(shape, true, this, rc);
        adapter.init(host);
        // laid out for its size on its first paint
        host.getView().invalidateLayout();
        return host;
    }

    /**
     * The views of a pivot chart's field buttons (made by the chart's view factory), where the
     * chart's last layout put them; under the chart in the list, so that a press on a button,
     * offered to the chart first, goes to the button.
     */
    private void addFieldButtons(R.ChartShapeView host, ImageObserver rc)
    {
        chart.ChartPainter painter = ((chart.ChartView)host.getView()).getClientPainter(m_nPane);
        // The four field types are 0 to 3. When the chart's painter has no label block, no buttons
        // are added.
        for (int type = 0; painter.hasLabelBlock() && type < 4; type++)
            for (int i = 0; i < painter.getFieldData().getFieldCount(type); i++) {
                ShapeSpec button = painter.getFieldData().getField(type, i);
                chart.ChartClientAnchor at = (chart.ChartClientAnchor)button.getClientAnchorReadOnly();
                // The button's anchor is relative to the chart's rectangle. Example: chart at
                // rc.left 100 and button at.left 20 give a left edge of 120.
                ShapeView view = getHostView(button, new ImageObserver(rc.left + at.left, rc.top + at.top, rc.left + at.right, rc.top + at.bottom), host);
                view.m_next = m_first;
                m_first = view;
            }
    }

    Painter getSheetPainter()
    {
        // Every pane rectangle, origin and clip in this class goes through this painter.
        return m_view.getSheetView().getPainter(m_nPane, 3);
    }

    /** The topmost shape view of the pane, or null. */
    public ShapeView getFirstShapeView()
    {
        return m_first;
    }

    /** The view of the shape in this pane, or null. */
    ShapeView getShapeView(ShapeSpec shape)
    {
        // A linear search, topmost first. The first view of the shape is the one returned.
        for (ShapeView v = m_first; v != null; v = v.m_next)
            if (v.m_shape == shape)
                return v;
        return null;
    }

    public PaneContext getClientPainter()
    {
        return this;
    }

    /** The rectangle of the anchor in the view's pixels, as this pane shows it. */
    public void getRect(R.ClientAnchor anchor, app.geometry.LongRect rect)
    {
        SheetShapeModel model = m_view.getSheetView().getShapeModel();
        model.getRectPixels(anchor, rect);
        // Shifted by the pane's origin, from sheet pixels into this pane's pixels.
        rect.offset(model.getPaneOrigin(getSheetPainter(), true), model.getPaneOrigin(getSheetPainter(), false));
    }

    /** The rectangle of the active cell in the view's pixels. */
    public void getCurrentRect(app.geometry.LongRect rect)
    {
        R.SheetView view = m_view.getSheetView();
        R.ClientAnchor anchor = new R.ClientAnchor();
        anchor.setCol1(view.getActiveCol());
        anchor.setRow1(view.getActiveRow());
        // The anchor spans exactly the active cell: from its column and row up to the next ones.
        anchor.setCol2(view.getActiveCol() + 1);
        anchor.setRow2(view.getActiveRow() + 1);
        getRect(anchor, rect);
    }

    /**
     * The anchor (a new one for null) of the rectangle given in the view's pixels of this pane;
     * a part left of or above the cells is taken to their edge.
     */
    public R.ClientAnchor getClientAnchor(R.ClientAnchor anchor, long left, long top, long right, long bottom)
    {
        SheetShapeModel model = m_view.getSheetView().getShapeModel();
        long dx = model.getPaneOrigin(getSheetPainter(), true), dy = model.getPaneOrigin(getSheetPainter(), false);
        app.geometry.LongRect rect = new app.geometry.LongRect();
        // Coordinates are clamped at the pane origin. Example: with origin x 50, left 30 becomes 0
        // and left 80 becomes 30.
        rect.set(Math.max(0, left - dx), Math.max(0, top - dy), Math.max(0, right - dx), Math.max(0, bottom - dy));
        if (anchor == null)
            anchor = new R.ClientAnchor();
        model.setRectPixels(anchor, rect);
        return anchor;
    }

    /** The part of the pane that shows cells. */
    public void getDocBounds(ImageObserver rect)
    {
        rect.set(getSheetPainter().m_rect);
    }

    public boolean isInDrawingClient(int x, int y)
    {
        return getSheetPainter().m_rect.contains(x, y);
    }

    /** Draws the frame the shape would have if the sizer scaled it by scale. */
    public void invertScaledShape(DrawingContext g, ShapeView view, short sizer, double[] scale)
    {
        ImageObserver rect = new ImageObserver();
        view.getScaledRect(sizer, scale, rect);
        drawFrame(g, rect, view.getRotation(), view.m_shape);
    }

    /** Draws the frame of the shape turned by a more. */
    public void rotateShape(DrawingContext g, ShapeView view, double a)
    {
        drawFrame(g, view.m_rc, view.addRotation(a, false), view.m_shape);
    }

    /** Draws the frame of the shape moved by dx, dy. */
    void moveShape(DrawingContext g, ShapeView view, int dx, int dy)
    {
        ImageObserver rect = new ImageObserver(view.m_rc.left + dx, view.m_rc.top + dy, view.m_rc.right + dx, view.m_rc.bottom + dy);
        drawFrame(g, rect, view.getRotation(), view.m_shape);
    }

    /** Draws the outline of rect turned by rotation about its centre (a line for a line shape). */
    void drawFrame(DrawingContext g, ImageObserver rect, double rotation, ShapeSpec shape)
    {
        int[] xs = { rect.left, rect.right, rect.right, rect.left };
        int[] ys = { rect.top, rect.top, rect.bottom, rect.bottom };
        // The centre is a double, so an odd width keeps its half pixel.
        double cx = (rect.left + rect.right) / 2.0, cy = (rect.top + rect.bottom) / 2.0;
        for (int i = 0; i < 4; i++) {
            double dx = xs[i] - cx, dy = ys[i] - cy;
            // The corners are rotated about the centre by the usual rotation matrix. Math.cos and
            // Math.sin take the rotation in radians.
            xs[i] = (int)Math.round(cx + dx * Math.cos(rotation) - dy * Math.sin(rotation));
            ys[i] = (int)Math.round(cy + dx * Math.sin(rotation) + dy * Math.cos(rotation));
        }
        // Drawing is clipped to the cell area. The clip is restored at the end.
        g.saveClip(getSheetPainter().m_rect);
        g.setPen(FRAME_COLOR);
        // For a line shape, m_bFlipV picks the diagonal: bottom-left to top-right (corners 3 to
        // 1), otherwise top-left to bottom-right (0 to 2).
        if (shape.m_eShape == 2) {
            if (shape.m_bFlipV)
                g.line(xs[3], ys[3], xs[1], ys[1]);
            else
                g.line(xs[0], ys[0], xs[2], ys[2]);
        }
        else {
            // The index wraps with % 4, so the last side closes back to corner 0.
            for (int i = 0; i < 4; i++)
                g.line(xs[i], ys[i], xs[(i + 1) % 4], ys[(i + 1) % 4]);
        }
        g.restoreClip();
    }

    /**
     * Draws the frame of a shape being placed by a drag from start to finish: a line for a line
     * (shape 2; from corner to corner when flip is allowed), an oval for an ellipse (1), else a
     * rectangle. The mode type is 1 for a shape, 2 for a form control (a rectangle).
     */
    void invertFrame(ShapeGraphics g, IntPoint start, IntPoint finish, short type, short shape, boolean erase, boolean allowFlip)
    {
        // The rectangle is normalised, so a drag in any direction gives a non-negative width and
        // height.
        int left = Math.min(start.x, finish.x), top = Math.min(start.y, finish.y);
        int w = Math.abs(finish.x - start.x), h = Math.abs(finish.y - start.y);
        g.saveClip(getSheetPainter().m_rect);
        g.setPen(FRAME_COLOR);
        if (type == 1 && shape == 2) {
            // With flip allowed, the line follows the drag. Otherwise it always runs from top-left
            // to bottom-right.
            if (allowFlip)
                g.line(start.x, start.y, finish.x, finish.y);
            else
                g.line(left, top, left + w, top + h);
        }
        else if (type == 1 && shape == 1)
            g.frameOval(left, top, w, h);
        else
            g.frameRect(left, top, w, h);
        g.restoreClip();
    }

    /** Draws the sizers and the rotator of a selected shape. */
    void paintHandles(DrawingContext g, ShapeView view)
    {
        IntPoint p = new IntPoint(), top = new IntPoint();
        g.saveClip(getSheetPainter().m_rect);
        g.setPen(FRAME_COLOR);
        // The rotator, a green dot joined to sizer 1, appears only for shapes that allow
        // transforms.
        if (view.m_shape.isAllowTransform()) {
            view.getSizerPoint((short)1, top);
            view.getSizerPoint((short)0, p);
            g.line(top.x, top.y, p.x, p.y);
            g.setFill(0xFF00C000);
            // Each handle is 2*SLOP+1 pixels wide and centred on its point. Example: with SLOP 3,
            // a handle is 7 pixels wide.
            g.fillOval(p.x - ShapeView.SLOP, p.y - ShapeView.SLOP, 2 * ShapeView.SLOP + 1, 2 * ShapeView.SLOP + 1);
            g.frameOval(p.x - ShapeView.SLOP, p.y - ShapeView.SLOP, 2 * ShapeView.SLOP + 1, 2 * ShapeView.SLOP + 1);
        }
        // White is set once and used for every sizer square.
        g.setFill(0xFFFFFFFF);
        for (short sizer = 1; sizer <= 8; sizer++) {
            // A line shows only the two sizers at its ends: 2 and 6 when flipped, 4 and 8
            // otherwise. This matches the diagonal drawFrame draws.
            if (view.m_shape.m_eShape == 2 && sizer != (view.m_shape.m_bFlipV ? 2 : 4) && sizer != (view.m_shape.m_bFlipV ? 6 : 8))
                continue;
            view.getSizerPoint(sizer, p);
            g.fillRect(p.x - ShapeView.SLOP, p.y - ShapeView.SLOP, 2 * ShapeView.SLOP + 1, 2 * ShapeView.SLOP + 1);
            g.frameRect(p.x - ShapeView.SLOP, p.y - ShapeView.SLOP, 2 * ShapeView.SLOP + 1, 2 * ShapeView.SLOP + 1);
        }
        g.restoreClip();
    }
}
