package chart;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ListBase;
import app.codec.NestedArray;
import app.codec.SharedCopyable;
import app.codec.TextBuffer;
import app.codec.TextResult;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One series of a chart: its source (SeriesSource), the values last read from it (SeriesData,
 * per point the value, the category or x value and the size) and the points to plot (DataPoint),
 * and the plot group that draws it.
 */
public class Series extends SharedCopyable implements SeriesOwner {
    Plot plot;
    PlotGroup group;
    public Marker m_marker = new Marker();
    /** The fill and line of the series' points (bars, areas, slices, lines). */
    public BackDrop m_backDrop;
    /** What the labels of the series' points show. */
    public DataLabels m_dataLabel;
    /** The points' own fills and lines, markers and labels, by point index. */
    private Hashtable pointBackDrops = new Hashtable();
    private Hashtable pointMarkers = new Hashtable();
    private Hashtable pointDataLabels = new Hashtable();
    /** The error bars by type: 1 x plus, 2 x minus, 3 y plus, 4 y minus (at index type - 1). */
    private ListBase errorBars;
    private int index;
    private SeriesSource source;
    private SeriesData data;
    private ValueList points;
    private ValueList plotValues;
    private NestedArray plottable;
    private boolean valid;
    /**
     * Explosion per point, by point index. It is null until one is set, then grown to fit the
     * highest index set.
     */
    private int[] explosions;

    Series(Plot plot, PlotGroup group, int index) {
        this.plot = plot;
        this.group = group;
        this.index = index;
        source = new SeriesSource();
        data = new SeriesData(this);
        points = new ValueList(3);
        m_backDrop = new BackDrop(plot.chartModel);
        m_backDrop.setAuto();
        m_dataLabel = new DataLabels(this, -1);
        errorBars = new ListBase(ErrorBar.class);
        // One error bar per type 1 to 4, added in type order so that the bar of a type sits at
        // index type - 1.
        for (short type = 1; type <= 4; type++) {
            ErrorBar bar = new ErrorBar(this, type);
            bar.resetDefaults();
            errorBars.add(bar);
        }
    }

    /**
     * The fields are filled by copyShared rather than by this constructor.
     */
    protected Series(Series src, CopyContext cc) {
        super(src, cc);
    }

    public Copyable newSharedInstance(CopyContext cc) {
        return new Series(this, cc);
    }

    /**
     * The plot and the group are mapped to their copies, so they must be copied before their
     * series. The values are read again in the copy.
     */
    public void copyShared(CopySource src, CopyContext cc) {
        Series source = (Series) src;
        index = source.index;
        this.source = (SeriesSource) ChartLimits.clone(source.source, cc);
        m_marker = (Marker) ChartLimits.clone(source.m_marker, cc);
        // The array is cloned so the copy's explosions can change without changing the source's.
        explosions = source.explosions == null ? null : source.explosions.clone();
        super.copyShared(src, cc);
        // getDstCopy looks up the plot and group already copied in this context instead of making
        // new ones, which is why they must be copied first.
        plot = (Plot) ChartLimits.getDstCopy(source.plot, cc);
        group = (PlotGroup) ChartLimits.getDstCopy(source.group, cc);
        data = (SeriesData) ChartLimits.clone(source.data, cc);
        m_backDrop = (BackDrop) ChartLimits.clone(source.m_backDrop, cc);
        m_dataLabel = (DataLabels) ChartLimits.clone(source.m_dataLabel, cc);
        pointBackDrops = cloneAll(source.pointBackDrops, cc);
        pointMarkers = cloneAll(source.pointMarkers, cc);
        pointDataLabels = cloneAll(source.pointDataLabels, cc);
        // A new list holding a clone of each of the source's error bars, in the same type order.
        errorBars = new ListBase(ErrorBar.class);
        for (int i = 0; i < source.errorBars.getSize(); i++)
            errorBars.add(ChartLimits.clone((Copyable) source.errorBars.getObject(i), cc));
        explosion = source.explosion;
        // The field initialiser gives the copy an empty trend line list, so only the clones end up
        // in it.
        for (int i = 0; i < source.trendLines.getSize(); i++)
            trendLines.add(ChartLimits.clone((Copyable) source.trendLines.getObject(i), cc));
        // The points are not copied. With valid false, the next validate has the group build them
        // from the copied data.
        points = new ValueList(3);
        valid = false;
    }

    private static Hashtable cloneAll(Hashtable from, CopyContext cc) {
        Hashtable to = new Hashtable();
        // The keys (point indexes) are shared with the source; only the values are cloned.
        for (Enumeration e = from.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            to.put(key, ChartLimits.clone((Copyable) from.get(key), cc));
        }
        return to;
    }

    public ListBase getErrorBarsArray() {
        return errorBars;
    }

    /** The error bar of the type (1 x plus, 2 x minus, 3 y plus, 4 y minus). */
    public ErrorBar getErrorBarsImplFromType(short type) {
        return (ErrorBar) errorBars.getObject(type - 1);
    }

    /** The series' drawing changed: the chart is laid out again (relayout) or only repainted. */
    void invalidate(boolean relayout) {
        valid = false;
        getChart().invalidate(relayout ? 0x603 : 0x201);
    }

    public BackDrop getBackDrop() {
        return m_backDrop;
    }

    /** The series' fill and line, and what its labels show, as a format. */
    public SeriesFormat getFormat() {
        SeriesFormat f = m_backDrop.getFormat();
        try {
            f.dataLabel.loadFrom(m_dataLabel.getStyle());
        } catch (app.codec.CellStringException e) {
            // a position no format knows: the format leaves it undefined
        }
        return f;
    }

    public void setFormat(SeriesFormat format) throws com.mirafen.CellException {
        format.values2Indexes();
        m_backDrop.readFormatAll(format);
        // The label style is saved only when the format defines one, so a format with only a fill
        // and line leaves the labels as they are.
        if (format.dataLabel.isDefined())
            format.dataLabel.saveTo(m_dataLabel.getStyle());
        getChart().invalidate(0x603);
    }

    public DataLabels getDataLabel() {
        return m_dataLabel;
    }

    public Legend getLegend() {
        return getChart().m_legend;
    }

    /** An automatic line is of medium weight for a series drawn as a line, else a hairline. */
    public int getAutoLineWidth() {
        return usesLineDisplay() ? 30 : 0;
    }

    public int getPointCount() {
        return getDataPointCount();
    }

    /** The point's own fill and line; with create, made as the series' when it has none. */
    public BackDrop getPointBackDrop(int point, boolean create) {
        // Without create this returns null for a point with no fill and line of its own.
        BackDrop b = (BackDrop) pointBackDrops.get(new Integer(point));
        if (b == null && create) {
            b = new BackDrop(getChart());
            // The new backdrop starts as the series' own, so only later changes make it differ.
            b.init(m_backDrop);
            pointBackDrops.put(new Integer(point), b);
        }
        return b;
    }

    /** The point's own marker; with create, made as the series' when it has none. */
    public Marker getPointMarker(int point, boolean create) {
        Marker m = (Marker) pointMarkers.get(new Integer(point));
        if (m == null && create) {
            // Cloned with a fresh CopyContext, so the marker is copied on its own rather than as
            // part of a chart copy.
            m = (Marker) ChartLimits.clone(m_marker, new CopyContext());
            pointMarkers.put(new Integer(point), m);
        }
        return m;
    }

    /** The labels of the point (showing as the series' until they get a style of their own). */
    public DataLabels getPointDataLabel(int point) {
        // Made on the first request and kept, so every call for a point returns the same object.
        // hasPointDataLabelStyle checks without making one.
        DataLabels d = (DataLabels) pointDataLabels.get(new Integer(point));
        if (d == null) {
            d = new DataLabels(this, point);
            pointDataLabels.put(new Integer(point), d);
        }
        return d;
    }

    boolean hasPointDataLabelStyle(int point) {
        DataLabels d = (DataLabels) pointDataLabels.get(new Integer(point));
        return d != null && d.getStyleImpl() != null;
    }

    /** The series' legend entry. */
    void addLegendItems(Legend legend) {
        legend.addItem2(new MarkerLegendEntry(this));
    }

    /** A legend entry for each of the series' trend lines. */
    void addTrendLineItems(Legend legend) {
        for (int i = 0; i < getTrendLineCount(); i++)
            legend.addItem2(new FillLegendEntry(getTrendLineImpl(i)));
    }

    public int getTrendLineCount() {
        return trendLines.getSize();
    }

    /** A legend entry for each point (a legend of the points of one series). */
    void addPointItems(Legend legend) {
        for (int i = 0; i < getDataPointCount(); i++)
            legend.addItem2(new SeriesLegendItem(getDataPointImpl(i)));
    }

    public void notifyChanged() {
        valid = false;
    }

    public ChartModel getChart() {
        return plot.chartModel;
    }

    /** The position of the series in the chart, which is also its index in the data source. */
    public int getIndex() {
        return index;
    }

    void setIndex(int i) {
        index = i;
    }

    /** The order in which the series is drawn and listed; series keep their index order. */
    public int getDisplayOrder() {
        return index;
    }

    public short getType() {
        return group.getType();
    }

    public PlotGroup getPlotGroup() {
        return group;
    }

    public PlotGroup getPlotGroupImpl() {
        return group;
    }

    /** 0 when the series is drawn on the primary axes, 1 on the secondary ones. */
    public int getYAxisIndex() {
        return group.axes.getAxisGroup();
    }

    public boolean isPrimary() {
        return getYAxisIndex() == 0;
    }

    /** The values are built again when next asked for. */
    public void resetPlotValues() {
        invalidate();
    }

    /** How far the slice of a point stands out of its pie, in percent of the radius. */
    public int getPointExplosion(int point) {
        // A point with no array entry, or past its end, gets 0.
        return explosions != null && point < explosions.length ? explosions[point] : 0;
    }

    public void setPointExplosion(int point, int explosion) {
        if (explosions == null || point >= explosions.length) {
            // Grown to exactly point + 1 entries: setting point 4 on an array of 2 gives 5
            // entries, and the new ones are 0.
            int[] e = new int[point + 1];
            if (explosions != null)
                System.arraycopy(explosions, 0, e, 0, explosions.length);
            explosions = e;
        }
        explosions[point] = explosion;
        getChart().invalidate(0x603);
    }

    public SeriesSource getSource() {
        return source;
    }

    public SeriesData getSeriesData() {
        return data;
    }

    /** The name read from the source; an empty text when it has none. */
    public String getName() {
        getChart().validateData();
        CellValue name = data.getName();
        if (name == null || name.isEmpty()) {
            // A series with no name shows its one-based position, so index 0 gives "Series1".
            return "Series" + (index + 1);
        }
        TextBuffer text = new TextBuffer();
        name.getText(text, getChart().getGroup());
        return text.toString();
    }

    public boolean hasName() {
        getChart().validateData();
        return data.getName() != null && !data.getName().isEmpty();
    }

    public int getDataPointCount() {
        getChart().validateData();
        return data.getDataPointCount();
    }

    /** The value of a point: coordinate 0 the value, 1 the category or x value, 2 the size. */
    public CellValue getValue(int point, int coordinate) {
        return data.getDataPointValue(point, coordinate);
    }

    /** The series' name as its legend entry shows it. */
    public TextResult getLegendBuffer(TextResult buffer) {
        buffer.clear();
        buffer.append(getName());
        return buffer;
    }

    /** A line, scatter or radar series shows markers unless its marker is none. */
    public boolean hasMarker() {
        return usesLineDisplay() && !m_marker.isNone();
    }

    public DataPoint getDataPointImpl(int i) {
        return getDataPoint(i);
    }

    /** Every point of the series, plottable or not, in category order. */
    public DataPoint getDataPoint(int i) {
        validate();
        return points.getValue(i);
    }

    /**
     * The points that are drawn: those with a number as value (as the empty-values type says). Of a
     * pie of pie, with createBlankDPs those of the first pie, else those of the second.
     */
    public NestedArray getPlottableDataPoints(boolean createBlankDPs) {
        validate();
        if (firstPie != null)
            return createBlankDPs ? firstPie : secondPie;
        return plottable;
    }

    /** The values of the plottable points as plotted: y stacked as the group says, x the category position. */
    public ValueList getPlotValues() {
        validate();
        return plotValues;
    }

    /** With usesInternalRep the values are as entered, not stacked nor made percentages. */
    public ValueList getPlotValues(boolean usesInternalRep) {
        validate();
        if (firstPie != null)
            return usesInternalRep ? firstPieValues : secondPieValues;
        if (!usesInternalRep)
            return plotValues;
        // A new list on each call, with each x kept and y the raw value that buildPoints stored.
        ValueList raw = new ValueList(3);
        for (int i = 0; i < plotValues.getValueCount(); i++) {
            DataPoint p = plotValues.getValue(i);
            raw.addValue(p.getXValue(), p.getRawValue());
        }
        return raw;
    }

    /** The index of the series among the plottable series of its group. */
    public int getPlottablePlotGroupIndex() {
        return group.indexOf(this);
    }

    /**
     * The palette colour of the series when its fill or line is automatic: the chart's colours in
     * turn, those of lines for a series drawn as a line.
     */
    public int getAutoPaletteIndex() {
        return ChartLimits.getSeriesAutoPaletteIndex(index, usesLineDisplay());
    }

    /** Line, scatter and radar series are drawn as lines with markers. */
    public boolean usesLineDisplay() {
        short type = getType();
        return type == 1 || type == 8 || type == 11;
    }

    public boolean isBarAsLine() {
        return false;
    }

    public boolean isCylinder() {
        return group.getBarShape() == 1;
    }

    public boolean isPyramid() {
        return group.getBarShape() == 2;
    }

    /** The sides of a 3D bar round its axis: a cylinder is drawn with 48, a box with 4. */
    public int getNumSides() {
        return isCylinder() ? 48 : 4;
    }

    /** The size of a 3D bar's top in percent of its base: a pyramid ends in a point. */
    public int getTopRatio() {
        return isPyramid() ? 0 : 100;
    }

    /** Takes the series out of the chart; the later series move down one index. */
    public void delete() {
        plot.deleteSeries(index);
    }

    void invalidate() {
        valid = false;
    }

    /** Reads the chart's data when it is invalid and lets the group build the points of its series. */
    private void validate() {
        getChart().validateData();
        if (!valid)
            group.validateSeries();
    }

    /**
     * Builds the points from the values read: a point is plottable when its value is a number,
     * or, for empty cells, as the plot's empty-values type says (1 plots zero, 2 interpolates
     * between the numbers around it).
     */
    void buildPoints() {
        // valid is set before building, so a call back into validate during the build does not
        // start another build.
        valid = true;
        int n = data.getDataPointCount();
        // The list is emptied and refilled in order, so point i is always at index i.
        points.setValueCount(0, false, false);
        short emptyType = plot.getEmptyValuesType();
        boolean xValues = getChart().isXValueScale();
        int first = -1, last = -1;
        for (int i = 0; i < n; i++) {
            CellValue y = data.getDataPointValue(i, 0);
            CellValue x = data.getDataPointValue(i, 1);
            CellValue size = data.getDataPointValue(i, 2);
            boolean number = y != null && y.isNumber();
            // a category's place on its axis (on a date axis, its date's)
            points.addValue(xValues && x != null && x.isNumber() ? x.getNumber() : group.axes.getXAxis().m_scale.getPositionOfIndex(i), number ? y.getNumber() : 0);
            DataPoint p = points.getValue(i);
            p.init(this, i, number);
            p.setExtraValue(size != null && size.isNumber() ? size.getNumber() : 0);
            if (number) {
                if (first < 0)
                    first = i;
                last = i;
            } else if ((y == null || y.isEmpty()) && emptyType != 0)
                p.setPlottable(true, emptyType == 2);
        }
        for (int i = 0, prev = -1; i < n; i++) {
            DataPoint p = points.getValue(i);
            if (!p.isInterpolatedPlotValue()) {
                if (p.isPlottable())
                    prev = i;
                continue;
            }
            // Empty cells before the first number or after the last have a neighbour on one side
            // only, so they are not plotted.
            if (i < first || i > last) {
                p.setPlottable(false, false);
                continue;
            }
            // Scans forward to the next point that is plottable and not itself interpolated.
            int next = i + 1;
            while (points.getValue(next).isInterpolatedPlotValue() || !points.getValue(next).isPlottable())
                next++;
            double y0 = points.getValue(prev).getYValue(), y1 = points.getValue(next).getYValue();
            // Linear interpolation: with 10 at point 2 and 40 at point 5, point 3 gets 10 + 30 * 1
            // / 3 = 20.
            p.setYValue(y0 + (y1 - y0) * (i - prev) / (next - prev));
        }
        plottable = new NestedArray(DataPoint.class);
        plotValues = new ValueList(3);
        for (int i = 0; i < n; i++) {
            DataPoint p = points.getValue(i);
            // Every point's y, interpolated ones included, is kept as its raw value before the
            // plot values are built.
            p.setRawValue(p.getYValue());
            if (p.isPlottable()) {
                plottable.add(p);
                // plottable and plotValues hold the same DataPoint objects in the same order.
                plotValues.getValueArray().add(p);
            }
        }
        splitPie(n);
    }

    /** A pie of pie's first and second pie: the points of each, and their values. */
    private NestedArray firstPie, secondPie;
    private ValueList firstPieValues, secondPieValues;

    /**
     * Of a pie of pie, the points after the split (PlotGroup.isSecondaryValue) go to the second
     * pie, and the last slice of the first pie, a point numbered n, stands for them all. A second
     * pie with no point gets a blank one (drawn hatched).
     */
    private void splitPie(int n) {
        firstPie = secondPie = null;
        // Only type 10 is split. For any other type firstPie stays null, and
        // getPlottableDataPoints and getPlotValues fall back to plottable and plotValues.
        if (group.getType() != 10)
            return;
        firstPie = new NestedArray(DataPoint.class);
        secondPie = new NestedArray(DataPoint.class);
        firstPieValues = new ValueList(3);
        secondPieValues = new ValueList(3);
        double other = 0;
        for (int i = 0; i < plottable.getSize(); i++) {
            DataPoint p = (DataPoint) plottable.getObject(i);
            boolean second = p.isSecondaryValue();
            (second ? secondPie : firstPie).add(p);
            (second ? secondPieValues : firstPieValues).getValueArray().add(p);
            if (second)
                other += p.getYValueAbsolute();
        }
        // The summary slice sits at x n + 1, after every real point, and carries point number n,
        // one past the last real index. With 5 points it is x 6, number 5.
        firstPieValues.addValue(n + 1, other);
        DataPoint p = firstPieValues.getValue(firstPieValues.getValueCount() - 1);
        p.init(this, n, true);
        p.setRawValue(other);
        firstPie.add(p);
        // A blank point of value 0 keeps the second pie from being empty.
        if (secondPie.getSize() == 0) {
            secondPieValues.addValue(n + 1, 0);
            p = secondPieValues.getValue(0);
            p.init(this, n, true);
            secondPie.add(p);
        }
    }

    /** The series' trend lines, in the order they were added. */
    private ListBase trendLines = new ListBase(Trendline.class);
    /** The explosion of the series' slices (each point's, unless set on its own), in percent of the radius. */
    private int explosion;

    public Trendline getTrendLineImpl(int i) {
        return (Trendline) trendLines.getObject(i);
    }

    /** Adds a linear trend line to the series. */
    public Trendline addTrendLine() {
        Trendline t = new Trendline(this);
        trendLines.add(t);
        // the legend lists the trend line too
        getLegend().markDirty();
        invalidate(true);
        return t;
    }

    /** The error bar at index (0 x plus, 1 x minus, 2 y plus, 3 y minus). */
    public ErrorBar getErrorBarsImpl(int index) {
        return (ErrorBar) errorBars.getObject(index);
    }

    /** Negative values are drawn in inverted colours (the series' fill says so). */
    public boolean isInvertNegative() {
        return m_backDrop.m_fill.isInvertNegative();
    }

    public int getExplosion() {
        return explosion;
    }

    public boolean isDefaultExplosion() {
        return explosion == 0;
    }

    /** Explodes all the series' slices by explosion percent of the radius. */
    public void setExplosion(int explosion) {
        this.explosion = explosion;
        // Every current point gets the same explosion, replacing any it had of its own. Each call
        // to setPointExplosion also invalidates the chart.
        for (int i = 0; i < getDataPointCount(); i++)
            setPointExplosion(i, explosion);
    }

    /** The series' marker is automatic. */
    public boolean isDefaultMarker() {
        return m_marker.isAuto();
    }
}
