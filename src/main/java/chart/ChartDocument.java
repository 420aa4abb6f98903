package chart;

/**
 * The chart's API object, as its host hands it out: the plot settings that a saved file and the
 * chart's view read.
 */
public class ChartDocument {
    private ChartHost host;
    private ChartView chartView;

    /**
     * The host must not be null: every getter but getChartView reads through it.
     */
    public ChartDocument(ChartHost host) {
        this.host = host;
    }

    /** The view the chart is shown and edited in (null when none). */
    public ChartView getChartView() {
        return chartView;
    }

    public void setChartView(ChartView view) {
        chartView = view;
    }

    /** Whether the chart is drawn in three dimensions. */
    public boolean do3Dimensional() {
        // This reads the host's current chart on each call, so it always follows the plot as it is
        // now.
        return host.getChart().getPlot().do3Dimensional();
    }

    /** Whether only the values of visible cells are plotted. */
    public boolean isPlotVisibleValuesOnly() {
        return host.isPlotVisibleValuesOnly();
    }

    /** How empty cells are plotted (see Plot.getEmptyValuesType). */
    public short getPlotEmptyValuesType() {
        return host.getChart().getPlot().getEmptyValuesType();
    }
}
