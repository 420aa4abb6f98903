package app.drawing.shapes;

import app.geometry.ImageObserver;
import app.geometry.IntPoint;

/**
 * A shape as a pane of the drawing view shows it: its rectangle in the view's pixels (before the
 * shape's rotation, which turns it about its centre), its selection handles and its hit tests.
 * The sizers are numbered clockwise from the top: 1 top, 2 top right, 3 right, 4 bottom right,
 * 5 bottom, 6 bottom left, 7 left, 8 top left; the rotator sits above the top sizer.
 */
public class ShapeView
{
    /** How far from a point or a line a press still hits it, in pixels. */
    static final int SLOP = 3;
    /** The distance of the rotator above the top of the shape, in pixels. */
    static final int ROTATOR_OFFSET = 20;

    ShapeSpec m_shape;
    PaneContext m_painter;
    /** The shape's rectangle in the view, unrotated. */
    final ImageObserver m_rc = new ImageObserver();
    /** Where a text box's text goes. */
    final ImageObserver m_rcTextRect = new ImageObserver();
    ShapeView m_next;
    /** What makes the drawable forms of pictures, for a view made only to paint; else null. */
    private ShapeAdapterFactory m_adapter;
    /** What paints the shape of a view made only to paint (a member of a group, a group); else null. */
    ShapePainter m_shapePainter;

    /** A view made empty, as a hosting view is: init gives it its shape and pane. */
    protected ShapeView()
    {
    }

    ShapeView(PaneContext painter, ShapeSpec shape, ImageObserver rc)
    {
        m_painter = painter;
        m_shape = shape;
        m_rc.set(rc);
        // Only this constructor and init with bind point the shape at a view. A view made only to
        // paint leaves the pane's view reference alone.
        shape.m_viewRef = new ShapeSpec.WeakShapeViewRef(this);
        // Each side moves in by TEXT_MARGIN, so the text rectangle is 2 * TEXT_MARGIN narrower and
        // lower than rc.
        m_rcTextRect.set(rc.left + ShapePainter.TEXT_MARGIN, rc.top + ShapePainter.TEXT_MARGIN,
                rc.right - ShapePainter.TEXT_MARGIN, rc.bottom - ShapePainter.TEXT_MARGIN);
    }

    /** A view of the shape over rc made only to paint it, with what makes its pictures drawable. */
    ShapeView(ShapeSpec shape, ImageObserver rc, ShapeAdapterFactory adapter)
    {
        // A view made only to paint has no pane, and its text rectangle is left unset. The methods
        // that reach through m_painter (isSelected, containsPoint, getAdapter, startEditTextbox)
        // need a pane view.
        m_painter = null;
        m_shape = shape;
        m_rc.set(rc);
        m_adapter = adapter;
    }

    /**
     * Gives an empty view its shape, its pane and its rectangle there; with bind the shape's view
     * reference points at this view, as the pane's own views do.
     */
    public void init(ShapeSpec shape, boolean bind, PaneContext painter, ImageObserver rc)
    {
        m_painter = painter;
        m_shape = shape;
        m_rc.set(rc);
        m_rcTextRect.set(rc.left + ShapePainter.TEXT_MARGIN, rc.top + ShapePainter.TEXT_MARGIN,
                rc.right - ShapePainter.TEXT_MARGIN, rc.bottom - ShapePainter.TEXT_MARGIN);
        if (bind)
            shape.m_viewRef = new ShapeSpec.WeakShapeViewRef(this);
    }

    /** Lets go of the shape when the view is dropped: the shape's view reference no longer points here. */
    public void uninit()
    {
        // The reference is cleared only while it still points here, so dropping an old view leaves
        // a newer view of the same shape bound.
        if (m_shape != null && m_shape.m_viewRef != null && m_shape.m_viewRef.get() == this)
            m_shape.m_viewRef = null;
    }

    /** The adapter the view works through: the sheet view's. */
    public app.clipboard.model.ViewAdapter getAdapter()
    {
        return m_painter.m_view.getSheetView().getAdapter();
    }

    /**
     * What answers hits on the shape in its own coordinates (origin at the rectangle's top left):
     * the shape itself where it can, else its rectangle, inside or near its outline.
     */
    public Hittable getShapeAdapter()
    {
        if (m_shape instanceof Hittable)
            return (Hittable)m_shape;
        return new Hittable() {
            public boolean hit(int x, int y, boolean hitFilledShapes)
            {
                int w = m_rc.getWidth(), h = m_rc.getHeight();
                // The edges count as inside. Without hitFilledShapes, only a band SLOP wide inside
                // the outline hits: with a width of 100, x from 0 to 3 or from 97 to 100.
                boolean inside = x >= 0 && y >= 0 && x <= w && y <= h;
                return inside && (hitFilledShapes || x <= SLOP || y <= SLOP || w - x <= SLOP || h - y <= SLOP);
            }
        };
    }

    /** The point of the view in the shape's own frame: its rotation undone. */
    public IntPoint toLocalPoint(int x, int y)
    {
        IntPoint p = new IntPoint(x, y);
        // The result is still measured from the view's origin; only the turn about the centre is
        // undone.
        rotate(p, true);
        return p;
    }

    /** What makes the drawable forms of the shape's pictures: the adapter of the sheet view. */
    public ShapeAdapterFactory getDrawingAdapter()
    {
        // A pane view casts the sheet view's adapter, so that adapter must be a
        // ShapeAdapterFactory.
        return m_adapter != null ? m_adapter : (ShapeAdapterFactory)m_painter.m_view.getSheetView().getAdapter();
    }

    /** What paints the shape of a view made only to paint. */
    ShapePainter getShapePainter()
    {
        return m_shapePainter;
    }

    public ShapeSpec getShape()
    {
        return m_shape;
    }

    /** Opens the edit of a text box's text over its text rectangle, if the shape may be changed. */
    public void startEditTextbox() throws app.codec.CellSecurityException
    {
        // The check runs only when the shape has a drawing with a client. Its exception stops the
        // edit before it opens.
        if (m_shape.m_dg != null && m_shape.m_dg.getClient() != null)
            m_shape.m_dg.getClient().checkAllowChanges(m_shape);
        m_painter.m_view.startEditTextbox(m_shape.m_ct, m_rcTextRect);
    }

    public PaneContext getPainter()
    {
        return m_painter;
    }

    public ImageObserver getRC()
    {
        return m_rc;
    }

    /** The next view of the pane, below this one, or null. */
    public ShapeView getNext()
    {
        return m_next;
    }

    public boolean isSelected()
    {
        return m_painter.m_view.getSelection().isSelected(m_shape);
    }

    /** The view that the shape hosts (a form control's or a chart's), or null for a plain shape. */
    public app.clipboard.model.BaseView2 getView()
    {
        return null;
    }

    /** The controller of the hosted view, or null for a plain shape. */
    public app.clipboard.model.ViewController getController()
    {
        return null;
    }

    /** The turn of the shape about its centre in the view, or null when it is not turned. */
    public app.geometry.Transform getTransform()
    {
        double r = getRotation();
        // No turn gives null rather than an identity transform.
        if (r == 0)
            return null;
        return new app.geometry.Transform(java.awt.geom.AffineTransform.getRotateInstance(r,
                (m_rc.left + m_rc.right) / 2.0, (m_rc.top + m_rc.bottom) / 2.0));
    }

    /** Whether the shape hosts a form control, whose controller gets the mouse and keys: a plain shape does not. */
    public boolean isFormControl()
    {
        return false;
    }

    /** Whether the hosted view keeps a selection of its own (the keys go to it): a plain shape's does not. */
    public boolean isPrivateState()
    {
        return false;
    }

    /** Whether the hosted view is painted over the other shapes: a plain shape is painted in its order. */
    public boolean isPaintOnTop()
    {
        return false;
    }

    /** The shape's rotation, clockwise in radians. */
    public double getRotation()
    {
        return m_shape.getRotation();
    }

    /** The rotation after turning by a more, in [0, 2 pi); snap rounds it to whole degrees. */
    public double addRotation(double a, boolean snap)
    {
        // Java's % keeps the sign of the dividend, so a negative result is brought into range by
        // adding 2 pi. For example, -pi/2 gives 3 pi/2.
        double r = (getRotation() + a) % (2 * Math.PI);
        if (r < 0)
            r += 2 * Math.PI;
        if (snap)
            r = Math.toRadians(Math.round(Math.toDegrees(r)) % 360);
        return r;
    }

    /** Turns the point by the shape's rotation about its centre; back turns it the other way. */
    void rotate(IntPoint p, boolean back)
    {
        double r = back ? -getRotation() : getRotation();
        if (r == 0)
            return;
        double cx = (m_rc.left + m_rc.right) / 2.0, cy = (m_rc.top + m_rc.bottom) / 2.0;
        double dx = p.x - cx, dy = p.y - cy;
        // With y growing downwards, a positive angle turns clockwise on the screen. The result is
        // rounded to whole pixels, so a turn and a turn back may be off by one.
        p.set((int)Math.round(cx + dx * Math.cos(r) - dy * Math.sin(r)),
                (int)Math.round(cy + dx * Math.sin(r) + dy * Math.cos(r)));
    }

    /**
     * Whether the point is on the shape: inside its (turned) rectangle, or near a line, where the
     * pane shows cells (a part scrolled under the headers is not shown).
     */
    public boolean containsPoint(int x, int y)
    {
        // This test is on the view point, before the turn is undone.
        if (!m_painter.isInDrawingClient(x, y))
            return false;
        IntPoint p = new IntPoint(x, y);
        rotate(p, true);
        if (m_shape.m_eShape == 2) {
            // A line runs from top left to bottom right, or with m_bFlipV from bottom left to top
            // right (geometry 2, as ShapeType.getGeometry gives it).
            int y1 = m_shape.m_bFlipV ? m_rc.bottom : m_rc.top, y2 = m_shape.m_bFlipV ? m_rc.top : m_rc.bottom;
            return java.awt.geom.Line2D.ptSegDist(m_rc.left, y1, m_rc.right, y2, p.x, p.y) <= SLOP;
        }
        return p.x >= m_rc.left && p.x <= m_rc.right && p.y >= m_rc.top && p.y <= m_rc.bottom;
    }

    public boolean hit(int x, int y)
    {
        return m_shape.m_visible && containsPoint(x, y);
    }

    /** Where the sizer is in the view, the shape's rotation taken in. */
    void getSizerPoint(int sizer, IntPoint p)
    {
        // The centre is rounded down to whole pixels.
        int cx = (m_rc.left + m_rc.right) / 2, cy = (m_rc.top + m_rc.bottom) / 2;
        // Sizers 1 and 5 sit at the centre across, 6 to 8 at the left, and the others at the
        // right. Likewise 3 and 7 sit at the centre down, 4 to 6 at the bottom, and the others at
        // the top.
        int x = sizer == 1 || sizer == 5 ? cx : sizer >= 6 ? m_rc.left : m_rc.right;
        int y = sizer == 3 || sizer == 7 ? cy : sizer >= 4 && sizer <= 6 ? m_rc.bottom : m_rc.top;
        // Sizer 0 is the rotator: ROTATOR_OFFSET above the top centre, turned with the shape.
        if (sizer == 0) {
            x = cx;
            y = m_rc.top - ROTATOR_OFFSET;
        }
        p.set(x, y);
        rotate(p, false);
    }

    /**
     * The sizer of a selected shape at the point, or 0. A line has only its two ends. Handles
     * are hit only where the pane shows cells, as they are drawn.
     */
    public short hitSizers(int x, int y)
    {
        if (!isSelected() || !m_painter.isInDrawingClient(x, y))
            return 0;
        IntPoint p = new IntPoint();
        // On a small shape whose handles overlap, the lowest-numbered sizer wins.
        for (short sizer = 1; sizer <= 8; sizer++) {
            // A line keeps only the sizers at its ends: 8 and 4, or 2 and 6 when flipped, matching
            // the segment containsPoint tests.
            if (m_shape.m_eShape == 2 && sizer != (m_shape.m_bFlipV ? 2 : 4) && sizer != (m_shape.m_bFlipV ? 6 : 8))
                continue;
            getSizerPoint(sizer, p);
            // A handle hits within a square of side 2 * SLOP + 1 about it, in view pixels, since
            // getSizerPoint has already turned it.
            if (Math.abs(p.x - x) <= SLOP && Math.abs(p.y - y) <= SLOP)
                return sizer;
        }
        return 0;
    }

    /** Whether the point is on the rotator of a selected shape that may be turned. */
    public boolean hitRotator(int x, int y)
    {
        if (!isSelected() || !m_shape.isAllowTransform() || !m_painter.isInDrawingClient(x, y))
            return false;
        IntPoint p = new IntPoint();
        getSizerPoint(0, p);
        return Math.abs(p.x - x) <= SLOP && Math.abs(p.y - y) <= SLOP;
    }

    /** The resize cursor (1 to 8, as the sizers) that points the way the sizer is turned on the screen. */
    public short getPhysicalCursor(short sizer)
    {
        // The turn is counted in 45-degree steps. For example, at 100 degrees the turn is 2, so
        // sizer 1 (top) shows cursor 3 (right).
        int turn = (int)Math.round(Math.toDegrees(getRotation()) / 45);
        return (short)((sizer - 1 + turn) % 8 + 1);
    }

    /**
     * The scale in x and y that dragging the sizer from begin to end gives the shape; the drag is
     * taken along the shape's own (turned) axes.
     */
    public void calcScale(short sizer, IntPoint begin, IntPoint end, double[] scale)
    {
        double r = getRotation();
        double dx = end.x - begin.x, dy = end.y - begin.y;
        // The drag is turned back into the shape's own axes.
        double ux = dx * Math.cos(r) + dy * Math.sin(r), uy = -dx * Math.sin(r) + dy * Math.cos(r);
        // Width and height are at least 1, so a shape of no size does not divide by zero.
        int w = Math.max(1, m_rc.getWidth()), h = Math.max(1, m_rc.getHeight());
        // A left sizer (6 to 8) grows as the drag goes left. For example, w 100 and a drag of 20
        // to the left on sizer 7 give (100 + 20) / 100 = 1.2. A drag past the opposite side gives
        // zero or less.
        scale[0] = sizer == 1 || sizer == 5 ? 1 : sizer >= 6 ? (w - ux) / w : (w + ux) / w;
        // A top sizer (8, 1, 2) grows as the drag goes up, that is as uy goes negative.
        scale[1] = sizer == 3 || sizer == 7 ? 1 : sizer >= 4 && sizer <= 6 ? (h + uy) / h : (h - uy) / h;
    }

    /**
     * The rectangle of the shape scaled as the sizer does: the side or corner opposite the sizer
     * stays where it is (on the screen, for a turned shape).
     */
    void getScaledRect(short sizer, double[] scale, ImageObserver rect)
    {
        int w = (int)Math.round(m_rc.getWidth() * scale[0]), h = (int)Math.round(m_rc.getHeight() * scale[1]);
        // For a left sizer the right edge stays; otherwise the left edge does.
        int left = sizer >= 6 ? m_rc.right - w : m_rc.left;
        int top = sizer == 8 || sizer == 1 || sizer == 2 ? m_rc.bottom - h : m_rc.top;
        // A negative size, from a drag past the opposite side, is put back in order here, so left
        // <= right and top <= bottom.
        rect.set(Math.min(left, left + w), Math.min(top, top + h), Math.max(left, left + w), Math.max(top, top + h));
        if (getRotation() != 0) {
            // keep the fixed point in place: the centre moves by the turn of its shift
            IntPoint fixed = new IntPoint(sizer >= 6 ? m_rc.right : m_rc.left,
                    sizer == 8 || sizer == 1 || sizer == 2 ? m_rc.bottom : m_rc.top);
            IntPoint moved = new IntPoint(fixed.x, fixed.y);
            // fixed becomes where the kept corner is on the screen under the old turn. moved keeps
            // the same corner unturned, to be turned about the new centre.
            rotate(fixed, false);
            double r = getRotation();
            double cx = (rect.left + rect.right) / 2.0, cy = (rect.top + rect.bottom) / 2.0;
            double dx = moved.x - cx, dy = moved.y - cy;
            double fx = cx + dx * Math.cos(r) - dy * Math.sin(r), fy = cy + dx * Math.sin(r) + dy * Math.cos(r);
            // The difference between the two puts the kept corner back where it was on the screen.
            int sx = (int)Math.round(fixed.x - fx), sy = (int)Math.round(fixed.y - fy);
            rect.set(rect.left + sx, rect.top + sy, rect.right + sx, rect.bottom + sy);
        }
    }
}
