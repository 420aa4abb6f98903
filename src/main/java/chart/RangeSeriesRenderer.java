package chart;

import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.Region;

/**
 * Draws a bubble series (chart type 9): each point is a circle at its X and Y value whose area
 * grows with its size value (the point's extra value). The largest bubble of the series is a
 * quarter of the plot's shorter side across; bubbles of no or negative size are not drawn.
 */
class RangeSeriesRenderer extends PointRenderer {

    private final NestedArray bubbles = new NestedArray(MutableBounds.class);

    RangeSeriesRenderer(ChartPainter painter) {
        super(painter);
    }

    public boolean checkType(Series series) {
        return series.getType() == 9;
    }

    public void init(Series series) {
        super.init(series);
        // Keeps one bounds per point, so getBubble(i) is valid for every index below getSize().
        ChartPainter.ensureRects(bubbles, getSize());
    }

    MutableBounds getBubble(int index) {
        return (MutableBounds) bubbles.getObject(index);
    }

    public void layout(DrawingContext dc) {
        AxisLayoutBase axisX = getXAxis();
        AxisLayoutBase axisY = getYAxis();
        ValueList values = getPlotValues();
        // Starting at 0 means a negative size can never be the largest. When every size is 0 or
        // negative, maxSize stays 0 and every bubble gets diameter 0.
        double maxSize = 0;
        for (int i = 0; i < getSize(); i++) {
            maxSize = Math.max(maxSize, values.getValue(i).getExtraValue());
        }
        MutableBounds plot = getClipRect();
        // Example: a 400 by 300 plot gives a largest bubble 75 across.
        double maxDiameter = Math.min(plot.width, plot.height) / 4.0;
        for (int i = 0; i < getSize(); i++) {
            DataPoint value = values.getValue(i);
            int x = axisX.getPointOfValue(value.getXValue(), false);
            int y = axisY.getPointOfValue(value.getYValue(), false);
            double size = value.getExtraValue();
            // The diameter grows with the square root of the size, so the area is proportional to
            // the size. A size a quarter of the largest gets half the diameter: 75 * 0.5 = 37.5,
            // which rounds to 38.
            int d = size > 0 && maxSize > 0 ? (int) Math.round(maxDiameter * Math.sqrt(size / maxSize)) : 0;
            // Halving is integer division, so a bubble of diameter 5 at x 100 starts at 98 and is
            // 5 wide.
            getBubble(i).setBounds(x - d / 2, y - d / 2, d, d);
            // The label is placed around the bubble's centre, using its radius.
            getPointLabelInfo(i).layoutAt(dc, x, y, d / 2);
        }
    }

    public void draw(DrawingContext dc) {
        for (int i = 0; i < getSize(); i++) {
            MutableBounds bubble = getBubble(i);
            // A zero width marks a bubble with no size or no positive largest size; such a bubble
            // is neither drawn nor hit.
            if (bubble.width > 0) {
                DataPoint point = getDataPoint(i);
                // The point's fill and line are set before the oval is filled and framed with
                // them.
                fillPoint(dc, point);
                strokePoint(dc, point);
                dc.fillOval(bubble.x, bubble.y, bubble.width, bubble.height);
                dc.frameOval(bubble.x, bubble.y, bubble.width, bubble.height);
            }
        }
    }

    /** The topmost (last drawn) bubble under the point is hit. */
    void hitTest(SelectionEvent selection) {
        // The search runs from the last bubble down, because later bubbles are drawn over earlier
        // ones.
        for (int i = getSize(); i-- > 0; ) {
            MutableBounds bubble = getBubble(i);
            if (bubble.width > 0 && bubble.contains(selection.m_x, selection.m_y)) {
                compareGUISelection(selection, getPointInfo(i));
                return;
            }
        }
    }

    public void add2PlotPaintRect(MutableBounds rect) {
        super.add2PlotPaintRect(rect);
        // Bubbles reach past the points' centres, so each bubble widens the paint rect.
        for (int i = getSize(); i-- > 0; ) {
            rect.add(getBubble(i));
        }
    }

    public Polygon getImageMapPolygon(int index) {
        return getBubble(index).createPolygon();
    }

    public void getSelectionRgn(Region region) {
        SelectionEvent.addObjectRects(region, bubbles);
    }

    public void getSelectionRgn4DataPoint(Region region, int index) {
        SelectionEvent.addRectRegion(region, getBubble(index));
    }
}
