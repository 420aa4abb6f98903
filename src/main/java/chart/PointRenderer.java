package chart;

import app.codec.ListBase;
import app.geometry.DrawingContext;

/**
 * A series renderer of a chart with axes (column, bar, line, scatter, area): its points are
 * placed along the X axis and the Y axis of the axis area the series is plotted on. Besides the
 * series itself it has the hooks of the parts drawn over the series (error bars, trendlines and
 * their labels), which the plot calls after the series are drawn: of these the trend lines are
 * drawn, each a LineSeriesElement laid out from the fitted curve (TrendLineLayout).
 */
abstract class PointRenderer extends SeriesRenderer {

    /**
     * One element per trend line of the series, kept across layouts so each layout reuses the
     * elements it already has.
     */
    private ListBase m_trendLines = new ListBase(LineSeriesElement.class);

    PointRenderer(ChartPainter painter) {
        super(painter);
    }

    MultiAxisSeries getAxesPlot() {
        return (MultiAxisSeries) getPlotInfo();
    }

    /** The X (category or value) axis the series is placed along. */
    AxisLayoutBase getXAxis() {
        return getAxesPlot().getAxisFor(m_series);
    }

    /** The Y (value) axis of the series: the secondary one for a series on axis 1. */
    AxisLayoutBase getYAxis() {
        return getAxesPlot().getTrendFor(m_series);
    }

    /**
     * The layout index of the plotted point that stands at the given category (its X value),
     * or -1 when the series has no point there.
     */
    int getLayoutIndexOfDataPointAtCategory(int category) {
        ValueList values = getPlotValues();
        for (int index = 0, n = getSize(); index < n; index++) {
            // The X value is cut to an int before it is compared, so an x of 2.7 matches category
            // 2. The first match wins.
            if ((int) values.getValue(index).getXValue() == category) {
                return index;
            }
        }
        return -1;
    }

    /** Draws (or hit-tests, with a null context) the parts drawn over the series. */
    void draw(DrawingContext dc, SelectionEvent selection) {
        // The trend lines are drawn between beginClip and endClip, so they are clipped the same
        // way the series is.
        beginClip(dc);
        for (int i = 0; i < m_trendLines.getSize(); i++)
            ((LineSeriesElement) m_trendLines.getObject(i)).draw(dc, selection);
        endClip(dc);
    }

    /**
     * Lays out the series' trend lines: each fitted to the plotted values (x the category on a
     * category axis), placed through the series' own axes.
     */
    void layoutTrendLines() {
        int count = m_series.getTrendLineCount();
        // Elements are added only for trend lines beyond those already held. The size is then set
        // to count, so the list ends with exactly one element per trend line.
        for (int i = m_trendLines.getSize(); i < count; i++)
            m_trendLines.add(new LineSeriesElement(this));
        m_trendLines.setSize(count, true);
        ValueList values = getPlotValues();
        int n = 0;
        // Both arrays are sized for every plotted point, but only the first n entries are filled
        // and passed to the fit.
        double[] x = new double[getSize()], y = new double[getSize()];
        for (int i = 0; i < getSize(); i++) {
            DataPoint value = values.getValue(i);
            // Interpolated points (empty cells filled from their neighbours) are left out, so each
            // fit uses only the values that were entered.
            if (!getDataPoint(i).isInterpolatedPlotValue()) {
                x[n] = value.getXValue();
                y[n++] = value.getYValue();
            }
        }
        // One layout object serves every trend line, and each line is fitted to the same x, y and
        // n.
        TrendLineLayout fit = new TrendLineLayout();
        for (int i = 0; i < count; i++) {
            Trendline trend = m_series.getTrendLineImpl(i);
            LineSeriesElement line = (LineSeriesElement) m_trendLines.getObject(i);
            // The line takes its format and segment from its Trendline before the fit places it.
            line.setLineFormat(trend);
            line.setSegmentLine(trend);
            fit.layout(line, trend, getXAxis(), getYAxis(), x, y, n);
        }
    }

    /** Labels of the parts drawn over the series. */
    void drawLabels(DrawingContext dc, SelectionEvent selection) {
    }

    /** Called once the series are laid out: lays out the trend lines. */
    void layoutLabels(DrawingContext dc) {
        layoutTrendLines();
    }
}
