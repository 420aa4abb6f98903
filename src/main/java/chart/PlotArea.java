package chart;

import app.codec.CopyContext;
import app.codec.Copyable;

/**
 * The plot area of a chart: the plot with the place it takes in the chart.
 */
public class PlotArea extends Plot {
    PlotArea(ChartModel chartModel) {
        super(chartModel);
    }

    protected PlotArea(PlotArea src, CopyContext cc) {
        super(src, cc);
    }

    public Copyable newSharedInstance(CopyContext cc) {
        return new PlotArea(this, cc);
    }
}
