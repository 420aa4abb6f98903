package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.CellValue;
import app.codec.DoubleList;
import app.codec.TextResult;

/**
 * Wrapper for consolidating the plotting values associated with a single
 * point: index 0 holds the y value, 1 the x value and 2 the extra value.
 * A point of a series also knows its series and index, and whether it is plotted.
 */
public class DataPoint extends DoubleList {
    Series series;
    private int index;
    private boolean plottable = true;
    private boolean interpolated;
    private double rawValue;

    DataPoint( int count) {
        // Slot indices are fixed, so the extra value needs a count of at least 3 and the x value
        // at least 2.
        setSize( count, true);
    }

    public Copyable newInstance( CopyContext context) {
        // Data points are not copyable; both copy paths always throw.
        throw new UnsupportedOperationException();
    }

    public void copy( CopySource src, CopyContext context) {
        throw new UnsupportedOperationException();
    }

    public double getExtraValue() {
        return getValue( 2);
    }

    public double getXValue() {
        return getValue( 1);
    }

    public double getYValue() {
        return getValue( 0);
    }

    /** The size of the value as entered, before stacking: a pie slice's share. */
    public double getYValueAbsolute() {
        return Math.abs( rawValue);
    }

    /** The value as entered, before stacking or percentages. */
    public double getRawValue() {
        return rawValue;
    }

    public Series getSeries() {
        return series;
    }

    public int getIndex() {
        return index;
    }

    public boolean isPlottable() {
        return plottable;
    }

    /** An empty point plotted between its neighbours' values. */
    public boolean isInterpolatedPlotValue() {
        return interpolated;
    }

    /** A group that varies its colours by point colours each point in turn, else as its series. */
    public int getAutoPaletteIndex() {
        return series.getPlotGroup().isVaryColors() ? ChartLimits.getSeriesAutoPaletteIndex(index, false) : series.getAutoPaletteIndex();
    }

    public int getExplosionForLayout() {
        return series.getPointExplosion( index);
    }

    /** The point goes to the second pie (or bar) of a pie of pie chart. */
    public boolean isSecondaryValue() {
        // the first pie's slice for the second pie (numbered past the series' points) is not
        return index < series.getDataPointCount() && series.getPlotGroup().isSecondaryValue( series, index);
    }

    /**
     * The point's category as a legend entry of a chart that colours each point shows it; the
     * category's number (from 1) when it has none.
     */
    public TextResult getLegendBuffer( TextResult buffer) {
        buffer.clear();
        CellValue category = series.getValue( index, 1);
        if (category != null && !category.isEmpty())
            category.getText( buffer, series.getChart().getGroup());
        else
            buffer.append( index + 1);
        return buffer;
    }

    /** The point's value as a text, as a data label or tip shows it (a number in General). */
    public String getValueText() {
        return series.getChart().formatValue( series.getValue( index, 0), null, new TextResult()).toString();
    }

    /** The point's own marker, else its series'. */
    public Marker getMarker() {
        Marker m = series.getPointMarker( index, false);
        return m != null ? m : series.m_marker;
    }

    /** The point's own fill and line, else its series'. */
    public BackDrop getBackDropImpl() {
        BackDrop b = series.getPointBackDrop( index, false);
        return b != null ? b : series.m_backDrop;
    }

    public BackDrop getBackDrop() {
        return getBackDropImpl();
    }

    /** The point's fill and line as a format. */
    public SeriesFormat getFormat() {
        return getBackDropImpl().getFormat();
    }

    /** The point gets a fill and line of its own, as the format says. */
    public void setFormat( SeriesFormat format) throws com.mirafen.CellException {
        format.values2Indexes();
        series.getPointBackDrop( index, true).readFormatAll( format);
        series.getChart().invalidate( 0x603);
    }

    public boolean hasUniqueBackDrop() {
        return series.getPointBackDrop( index, false) != null;
    }

    public boolean hasUniqueMarker() {
        return series.getPointMarker( index, false) != null;
    }

    public boolean hasUniqueDataLabelType() {
        return series.hasPointDataLabelStyle( index);
    }

    public DataLabels getDataLabel() {
        return series.getPointDataLabel( index);
    }

    /** A negative value's bar or area is filled in the inverse colours when its fill says so. */
    public boolean doInvertNegative() {
        return getYValue() < 0 && getBackDropImpl().m_fill.isInvertNegative();
    }

    public int getAutoLineWidth() {
        return series.getAutoLineWidth();
    }

    public Legend getLegend() {
        return series.getLegend();
    }

    /** The index an automatic marker takes its style and colours by: the series'. */
    public int getAutoMarkerIndex() {
        return series.getIndex();
    }

    void init( Series series, int index, boolean plottable) {
        this.series = series;
        this.index = index;
        setPlottable( plottable, false);
    }

    void setPlottable( boolean plottable, boolean interpolated) {
        this.plottable = plottable;
        this.interpolated = interpolated;
    }

    void setRawValue( double value) {
        rawValue = value;
    }

    void setExtraValue( double value) {
        setValue( 2, value);
    }

    void setXValue( double value) {
        setValue( 1, value);
    }

    void setYValue( double value) {
        setValue( 0, value);
    }

    /** The slice stands out by other than its series' explosion. */
    public boolean hasExplosion() {
        return getExplosion() != series.getExplosion();
    }

    public int getExplosion() {
        return series.getPointExplosion( index);
    }

    /** The point's own fill inverts negatives otherwise than its series'. */
    public boolean hasInvertNegative() {
        return hasUniqueBackDrop() && isInvertNegative() != series.isInvertNegative();
    }

    public boolean isInvertNegative() {
        return getBackDropImpl().m_fill.isInvertNegative();
    }
}
