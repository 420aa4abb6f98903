package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.ListBase;
import app.codec.NestedArray;
import app.codec.SharedCopyable;

/**
 * The data side of a chart's plot: its plot groups, the series in index order, and the primary
 * and secondary axes.
 */
public abstract class Plot extends SharedCopyable {
    ChartModel chartModel;
    private ListBase groups = new ListBase(PlotGroup.class);
    private ListBase series = new ListBase(Series.class);
    /**
     * Index 0 holds the primary axes and 1 the secondary; a group points at one of these two
     * objects by identity.
     */
    private AxesCollection[] axes = new AxesCollection[2];
    private short emptyValuesType;
    private boolean modified;
    private int explosion;
    private boolean dataLabelLines;
    private AutoLayoutRect location = new AutoLayoutRect();
    private AutoLayoutRect[] axisLocations = { new AutoLayoutRect(), new AutoLayoutRect() };
    /** How much the plot grew since its size was last set by hand (1: not at all). */
    public double m_dPlotGrowthX = 1, m_dPlotGrowthY = 1;
    /** The leader lines of data labels moved off their points. */
    private ChartAreaHandle dataLabelLineStyle;
    /** How a picture fills a bar: 0 stretched, 1 stacked, 2 stacked and scaled. */
    private short seriesImageTileType;
    private boolean threeDimensional;

    /**
     * The two axis groups are built with their own index, so axes[i] always belongs to axis group
     * i.
     */
    Plot(ChartModel chartModel) {
        this.chartModel = chartModel;
        axes[0] = new AxesCollection(this, (short) 0);
        axes[1] = new AxesCollection(this, (short) 1);
        dataLabelLineStyle = new ChartAreaHandle(this);
    }

    /** The fill and line of the plot area. */
    public abstract BackDrop getBackDrop();

    /** A 3D chart's view settings. */
    public abstract Chart3DSettings getThreed();

    public abstract FloorFormat getFloor();

    public abstract FloorFormat getWalls();

    public SeriesFormat getFormat() {
        return getBackDrop().getFormat();
    }

    public void setFormat(SeriesFormat format) throws com.mirafen.CellException {
        getBackDrop().setFormat(format);
        refreshPlot(false);
    }

    /** Takes the plot area's fill and line off. */
    public void delete() {
        getBackDrop().delete();
        refreshPlot(false);
    }

    public ChartElement getDataLabelLines() {
        return dataLabelLineStyle;
    }

    public short getSeriesImageTileType() {
        return seriesImageTileType;
    }

    public void setSeriesImageTileType(short type) {
        seriesImageTileType = type;
        refreshPlot(false);
    }

    /**
     * The copy's fields are set by copyShared, not here.
     */
    protected Plot(Plot src, CopyContext cc) {
        super(src, cc);
    }

    /** Groups are copied before the series, which find their group's copy. */
    public void copyShared(CopySource src, CopyContext cc) {
        Plot p = (Plot) src;
        // Plain values first. The references below go through the copy context, so they point into
        // the copy and not into the source.
        emptyValuesType = p.emptyValuesType;
        explosion = p.explosion;
        dataLabelLines = p.dataLabelLines;
        m_dPlotGrowthX = p.m_dPlotGrowthX;
        m_dPlotGrowthY = p.m_dPlotGrowthY;
        seriesImageTileType = p.seriesImageTileType;
        threeDimensional = p.threeDimensional;
        super.copyShared(src, cc);
        // The copy belongs to the copied chart, not to the source's chart.
        chartModel = (ChartModel) ChartLimits.getDstCopy(p.chartModel, cc);
        location = (AutoLayoutRect) ChartLimits.clone(p.location, cc);
        dataLabelLineStyle = (ChartAreaHandle) ChartLimits.clone(p.dataLabelLineStyle, cc);
        // A new array, so the copy's axis places never share an array with the source's.
        axisLocations = new AutoLayoutRect[2];
        for (int i = 0; i < 2; i++) {
            axes[i] = (AxesCollection) ChartLimits.clone(p.axes[i], cc);
            axisLocations[i] = (AutoLayoutRect) ChartLimits.clone(p.axisLocations[i], cc);
        }
        // New lists replace the ones from the field initialisers. Groups come after the axes
        // above, so a group finds its axes' copy.
        groups = new ListBase(PlotGroup.class);
        for (int i = 0; i < p.getPlotGroupCount(); i++)
            groups.add(ChartLimits.clone(p.getPlotGroup(i), cc));
        series = new ListBase(Series.class);
        for (int i = 0; i < p.getSeriesCount(); i++)
            series.add(ChartLimits.clone(p.getSeries(i), cc));
    }

    public ChartModel getChart() {
        return chartModel;
    }

    public int getPlotGroupCount() {
        return groups.getSize();
    }

    public PlotGroup getPlotGroup(int i) {
        return (PlotGroup) groups.getObject(i);
    }

    /** The first group drawn on the axes, or the first group when none is. */
    public PlotGroup getAxisPlotGroup(AxesCollection axes) {
        for (int i = 0; i < getPlotGroupCount(); i++)
            if (getPlotGroup(i).axes == axes)
                return getPlotGroup(i);
        return getPrimaryPlotGroup();
    }

    /** The first group, which sets the chart's type. */
    public PlotGroup getPrimaryPlotGroup() {
        return getPlotGroup(0);
    }

    public ListBase getPlotGroups() {
        return groups;
    }

    public int getSeriesCount() {
        return series.getSize();
    }

    public Series getSeries(int i) {
        return (Series) series.getObject(i);
    }

    public Series getSeriesFromID(int id) {
        // An id out of range gives null instead of failing.
        return id >= 0 && id < getSeriesCount() ? getSeries(id) : null;
    }

    public int getPlottableSeriesCount() {
        return getSeriesCount();
    }

    public Series getPlottableSeries(int i) {
        return getSeries(i);
    }

    /**
     * The plottable series in a list; the legend asks for them in display order, which is
     * the series' index order here.
     */
    public NestedArray getPlottableSeries(boolean displayOrder) {
        int n = getPlottableSeriesCount();
        NestedArray list = new NestedArray(Series.class, n);
        for (int i = 0; i < n; i++)
            list.add(getPlottableSeries(i));
        return list;
    }

    /** The plot's place in the chart, in model units (4000 the chart's inner width and height). */
    public AutoLayoutRect getLocation() {
        return location;
    }

    /** The place of the area inside the axes of the primary (0) or secondary (1) axis group. */
    public AutoLayoutRect getAxisLocation(int axisGroup) {
        return axisLocations[axisGroup];
    }

    /** The axes of the primary (0) or secondary (1) axis group. */
    public AxesCollection getAxesImpl(int axisGroup) {
        return axes[axisGroup];
    }

    /** 1, or 2 when a group is drawn on the secondary axes. */
    public int getAxesCount() {
        // A group counts as secondary only when it holds the very axes[1] object.
        for (int i = 0; i < getPlotGroupCount(); i++)
            if (getPlotGroup(i).axes == axes[1])
                return 2;
        return 1;
    }

    /** The axis of the type (0 category, 1 value, 2 series) of the primary (0) or secondary (1) axes. */
    public Axis getAxisImpl(short axisType, int axisGroup) {
        return axes[axisGroup].getAxisImpl(axisType);
    }

    public Axis getAxisAPI(short axisType, int axisGroup) {
        return getAxisImpl(axisType, axisGroup);
    }

    public Axis getXAxis(int axisGroup) {
        return axes[axisGroup].getXAxis();
    }

    public Axis getYAxis(int axisGroup) {
        return axes[axisGroup].getYAxis();
    }

    public Axis getZAxis(int axisGroup) {
        return axes[axisGroup].getZAxis();
    }

    /** The series whose points a legend of points lists: the first plotted. */
    public Series getActiveSeries() {
        return getPlottableSeries(0);
    }

    /** The legend entries of all the series' trend lines. */
    public int getTrendLineCountTotal() {
        int n = 0;
        for (int i = 0; i < getSeriesCount(); i++)
            n += getSeries(i).getTrendLineCount();
        return n;
    }

    /** The legend left the chart: the plot takes its room (when placed automatically). */
    void removeLegend() {
        if (location.isFullyAuto())
            refreshLayout();
    }

    /** A format of the plot's text (the legend's font) changed: the plot is laid out anew. */
    void readFormat(SeriesFormat format) {
        if (format.isFontDefined())
            refreshLayout();
    }

    public int getYAxisCount() {
        return getAxesCount();
    }

    /** How empty cells are plotted: 0 not at all (a gap), 1 as zero, 2 between their neighbours. */
    public short getEmptyValuesType() {
        return emptyValuesType;
    }

    public void setEmptyValuesType(short type) {
        emptyValuesType = type;
        markDirty();
    }

    /** The greatest number of points of a series; with visibleOnly, of the plotted points. */
    public int getValueCount(boolean visibleOnly) {
        int n = 0;
        for (int i = 0; i < getSeriesCount(); i++)
            n = Math.max(n, visibleOnly ? getSeries(i).getPlottableDataPoints(true).getSize() : getSeries(i).getDataPointCount());
        return n;
    }

    /** Drawn in 3D: set so, and of a type with a 3D form (columns, lines, areas, bars, pie, surface). */
    public boolean do3Dimensional() {
        // False with no groups. Only the primary group's type is checked, so a secondary group of
        // another type does not matter.
        if (!threeDimensional || getPlotGroupCount() == 0)
            return false;
        short t = getPrimaryPlotGroup().getType();
        return t <= 4 || t == 6 || t == 13;
    }

    public boolean is3Dimensional() {
        return threeDimensional;
    }

    public void set3Dimensional(boolean b) {
        if (threeDimensional != b) {
            threeDimensional = b;
            // Only a real change makes the data source checked again and the plot laid out from
            // the start.
            chartModel.m_bDataSourceNeedsValidated = true;
            refreshPlot(true);
        }
    }

    /** The value axis stands upright, but for bar charts, whose bars lie along the categories. */
    public boolean isVertical() {
        return getPlotGroupCount() == 0 || getPrimaryPlotGroup().getType() != 4;
    }

    /** Lays the chart out again and repaints it (with recurse, from its plot's first layout on). */
    public void refreshPlot(boolean recurse) {
        // The recursive flags are the plain ones with 0x800 added.
        chartModel.invalidate(recurse ? 0xE03 : 0x603);
    }

    public void refreshLayout() {
        chartModel.invalidate(0x600);
    }

    /** How far every slice of a pie stands out from the centre, in percent of the radius. */
    public int getExplosionForLayout() {
        return explosion;
    }

    public void setExplosion(int explosion) {
        this.explosion = explosion;
        chartModel.invalidate(0x603);
    }

    /** The pie or one of its slices stands out. */
    public boolean isAnyExploded() {
        // The plot-wide explosion is checked first, then each point's own; one exploded slice is
        // enough.
        if (explosion > 0)
            return true;
        for (int i = 0; i < getSeriesCount(); i++)
            for (int j = 0; j < getSeries(i).getDataPointCount(); j++)
                if (getSeries(i).getDataPoint(j).getExplosionForLayout() > 0)
                    return true;
        return false;
    }

    /** Whether lines join the data labels moved away from their pie slices. */
    public boolean doDataLabelLines() {
        return dataLabelLines;
    }

    public void setDataLabelLines(boolean b) {
        dataLabelLines = b;
        chartModel.invalidate(0x603);
    }

    public double getPlotGrowthX() {
        return m_dPlotGrowthX;
    }

    public double getPlotGrowthY() {
        return m_dPlotGrowthY;
    }

    /**
     * Nothing is refreshed here.
     */
    public void setPlotGrowth(double x, double y) {
        m_dPlotGrowthX = x;
        m_dPlotGrowthY = y;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean b) {
        modified = b;
    }

    /** The series' points are built again when next asked. */
    public void markDirty() {
        for (int i = 0; i < getSeriesCount(); i++)
            getSeries(i).invalidate();
        // the legend lists the series anew (a deleted series' entry goes)
        chartModel.getLegend().markDirty();
        chartModel.invalidate(0x633);
    }

    /** A new series at the end, in the first group. */
    public Series addSeries() {
        // The index is the count before adding, so it equals the series' position. A group 0 must
        // exist.
        Series s = new Series(this, getPlotGroup(0), getSeriesCount());
        series.add(s);
        return s;
    }

    /** Takes out a series; the later series move down one index. */
    public void deleteSeries(int index) {
        series.delete(index, 1);
        // Renumbered so that every index stays equal to its position in the list.
        for (int i = index; i < getSeriesCount(); i++)
            getSeries(i).setIndex(i);
        markDirty();
    }

    public void setSeriesCount(int n) {
        // the legend lists the series anew (a series that went leaves no entry, a new one gets one)
        if (getSeriesCount() != n)
            chartModel.getLegend().markDirty();
        // Shrinks from the end, so the remaining series keep their indexes; new series come from
        // addSeries in the first group.
        while (getSeriesCount() > n)
            series.delete(getSeriesCount() - 1, 1);
        while (getSeriesCount() < n)
            addSeries();
    }

    /**
     * Puts every series into one group of the type; the other groups go.
     */
    void setChartType(short type) {
        // With no group yet, one is made on the primary axes.
        if (getPlotGroupCount() == 0)
            groups.add(new PlotGroup(this, axes[0], type));
        PlotGroup g = getPlotGroup(0);
        // Every series moves to the first group before the other groups are deleted, so no series
        // points at a removed group.
        for (int i = 0; i < getSeriesCount(); i++)
            getSeries(i).group = g;
        if (getPlotGroupCount() > 1)
            groups.delete(1, getPlotGroupCount() - 1);
        // The first group may have been on the secondary axes; it goes back to the primary axes.
        g.axes = axes[0];
        g.setType(type);
        // Checked only after setType, because setType may have reset the grouping.
        getThreed().checkBounds(g.getGrouping(), type, isVertical());
        markDirty();
    }

    /** Puts a series into a group of its own of the type, on the primary or secondary axes. */
    public PlotGroup setSeriesType(int index, short type, int axisGroup) {
        PlotGroup g = null;
        // The first group of the same type on the same axes is reused.
        for (int i = 0; i < getPlotGroupCount() && g == null; i++)
            if (getPlotGroup(i).getType() == type && getPlotGroup(i).axes == axes[axisGroup])
                g = getPlotGroup(i);
        if (g == null)
            groups.add(g = new PlotGroup(this, axes[axisGroup], type));
        getSeries(index).group = g;
        // Runs from the last group down to index 1, so a deletion never moves a group still to
        // visit. Group 0 stays even when it is empty.
        for (int i = getPlotGroupCount(); --i > 0; )
            if (getPlotGroup(i).getSeriesCount() == 0)
                groups.delete(i, 1);
        markDirty();
        return g;
    }
}
