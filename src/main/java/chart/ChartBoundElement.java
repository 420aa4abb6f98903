/*
 * Chart element bound to an Axis, which it uses to reach the chart model and the axis scale;
 * copying replaces the axis reference with the matching destination copy.
 */
package chart;

import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;

public class ChartBoundElement extends ChartElement {

    ChartBoundElement(Axis chart) {
        this.chart = chart;
    }

    ChartModel getChart() {
        return chart.getChart();
    }

    void disableScale() {
        chart.m_scale.setEnabled(false);
    }

    protected ChartBoundElement(ChartBoundElement copy, CopyContext context) {
        super(copy, context);
    }

    public Copyable createCopy(CopyContext context) {
        return new ChartBoundElement(this, context);
    }

    public void copyFrom(CopySource source, CopyContext context) {
        ChartBoundElement copy = (ChartBoundElement) source;
        super.copyFrom(source, context);
        // Maps the source's axis to its counterpart in the copy context instead of sharing the
        // source axis.
        chart = (Axis) ChartLimits.getDstCopy(copy.chart, context);
    }

    private Axis chart;
}
