package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.PolylineShape;

/**
 * The layout of one pie (or ring) of a pie plot: the square it takes, its centre and radii, the
 * total of its values (each slice's share of it), and the placing of its labels so that they
 * keep apart and inside the chart.
 */
public class PieDelegate {

    /** The square the pie is drawn in. */
    public MutableBounds m_rect = new MutableBounds();
    public int m_centerX;
    public int m_centerY;
    public int m_majorAxis;
    public int m_minorAxis;
    /** The sum of the absolute values of the plotted points. */
    public double m_dAbsoluteSeriesYValueTotal;
    /** The widest and the tallest label that stands outside the pie. */
    int m_labelWidth;
    int m_labelHeight;

    private final SeriesRenderer m_series;
    private final boolean m_bLabelLayout;

    PieDelegate(SeriesRenderer series, boolean supportLabelLayout) {
        m_series = series;
        m_bLabelLayout = supportLabelLayout;
    }

    /** The layout of a pie whose labels are laid out (a 3D pie's). */
    public PieDelegate(SeriesRenderer series) {
        this(series, true);
    }

    public void init(boolean noMatterWhat) {
        double total = 0;
        ValueList values = m_series.getPlotValues(noMatterWhat);
        for (int i = 0, n = m_series.getSize(); i < n; i++) {
            // Absolute values are used, so a negative point takes a slice as large as its positive
            // would. Only the first getSize() values count.
            total += Math.abs(values.getValue(i).getYValue());
        }
        m_dAbsoluteSeriesYValueTotal = total;
    }

    public boolean isPaintable() {
        // With no points, or only zeros, there are no shares to divide, so the pie is not drawn.
        return m_series.getSize() > 0 && m_dAbsoluteSeriesYValueTotal > 0;
    }

    /**
     * Measures the labels; a pie laid out round its labels leaves room for those that stand
     * outside it (a pie of pie's second pie takes the place its first pie gives it).
     */
    public void sizeLabels(DrawingContext dc) {
        // The sizes are reset on each call, so a label hidden or moved onto its slice since the
        // last layout no longer reserves room.
        m_labelWidth = 0;
        m_labelHeight = 0;
        for (int i = 0, n = m_series.getSize(); i < n; i++) {
            PointLabel label = m_series.getPointLabelInfo(i);
            if (label.isVisible()) {
                label.computeSize(dc);
                // inside end (2) and centre (3) stand on the slice; best fit (9) and the rest outside
                if (m_bLabelLayout && label.getCurrentPosition() != 2 && label.getCurrentPosition() != 3) {
                    // Without label layout these stay 0, and getTile then leaves no room round the
                    // pie.
                    m_labelWidth = Math.max(m_labelWidth, label.width);
                    m_labelHeight = Math.max(m_labelHeight, label.height);
                }
            }
        }
    }

    public void checkPrevAndNextLabels(PointLabel label, int index, boolean moveOut) {
        checkPrevAndNextLabels(label, index, moveOut, true);
    }

    /**
     * Moves the label off the label of the point before it when the two overlap: away from the
     * pie's middle line, up in the upper half and down in the lower one (only when moveOut).
     */
    public void checkPrevAndNextLabels(PointLabel label, int index, boolean moveOut, boolean relayoutLine) {
        if (!moveOut || !label.isVisible()) {
            return;
        }
        // Only the nearest visible label before this one is checked: the break ends the search
        // whether or not the two overlap.
        for (int i = index - 1; i >= 0; i--) {
            PointLabel previous = m_series.getPointLabelInfo(i);
            if (!previous.isVisible()) {
                continue;
            }
            if (previous.intersects(label)) {
                if (label.midY() < m_centerY) {
                    // Above the centre the label goes just over the previous one: previous.y 100
                    // and height 20 give y 80.
                    label.y = previous.y - label.height;
                }
                else {
                    label.y = previous.bottom();
                }
                label.view2Model(false);
            }
            break;
        }
    }

    /**
     * Stacks the labels in a column on each side of the pie, top to bottom in the order of
     * their points on the right and in the reverse order on the left, kept inside rect, and
     * draws their leader lines.
     */
    public void adjustLabels4Stacked(MutableBounds rect, DrawingContext dc) {
        // The right side is stacked first, and each side starts again from rect.y.
        stackSide(rect, true);
        stackSide(rect, false);
        PolylineShape previous = null;
        // Each leader line is laid out knowing the line of the previous visible label.
        for (int i = 0, n = m_series.getSize(); i < n; i++) {
            PointLabel label = m_series.getPointLabelInfo(i);
            if (label.isVisible()) {
                label.layoutLine4Stacked(label.midX() >= m_centerX, m_series.getPlotGroup().getType(), i, previous);
                previous = label.m_polyline;
            }
        }
    }

    private void stackSide(MutableBounds rect, boolean right) {
        int next = rect.y;
        for (int k = 0, n = m_series.getSize(); k < n; k++) {
            // On the left the points are walked from the last, so the last point's label is placed
            // first, at the top.
            int i = right ? k : n - 1 - k;
            PointLabel label = m_series.getPointLabelInfo(i);
            if (!label.isVisible() || (label.midX() >= m_centerX) != right) {
                continue;
            }
            // A label only moves outward, to at least m_iX72 clear of the pie's square, and is
            // never pulled in toward it.
            label.x = right ? Math.max(label.x, m_rect.right() + m_series.m_painter.m_iX72)
                    : Math.min(label.x, m_rect.x - m_series.m_painter.m_iX72 - label.width);
            // Each label starts at or below the bottom of the one placed before it, so the column
            // does not overlap.
            label.y = Math.max(label.y, next);
            if (label.bottom() > rect.bottom()) {
                // A label that would pass rect's bottom is pulled up to end on it, even if it then
                // overlaps the one above. A label taller than rect goes to rect.y.
                label.y = Math.max(rect.y, rect.bottom() - label.height);
            }
            next = label.bottom();
            label.view2Model(false);
        }
    }

    /** Keeps the labels inside the chart and points their leader lines at the side facing the pie. */
    public void adjustLabels4BestFit() {
        adjustLabels4BestFit(false);
    }

    /**
     * As above; with rightOfPie (the bar of a bar of pie, its labels all on its right) every
     * leader line goes to the label's left edge.
     */
    void adjustLabels4BestFit(boolean rightOfPie) {
        ChartPainter painter = m_series.m_painter;
        for (int i = 0, n = m_series.getSize(); i < n; i++) {
            PointLabel label = m_series.getPointLabelInfo(i);
            if (!label.isVisible()) {
                continue;
            }
            // The label is clamped into the painter's bounds: a label 50 wide at x 980, with
            // right() 1000, moves to x 950. The max is applied last, so a label wider than the
            // bounds ends at painter.x.
            int x = Math.max(painter.x, Math.min(label.x, painter.right() - label.width));
            int y = Math.max(painter.y, Math.min(label.y, painter.bottom() - label.height));
            // Only a label that moved is passed back through view2Model.
            if (x != label.x || y != label.y) {
                label.setLocation(x, y);
                label.view2Model(false);
            }
            label.layoutLine4BestFit(rightOfPie || label.midX() >= m_centerX);
        }
    }
}
