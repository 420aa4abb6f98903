package chart;

import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;

/**
 * The axes of one value axis of a radar chart: a spoke (RadialAxisLayout) per category, all on
 * the value axis' scale and joined by its gridlines into rings, the category labels at the ends
 * of the spokes (RadarAxis), and the square the spokes run in. The series of the value axis put
 * their points on its spokes; the first spoke points up and the others follow clockwise.
 */
class YAxisLayer {

    ChartPainter painter;
    /** The square the spokes run in, centred in the plot. */
    MutableBounds bounds;

    private final NestedArray spokes;
    private final RadarAxis categoryAxis;

    YAxisLayer(ChartPainter painter) {
        this.painter = painter;
        bounds = new MutableBounds();
        spokes = new NestedArray(RadialAxisLayout.class);
        categoryAxis = new RadarAxis(this);
    }

    /**
     * Binds the layer to the plot's value axis: one spoke per category (at least one per
     * category label), each on that axis, and the category labels on the category axis.
     */
    void setAxis(Axis yAxis) {
        Axis xAxis = painter.getPlotArea().getXAxis(0);
        // The category axis is prepared before its label count is read below.
        categoryAxis.preInit(xAxis);
        categoryAxis.init();
        categoryAxis.prepareScale();
        // Enough spokes for every value and every category label, whichever is more.
        int count = Math.max(painter.getPlot().getValueCount(false),
                categoryAxis.getMainAxisLabelLevelInfo().getAxisLabelInfoCount());
        int old = spokes.getSize();
        spokes.setSize(count, true);
        // Existing spokes are reused; only the ones added past the old size are created.
        for (int i = old; i < count; i++) {
            spokes.setObject(i, new RadialAxisLayout(this));
        }
        // Every spoke, reused or new, is bound to the value axis again.
        for (int i = 0; i < count; i++) {
            RadialAxisLayout spoke = getSpoke(i);
            spoke.preInit(yAxis);
            spoke.init();
        }
    }

    int getSpokeCount() {
        return spokes.getSize();
    }

    /** The spoke of the given index, counted from 0 clockwise from the top. */
    RadialAxisLayout getSpoke(int i) {
        return (RadialAxisLayout) spokes.getObject(i);
    }

    /** The spoke of the category of the given number, counted from 1 as the points' X values are. */
    RadialAxisLayout getAxis(int category) {
        int n = getSpokeCount();
        // Out-of-range categories go to the nearest end. For example, with 5 spokes, category 0
        // maps to spoke 0 and category 7 to spoke 4.
        return getSpoke(Math.max(0, Math.min(n - 1, category - 1)));
    }

    /** The next spoke clockwise: a ring's gridline runs from a spoke to it. */
    RadialAxisLayout getAdjacentAxis(RadialAxisLayout spoke) {
        int i = spokes.find(spoke);
        // The last spoke wraps to the first, closing the ring.
        return getSpoke((i + 1) % getSpokeCount());
    }

    /** The value labels go along the first spoke only. */
    boolean showsLabels(RadialAxisLayout spoke) {
        // Checked first, since there is no spoke 0 with no categories.
        return getSpokeCount() > 0 && spoke == getSpoke(0);
    }

    /** The first value axis has its ticks on the default side, a second one on the other. */
    boolean isTickSideDefault() {
        return getGroup().isFirstAxis(this);
    }

    /** The category labels show for the first value axis, when the category axis is visible. */
    boolean isAxisVisible() {
        return getGroup().isFirstAxis(this) && categoryAxis.m_axis.isVisible();
    }

    Plot getChartFormat() {
        return painter.getPlot();
    }

    private YAxisGroup getGroup() {
        return (YAxisGroup) painter.getPlotInfo();
    }

    /** Something to draw: there are categories and room for the spokes. */
    boolean isPaintable() {
        return getSpokeCount() > 0 && bounds.width > 0 && bounds.height > 0;
    }

    void addToPlotPaintRect(MutableBounds r) {
        for (int i = getSpokeCount(); i-- > 0;) {
            getSpoke(i).add2PlotPaintRect(r);
        }
        categoryAxis.add2PlotPaintRect(r);
    }

    /**
     * Sizes the category labels and lets the plot make room for them, takes the largest square
     * centred in what is left, points the spokes, and scales the value axis along the first one
     * (the spokes share its scale).
     */
    void prepareLayout(DrawingContext dc) {
        YAxisGroup group = getGroup();
        categoryAxis.initScale(dc);
        if (group.isFirstAxis(this)) {
            // Only the first value axis makes room for the category labels, so a second one does
            // not take the space twice.
            group.layoutAxisLabels(categoryAxis);
        }
        // The side is the smaller of the group's width and height. For example, 300 by 200 gives a
        // 200 square centred on the group's middle.
        int size = Math.min(group.width, group.height);
        bounds.setBounds(group.midX() - size / 2, group.midY() - size / 2, size, size);
        int n = getSpokeCount();
        for (int i = 0; i < n; i++) {
            // Angles start at -90 (up) and are 360/n apart. For example, 4 spokes get -90, 0, 90
            // and 180, clockwise on the screen.
            getSpoke(i).setRadius(-90.0 + 360.0 * i / n);
        }
        if (n > 0) {
            // Only the first spoke's scale is computed; the others are on the same value axis.
            getSpoke(0).initScale(dc);
        }
    }

    /** Places the value labels along the spokes and the category labels at their ends. */
    void layout(DrawingContext dc) {
        for (int i = 0, n = getSpokeCount(); i < n; i++) {
            getSpoke(i).layout(dc);
        }
        categoryAxis.layoutLabels(dc, false);
    }

    /** The rings (the value axis' gridlines), behind everything. */
    void drawFirstPass(DrawingContext dc, SelectionEvent si) {
        for (int i = 0, n = getSpokeCount(); i < n; i++) {
            getSpoke(i).drawGrid(dc, si);
            getSpoke(i).drawAxisLines(dc, si, true);
        }
    }

    /** The spokes with their ticks. */
    void drawMiddlePass(DrawingContext dc, SelectionEvent si) {
        for (int i = 0, n = getSpokeCount(); i < n; i++) {
            getSpoke(i).drawAxis(dc, si);
            getSpoke(i).drawAxisLines(dc, si, false);
        }
    }

    /** The value and category labels, over the series. */
    void drawLastPass(DrawingContext dc, SelectionEvent si) {
        for (int i = 0, n = getSpokeCount(); i < n; i++) {
            getSpoke(i).drawLabels(dc, si);
        }
        categoryAxis.drawLabels(dc, si);
    }
}
