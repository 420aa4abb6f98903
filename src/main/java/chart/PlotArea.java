package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

/**
 * The plot area of a chart: the plot with the place it takes in the chart.
 */
public class PlotArea extends Plot {
    /** The text style of the plot's axes and their titles when they have none of their own. */
    public TextLabel m_label;

    PlotArea(ChartModel chartModel) {
        super(chartModel);
        m_label = new TextLabel(chartModel);
    }

    /** The plot area's fill and line are those of its text style. */
    public BackDrop getBackDrop() {
        return m_label;
    }

    protected PlotArea(PlotArea src, CopyContext cc) {
        super(src, cc);
    }

    public Copyable newSharedInstance(CopyContext cc) {
        return new PlotArea(this, cc);
    }

    public void copyShared(CopySource src, CopyContext cc) {
        super.copyShared(src, cc);
        m_label = new TextLabel(chartModel);
        m_label.copyShared(((PlotArea) src).m_label, cc);
    }
}
