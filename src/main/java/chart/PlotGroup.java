package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.SharedCopyable;

/**
 * The series of a plot drawn the same way: its chart type (0 column, 1 line, 2 area, 4 bar,
 * 6 pie, 7 doughnut, 8 scatter, 10 pie of pie, 11 radar, 12 filled radar, 13 surface), whether the
 * series stand side by side, stacked or stacked to 100%, and the type's own settings.
 */
public class PlotGroup extends SharedCopyable {
    /**
     * The grouping values: side by side, stacked, stacked to 100%.
     */
    public static final short eStandard = 0, eStacked = 1, ePercent = 2;

    Plot plot;
    AxesCollection axes;
    private short type;
    private short grouping;
    /**
     * Gap width and gap depth start at 150%, the doughnut hole at 50%, and the second pie at 75%
     * of the first.
     */
    private int gapWidth = 150;
    private int overlap;
    private int gapDepth = 150;
    private int startAngle;
    private int doughnutPercent = 50;
    private int secondPieSize = 75;
    private int splitType;
    private double splitValue;
    public boolean m_bVaryColors;
    private boolean barOfPie;
    private boolean[] customSplit;
    private short barShape;
    /** The lines joining stacked bars (and a pie of pie's pies). */
    private ChartAreaHandle seriesLines;
    /** A line or stock group's drop lines, high-low lines and up and down bars. */
    StockChartFormat m_stock;

    PlotGroup(Plot plot, AxesCollection axes, short type) {
        this.plot = plot;
        this.axes = axes;
        this.type = type;
        // Pie (6), doughnut (7) and pie of pie (10) colour each point on its own.
        m_bVaryColors = type == 6 || type == 7 || type == 10;
        seriesLines = new ChartAreaHandle(plot);
        seriesLines.m_line.setNone();
        // A new group shows no stock parts: its lines hidden, its bars automatic but not shown.
        m_stock = new StockChartFormat(this);
        m_stock.resetLines();
        m_stock.m_dropLines.m_line.setNone();
        m_stock.m_highLowLines.m_line.setNone();
    }

    protected PlotGroup(PlotGroup src, CopyContext cc) {
        super(src, cc);
    }

    public Copyable newSharedInstance(CopyContext cc) {
        return new PlotGroup(this, cc);
    }

    public void copyShared(CopySource src, CopyContext cc) {
        PlotGroup g = (PlotGroup) src;
        type = g.type;
        grouping = g.grouping;
        gapWidth = g.gapWidth;
        overlap = g.overlap;
        gapDepth = g.gapDepth;
        startAngle = g.startAngle;
        doughnutPercent = g.doughnutPercent;
        secondPieSize = g.secondPieSize;
        splitType = g.splitType;
        splitValue = g.splitValue;
        m_bVaryColors = g.m_bVaryColors;
        barOfPie = g.barOfPie;
        // The marks are cloned, so marking a point in the copy leaves the source's marks
        // unchanged.
        customSplit = g.customSplit == null ? null : g.customSplit.clone();
        barShape = g.barShape;
        bubbleSize = g.bubbleSize;
        super.copyShared(src, cc);
        // Plot and axes are the copies already made by the plot; the series lines and stock parts
        // get clones of their own.
        plot = (Plot) ChartLimits.getDstCopy(g.plot, cc);
        axes = (AxesCollection) ChartLimits.getDstCopy(g.axes, cc);
        seriesLines = (ChartAreaHandle) ChartLimits.clone(g.seriesLines, cc);
        m_stock = (StockChartFormat) ChartLimits.clone(g.m_stock, cc);
    }

    /**
     * Error bars along the values go with columns, bars, lines, areas, scatter and bubble charts;
     * along x (xDirection) only with scatter and bubble charts.
     */
    public boolean usesErrorBars(boolean xDirection) {
        if (xDirection)
            return type == 8 || type == 9;
        return type == 0 || type == 1 || type == 2 || type == 4 || type == 8 || type == 9;
    }

    public ChartElement getSeriesLines() {
        return seriesLines;
    }

    public ChartElement getStockDropLines() {
        return m_stock.m_dropLines;
    }

    public ChartElement getStockHighLowLines() {
        return m_stock.m_highLowLines;
    }

    public OpenCloseBars getStockUpBars() {
        return m_stock.m_upBars;
    }

    public OpenCloseBars getStockDownBars() {
        return m_stock.m_downBars;
    }

    public boolean isStockOpenCloseBarsVisible() {
        return m_stock.isOpenCloseBarsVisible();
    }

    public void setStockOpenCloseBarsVisible(boolean visible) {
        m_stock.setOpenCloseBarsVisible(visible);
    }

    /** The group shows stock parts: high-low or drop lines, or up and down bars. */
    public boolean hasStockOptions() {
        return m_stock.hasVisibleBars();
    }

    /** The group changed: its series are built anew and the chart laid out (checkParent: from the plot's first layout on). */
    void updateChart(boolean checkParent) {
        for (int i = 0, n = getSeriesCount(); i < n; i++)
            getSeries(i).invalidate();
        // The chart is told only when the plot has one.
        if (plot.chartModel != null)
            plot.chartModel.invalidate(checkParent ? 0xE03 : 0x603);
    }

    public ChartModel getChart() {
        return plot.chartModel;
    }

    public Plot getPlot() {
        return plot;
    }

    public AxesCollection getAxes() {
        return axes;
    }

    public short getType() {
        return type;
    }

    /** A pie or doughnut colours each point on its own; the other types colour by series. */
    public void setType(short type) {
        if (this.type != type) {
            this.type = type;
            m_bVaryColors = type == 6 || type == 7 || type == 10;
            // A grouping that the new type cannot keep falls back to standard.
            if (grouping != eStandard && !canStack())
                grouping = eStandard;
            // Stacked groups get full overlap and others none, so any overlap set before is lost.
            overlap = grouping != eStandard ? 100 : 0;
            invalidate();
        }
    }

    /** Columns, bars, lines and areas can be stacked. */
    public boolean canStack() {
        return type == 0 || type == 1 || type == 2 || type == 4;
    }

    public short getGrouping() {
        return grouping;
    }

    /** Standard, stacked or percent; stacked bars and columns overlap fully. */
    public void setGrouping(short grouping) {
        // Stacking asked of a type that cannot stack gives standard.
        this.grouping = canStack() ? grouping : eStandard;
        overlap = this.grouping != eStandard ? 100 : 0;
        invalidate();
    }

    public boolean doStack() {
        return grouping != eStandard;
    }

    /** Stacked or stacked to 100% (R/ChartXmlWriter then asks isPercent). */
    public boolean isStacked() {
        return grouping != eStandard;
    }

    public boolean doPercent() {
        return grouping == ePercent;
    }

    public boolean isPercent() {
        return doPercent();
    }

    /** Stacked columns and bars join their series by series lines. */
    public boolean usesSeriesLines() {
        return (type == 0 || type == 4) && doStack();
    }

    /** Side by side: columns or bars not stacked (in 3D, as the 3D view clusters them, else one behind another). */
    public boolean isClustered() {
        return grouping == eStandard && (type == 0 || type == 4) && (!do3Dimensional() || plot.getThreed().doClustered());
    }

    public boolean do3Dimensional() {
        return plot.do3Dimensional();
    }

    /** The gap between clusters of bars, in percent of a bar's width. */
    public int getGapWidth() {
        return gapWidth;
    }

    public int getXGapRatio() {
        return gapWidth;
    }

    public void setGapWidth(int gapWidth) {
        this.gapWidth = gapWidth;
        invalidate();
    }

    /**
     * The gap between the bars of a cluster in percent of a bar's width: the negated overlap
     * (-100 for bars on each other, as stacked bars stand; R/ChartXmlWriter writes it negated back).
     */
    public int getBarGapRatio() {
        // An overlap of 100 gives -100, and an overlap of -50 (a gap of half a bar) gives 50.
        return -overlap;
    }

    public void setBarGapRatio(int gapRatio) {
        this.overlap = -gapRatio;
        invalidate();
    }

    public int getGapDepth() {
        return gapDepth;
    }

    public void setGapDepth(int gapDepth) {
        this.gapDepth = gapDepth;
        invalidate();
    }

    /** The angle of a pie's first slice, in degrees clockwise from the top. */
    public int getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(int angle) {
        startAngle = angle;
        invalidate();
    }

    public int getDoughnutPercent() {
        return doughnutPercent;
    }

    /** The doughnut's hole in percent of its size (as a file gives it). */
    public void setDoughnutPercent(int percent) {
        doughnutPercent = percent;
        invalidate();
    }

    public boolean isVaryColors() {
        return m_bVaryColors;
    }

    public void setVaryColors(boolean b) {
        m_bVaryColors = b;
        invalidate();
    }

    /** 0 box, 1 cylinder, 2 pyramid. */
    short getBarShape() {
        return barShape;
    }

    public void setBarShape(short shape) {
        barShape = shape;
        invalidate();
    }

    public boolean isBOPPOPTypeBar() {
        return barOfPie;
    }

    public void setBOPPOPTypeBar(boolean b) {
        barOfPie = b;
        invalidate();
    }

    public int getBOPPOPSizePercent() {
        return secondPieSize;
    }

    /** The second pie's size in percent of the first's. */
    public void setBOPPOPSizePercent(int percent) {
        secondPieSize = percent;
        invalidate();
    }

    public int getBOPPOPGapRatio() {
        return gapWidth;
    }

    /**
     * How the points of the second pie (or bar) of a pie of pie are chosen: 0 the last ones (the
     * split value is their number), 1 those below the split value, 2 those below the split value
     * in percent of the total, 3 those marked one by one (setCustomSplit).
     */
    public int getBOPPOPSplitType() {
        return splitType;
    }

    public void setBOPPOPSplit(int type, double value) {
        splitType = type;
        splitValue = value;
        invalidate();
    }

    public boolean isCustomSplit(int point) {
        // Points past the array were never marked.
        return customSplit != null && point < customSplit.length && customSplit[point];
    }

    public void setCustomSplit(int point, boolean second) {
        if (customSplit == null || point >= customSplit.length) {
            // Grows to hold the point and keeps the marks: marking point 5 in an array of 3 gives
            // an array of 6.
            boolean[] b = new boolean[point + 1];
            if (customSplit != null)
                System.arraycopy(customSplit, 0, b, 0, customSplit.length);
            customSplit = b;
        }
        customSplit[point] = second;
        invalidate();
    }

    /**
     * Whether the point of the series goes to the second pie, as the split type says; by position
     * with no split value set, the last third of the points go.
     */
    boolean isSecondaryValue(Series s, int point) {
        DataPoint p = s.getDataPoint(point);
        switch (splitType) {
        case 0:
            int n = s.getDataPointCount();
            // A fractional split value is cut down. With 10 points and no value set, the last 3
            // (points 7 to 9) go; a count above n sends them all.
            int count = splitValue > 0 ? (int) splitValue : n / 3;
            return point >= n - count;
        case 1:
            // Compared by absolute value.
            return p.getYValueAbsolute() < splitValue;
        case 2:
            double total = 0;
            for (int i = 0; i < s.getDataPointCount(); i++)
                total += s.getDataPoint(i).getYValueAbsolute();
            // With a zero total, no point goes. With values 10, 30 and 60 and a split of 15, only
            // the first (10%) goes.
            return total > 0 && p.getYValueAbsolute() / total * 100 < splitValue;
        default:
            // Type 3 and any other number use the marks.
            return isCustomSplit(point);
        }
    }

    public double getBOPPOPSplitValue() {
        return splitValue;
    }

    public boolean isBOPPOPAutoSplit() {
        // Automatic means by position with no value, which takes the last third.
        return splitType == 0 && splitValue == 0;
    }

    /** A filled radar (12) has no category labels around it; a radar (11) has. */
    public boolean isRadarAxisLabels() {
        return type == 11;
    }

    public int getSeriesCount() {
        int n = 0;
        // Counted by walking the plot's series, so a group's order is the plot's order.
        for (int i = 0; i < plot.getSeriesCount(); i++)
            if (plot.getSeries(i).group == this)
                n++;
        return n;
    }

    public Series getSeries(int i) {
        for (int j = 0; j < plot.getSeriesCount(); j++) {
            Series s = plot.getSeries(j);
            // i counts down over this group's series, giving the i-th in plot order, or null when
            // there are fewer.
            if (s.group == this && i-- == 0)
                return s;
        }
        return null;
    }

    public Series getFirstSeries() {
        return getSeries(0);
    }

    /** Every series of a group is plotted (no series is hidden). */
    public int getPlottableSeriesCount() {
        return getSeriesCount();
    }

    public Series getPlottableSeries(int i) {
        return getSeries(i);
    }

    int indexOf(Series s) {
        for (int i = 0, n = getSeriesCount(); i < n; i++)
            if (getSeries(i) == s)
                return i;
        return -1;
    }

    void invalidate() {
        for (int i = 0, n = getSeriesCount(); i < n; i++)
            getSeries(i).invalidate();
        // the values plotted change with the type and grouping: the scales are taken anew
        if (plot.chartModel != null)
            plot.chartModel.m_bDataSourceNeedsValidated = true;
        if (plot.chartModel != null)
            plot.chartModel.invalidate(0x603);
    }

    /**
     * Builds the points of every series of the group, then stacks them: each point's value is put
     * on the sum of the same category's values of the series before it (positive values on the
     * positive sum, negative on the negative one), and its extra value is where it starts. In
     * percent, the values are first taken as shares of the category's total of absolute values.
     */
    void validateSeries() {
        // count is the length of the longest series, so the sums cover every category.
        int n = getSeriesCount(), count = 0;
        for (int i = 0; i < n; i++) {
            Series s = getSeries(i);
            s.buildPoints();
            count = Math.max(count, s.getSeriesData().getDataPointCount());
        }
        if (!doStack())
            return;
        double[] total = new double[count];
        // The totals are of absolute values, so negative points count toward the 100% too.
        if (doPercent())
            for (int i = 0; i < n; i++)
                for (int j = 0, m = getSeries(i).getSeriesData().getDataPointCount(); j < m; j++)
                    total[j] += getSeries(i).getDataPoint(j).getYValueAbsolute();
        double[] up = new double[count], down = new double[count];
        for (int i = 0; i < n; i++) {
            Series s = getSeries(i);
            for (int j = 0, m = s.getSeriesData().getDataPointCount(); j < m; j++) {
                DataPoint p = s.getDataPoint(j);
                double v = p.getYValue();
                if (doPercent())
                    v = total[j] != 0 ? v / total[j] * 100 : 0;
                // Values 2, -3 and 5 in one category end at 2, -3 and 7, starting at 0, 0 and 2.
                // In percent (total 10) they end at 20, -30 and 70.
                double[] base = v < 0 ? down : up;
                // The start is taken before the value is added.
                p.setExtraValue(base[j]);
                base[j] += v;
                p.setYValue(base[j]);
            }
        }
    }

    /** The size of the largest bubble, in percent of its automatic size (a bubble chart's). */
    private int bubbleSize = 100;
    public int getBubbleSize() {
        return bubbleSize;
    }

    public void setBubbleSize(int percent) {
        bubbleSize = percent;
        invalidate();
    }

    /** A split by position: the number of the last points that go to the second pie. */
    public int getBOPPOPSplitPosition() {
        // The split value is cut down: 2.7 gives 2.
        return (int) splitValue;
    }

    /** A split by percent: the percent of the total below which a point goes to the second pie. */
    public int getBOPPOPSplitPercent() {
        return (int) splitValue;
    }
}
