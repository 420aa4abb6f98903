package chart;

import app.geometry.DrawingContext;

/**
 * A series renderer of a chart with axes (column, bar, line, scatter, area): its points are
 * placed along the X axis and the Y axis of the axis area the series is plotted on. Besides the
 * series itself it has the hooks of the parts drawn over the series (error bars, trendlines and
 * their labels), which the plot calls after the series are drawn; the series here have none of
 * these parts drawn yet.
 */
abstract class PointRenderer extends SeriesRenderer {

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
            if ((int) values.getValue(index).getXValue() == category) {
                return index;
            }
        }
        return -1;
    }

    /** Draws (or hit-tests, with a null context) the parts drawn over the series. */
    void draw(DrawingContext dc, SelectionEvent selection) {
    }

    /** Labels of the parts drawn over the series. */
    void drawLabels(DrawingContext dc, SelectionEvent selection) {
    }

    void layoutLabels(DrawingContext dc) {
    }
}
