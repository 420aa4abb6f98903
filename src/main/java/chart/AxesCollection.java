package chart;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.SharedCopyable;

/**
 * The axes of one axis group of a plot (0 primary, 1 secondary): for each axis type (0 x or
 * category, 1 y or value, 2 z or series) its title text and whether the title is shown.
 */
public class AxesCollection extends SharedCopyable {
    Plot plot;
    private short axisGroup;
    private CellValue[] titles = new CellValue[3];
    private boolean[] titleVisible = new boolean[3];
    /** The axes by type: 0 the category (x) axis, 1 the value (y) axis, 2 the series (z) axis. */
    private Axis[] axisList = new Axis[3];

    AxesCollection(Plot plot, short axisGroup) {
        this.plot = plot;
        this.axisGroup = axisGroup;
        axisList[0] = new CategoryAxis2(this);
        axisList[1] = new ValueAxis(this);
        // The series slot holds a NullSeries.
        axisList[2] = new NullSeries(this);
        // a new chart shows the major gridlines of its value axis only
        for (int i = 0; i < axisList.length; i++) {
            // Each axis is reset first, so the gridline settings below are not undone by the
            // reset.
            axisList[i].reinitialize();
            axisList[i].m_minorGrid.m_line.setNone();
            if (i != 1)
                axisList[i].m_majorGrid.m_line.setNone();
        }
    }

    protected AxesCollection(AxesCollection src, CopyContext cc) {
        // Fields start as in a new object; copyShared gives them the source's values.
        super(src, cc);
    }

    public Copyable newSharedInstance(CopyContext cc) {
        return new AxesCollection(this, cc);
    }

    public void copyShared(CopySource src, CopyContext cc) {
        AxesCollection a = (AxesCollection) src;
        axisGroup = a.axisGroup;
        for (int i = 0; i < titles.length; i++) {
            // Titles and axes are cloned through the copy context cc, not shared with the source.
            titles[i] = (CellValue) ChartLimits.clone(a.titles[i], cc);
            titleVisible[i] = a.titleVisible[i];
            axisList[i] = (Axis) ChartLimits.clone(a.axisList[i], cc);
        }
        super.copyShared(src, cc);
        // Points at the copy of the source's plot within cc, not at the source's own plot.
        plot = (Plot) ChartLimits.getDstCopy(a.plot, cc);
    }

    /** The axis of the type: 0 category (x), 1 value (y), 2 series (z). */
    public Axis getAxisImpl(int axisType) {
        // An axisType outside 0..2 throws ArrayIndexOutOfBoundsException.
        return axisList[axisType];
    }

    public Axis getXAxis() {
        return axisList[0];
    }

    public Axis getYAxis() {
        return axisList[1];
    }

    public Axis getZAxis() {
        return axisList[2];
    }

    /** The series' values were read anew: the scales take their range and labels, the titles their texts. */
    void updateData() {
        for (int i = 0; i < axisList.length; i++) {
            axisList[i].m_scale.updateData();
            axisList[i].m_title.loadAxisTitle();
        }
    }

    /** The legend entries of the axes' lines. */
    void addLegendItems(Legend legend) {
        for (int i = 0; i < axisList.length; i++)
            axisList[i].fillAxisLines(legend);
    }

    public Plot getPlot() {
        return plot;
    }

    public short getAxisGroup() {
        return axisGroup;
    }

    /**
     * The index is the axis group: 0 for primary, 1 for secondary.
     */
    public int getIndex() {
        return axisGroup;
    }

    /** No plot group draws on these axes. */
    public boolean isPlotGroupsEmpty() {
        // Compared by identity, so a group counts only when its axes are this very collection.
        for (int i = 0; i < plot.getPlotGroupCount(); i++)
            if (plot.getPlotGroup(i).axes == this)
                return false;
        return true;
    }

    /**
     * The least (min) or greatest value plotted on these axes' value axis: the plotted values and,
     * of stacked groups, where their bars start. With positiveOnly (a logarithmic scale) only
     * values above 0 count. 0 when nothing counts.
     */
    public double getValueLimit(boolean min, boolean positiveOnly) {
        return getLimit(min, positiveOnly, false);
    }

    /**
     * The least or greatest x value of a scatter chart's points on these axes; on a chart of
     * categories, the first or last category's position (1 and the number of categories).
     */
    public double getCategoryLimit(boolean min, boolean positiveOnly) {
        if (plot.chartModel.isXValueScale())
            return getLimit(min, positiveOnly, true);
        int n = 0;
        for (int i = 0; i < plot.getSeriesCount(); i++)
            if (plot.getSeries(i).group.axes == this)
                n = Math.max(n, plot.getSeries(i).getDataPointCount());
        // Categories run from 1 to n. For example, 5 points at most give 1 and 5, and with no
        // points both ends are 0.
        return min ? Math.min(1, n) : n;
    }

    private double getLimit(boolean min, boolean positiveOnly, boolean x) {
        // NaN marks that no value has counted yet.
        double limit = Double.NaN;
        for (int i = 0; i < plot.getSeriesCount(); i++) {
            Series s = plot.getSeries(i);
            if (s.group.axes != this)
                continue;
            ValueList values = s.getPlotValues();
            for (int j = 0; j < values.getValueCount(); j++) {
                DataPoint p = values.getValue(j);
                limit = limit(limit, x ? p.getXValue() : p.getYValue(), min, positiveOnly);
                // A stacked group also counts where each bar starts, so the scale covers the whole
                // stack.
                if (!x && s.group.doStack())
                    limit = limit(limit, p.getExtraValue(), min, positiveOnly);
            }
        }
        return Double.isNaN(limit) ? 0 : limit;
    }

    private static double limit(double limit, double v, boolean min, boolean positiveOnly) {
        // On a logarithmic scale, zero and negative values are skipped.
        if (positiveOnly && v <= 0)
            return limit;
        // For example, values 3, -2 and 5 give a min of -2. With positiveOnly the min is 3.
        return Double.isNaN(limit) ? v : min ? Math.min(limit, v) : Math.max(limit, v);
    }

    /** A stock chart's axes have the stock options (high-low lines, up and down bars of a line group). */
    public boolean hasStockOptions() {
        for (int i = 0; i < plot.getPlotGroupCount(); i++) {
            PlotGroup g = plot.getPlotGroup(i);
            // Only a line group (type 1) drawing on these axes can carry the stock options.
            if (g.axes == this && g.getType() == 1 && g.hasStockOptions())
                return true;
        }
        return false;
    }

    /** The title text of an axis, or null when the axis has no title. */
    public CellValue getAxisTitleValue(int axisType) {
        // A hidden title gives null even if text is stored.
        return titleVisible[axisType] ? titles[axisType] : null;
    }

    public boolean hasAxisTitle(int axisType) {
        return titleVisible[axisType] && titles[axisType] != null && !titles[axisType].isEmpty();
    }

    public void setAxisTitle(int axisType, String text) {
        // a vertical axis' new title reads upwards (as R/ChartTitles turns a pivot chart's)
        Axis axis = axisList[axisType];
        // Only a title not yet shown is turned upward, so a title already shown keeps its
        // orientation.
        if (axis.isVertical() && !axis.m_title.isVisible()) {
            axis.m_title.m_textStyle.setOrientationAuto(false);
            axis.m_title.m_textStyle.setOrientationType(2);
        }
        CellValue v = new CellValue();
        v.setText(text);
        titles[axisType] = v;
        titleVisible[axisType] = true;
        axisList[axisType].m_title.loadAxisTitle();
        // Invalidates the chart so the changed title is laid out and drawn again.
        plot.chartModel.invalidate(0x603);
    }

    /** Takes the title off the axis; its text goes with it. */
    public void deleteAxisTitle(int axisType) {
        titles[axisType] = null;
        titleVisible[axisType] = false;
        // Reloads the title, so the axis stops showing the old text.
        axisList[axisType].m_title.loadAxisTitle();
        plot.chartModel.invalidate(0x603);
    }

    /** The primary axes (group 0); the secondary ones are group 1. */
    public boolean isPrimary() {
        return axisGroup == 0;
    }

    /** A 3D plot group draws on these axes: its series stand along the series (z) axis. */
    public boolean usesZAxis() {
        // Compared by identity, as in isPlotGroupsEmpty.
        for (int i = 0; i < plot.getPlotGroupCount(); i++)
            if (plot.getPlotGroup(i).axes == this && plot.getPlotGroup(i).do3Dimensional())
                return true;
        return false;
    }
}
