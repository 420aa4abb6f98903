/*
 * A chart element tied to one plot, through which it reaches the chart model and triggers redraws;
 * a copy gets its plot mapped through the copy context.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

/**
 * Chart element that refers to a plot.
 */
public class ChartAreaHandle extends ChartElement {
    private Plot plotGroup;

    ChartAreaHandle( Plot plot) {
        plotGroup = plot;
    }

    protected ChartAreaHandle( ChartAreaHandle from, CopyContext context) {
        // plotGroup stays null until copyFrom runs.
        super( from, context);
    }

    public Copyable createCopy( CopyContext context) {
        return new ChartAreaHandle( this, context);
    }

    public void copyFrom( CopySource src, CopyContext context) {
        ChartAreaHandle from = (ChartAreaHandle) src;
        super.copyFrom( from, context);
        // The plot is mapped to its counterpart in the same copy context, so the copied handle
        // refers to the copied plot.
        plotGroup = (Plot) ChartLimits.getDstCopy( from.plotGroup, context);
    }

    ChartModel getChart() {
        // Needs plotGroup to be set, which for a copy holds only after copyFrom.
        return plotGroup.chartModel;
    }

    void redraw() {
        plotGroup.refreshPlot( true);
    }
}
