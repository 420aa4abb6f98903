package chart;

/**
 * The chart's API object, as its host hands it out: the plot settings that a saved file and the
 * chart's view read.
 */
public class ChartDocument {
    private ChartHost host;

    public ChartDocument(ChartHost host) {
        this.host = host;
    }

    /** Whether the chart is drawn in three dimensions. */
    public boolean do3Dimensional() {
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
