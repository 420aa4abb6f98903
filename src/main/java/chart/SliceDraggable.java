package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;

/**
 * Drags a pie slice out of its pie or back in. The slice's outline follows the mouse along the
 * ray from the pie's centre through the point where the drag started; at the end the point's
 * explosion grows by the distance dragged, in percent of the pie's radius.
 */
public class SliceDraggable extends DragTracker {

    /** The pie's centre. */
    protected int x1, y1;
    /** Where the dragged outline has got to, on the ray. */
    protected int x2, y2;

    private final DataPointInfo m_pointInfo;
    private final Polygon m_current = new Polygon();
    private final Polygon m_last = new Polygon();
    private int m_iLastX2, m_iLastY2;
    private int m_iStartRadius;

    public SliceDraggable(SelectionTool tool, DataPointInfo pointInfo) {
        super(tool);
        m_pointInfo = pointInfo;
    }

    public SeriesRenderer getSeriesInfo() {
        return m_pointInfo.m_seriesInfo;
    }

    public int getPointIndex() {
        return getSeriesInfo().getPointInfoArray().find(m_pointInfo);
    }

    public void startDrag(int x, int y) {
        MutableBounds pie = getBounds();
        x1 = pie.midX();
        y1 = pie.midY();
        x2 = m_iLastX2 = x;
        y2 = m_iLastY2 = y;
        // getRadius2 reads x1..y2, so it must follow their assignment. A start on the centre gives
        // 0, which turns move into a no-op.
        m_iStartRadius = getRadius2();
        Polygon slice = getSeriesInfo().getDataPointPolygon(getPointIndex());
        // With no polygon for the point, both outlines keep what they held before.
        if (slice != null) {
            m_current.set(slice);
            m_last.set(slice);
        }
        super.startDrag(x, y);
    }

    /** The mouse is projected on the ray; the slice never goes back past the centre. */
    public void move(int x, int y) {
        // A drag that starts on the centre has no ray to follow, and the divisions below would be
        // by zero, so the outline stays where it is.
        if (m_iStartRadius == 0) {
            return;
        }
        // The ray's direction, divided by the start radius. This gives a unit vector when m_iCurX,
        // m_iCurY lies at that radius from the centre. For example, centre (100,100) and start
        // (130,140) give radius 50 and (0.6, 0.8).
        double ux = (double) (m_iCurX - x1) / m_iStartRadius;
        double uy = (double) (m_iCurY - y1) / m_iStartRadius;
        // The mouse projected on the ray, and never less than 0. With the example above, the mouse
        // at (160,100) gives t = 36 and the point (122,129). A mouse behind the centre stops the
        // outline at the centre.
        double t = Math.max(0, (x - x1) * ux + (y - y1) * uy);
        int nx = x1 + (int) Math.round(ux * t);
        int ny = y1 + (int) Math.round(uy * t);
        // The polygon moves by the step from the last projected point, so x2 and y2 must be
        // updated only after this call.
        translatePolygons(nx - x2, ny - y2);
        x2 = nx;
        y2 = ny;
    }

    public void size(int x, int y) {
        move(x, y);
    }

    public void view2Model() {
        int radius = getBounds().width / 2;
        // A zero-width pie would divide by zero. A drag that ends at its start radius leaves the
        // explosion alone.
        if (radius <= 0 || !isNewPositionSinceStart()) {
            return;
        }
        DataPoint dp = getSeriesInfo().getDataPoint(getPointIndex());
        // The change is in percent of the radius, truncated toward zero. For example, radius 100
        // dragged 25 out adds 25, and dragged 7 in adds -7. The result is kept within 0..1000.
        int explosion = dp.getExplosionForLayout() + (getRadius2() - m_iStartRadius) * 100 / radius;
        dp.getSeries().setPointExplosion(dp.getIndex(), Math.max(0, Math.min(explosion, 1000)));
    }

    public void copyCurrent() {
        // After each redraw the last outline and point catch up with the current ones, which
        // isNewPosition compares against.
        m_last.set(m_current);
        m_iLastX2 = x2;
        m_iLastY2 = y2;
    }

    public boolean isNewPosition() {
        return x2 != m_iLastX2 || y2 != m_iLastY2;
    }

    public void invertCurrent(DrawingContext dc) {
        dc.invert(getCurrentPolygon());
    }

    public void invertLast(DrawingContext dc) {
        dc.invert(getLastPolygon());
    }

    /** The pie's bounds, widened by how far the slice was dragged. */
    public MutableBounds getCurPaintRect(MutableBounds rc) {
        rc.setBounds(getBounds());
        // Grown by the distance dragged in either direction, so both the pulled-out and the
        // pushed-in outline fall inside.
        int d = Math.abs(getRadius2() - m_iStartRadius) + m_painter.m_iX18;
        rc.grow(d, d);
        return rc;
    }

    public void invalidateView(boolean update) {
        invalidatePaintRect();
    }

    public boolean doInvalidateAfterOnScreenDrag() {
        return true;
    }

    /** The name of the dragged item for the undo entry (a data point's). */
    public int getUndoID() {
        return 0x4000000e;
    }

    /** A copy of the square the pie is drawn in. */
    protected MutableBounds getBounds() {
        // A new object each call, so callers may grow or move it without touching the pie
        // delegate's rect.
        MutableBounds bounds = new MutableBounds();
        bounds.setBounds(getSeriesInfo().getPieDelegate().m_rect);
        return bounds;
    }

    protected Polygon getCurrentPolygon() {
        return m_current;
    }

    protected Polygon getLastPolygon() {
        return m_last;
    }

    /** The distance from the pie's centre to the dragged outline's point. */
    protected int getRadius2() {
        return (int) PieGeometry.getRadius(x1, y1, x2, y2);
    }

    protected void translatePolygons(int x, int y) {
        // Only the current outline moves; the last one changes only through copyCurrent.
        m_current.translate(x, y);
    }

    private boolean isNewPositionSinceStart() {
        return getRadius2() != m_iStartRadius;
    }
}
