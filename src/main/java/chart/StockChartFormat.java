/*
 * Groups the drop lines, high-low lines and the up and down open-close bars of one PlotGroup, with
 * a flag for bar visibility. The plain constructor builds all four on the group's base plot. The
 * copy constructor leaves them unset until copy runs. copy clones each part, copies the flag and
 * then maps the group reference to its destination copy.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

public class StockChartFormat extends ModelBase {

    StockChartFormat(PlotGroup pg) {
        chartGroup = pg;
        Plot base = getBaseGroup();
        m_dropLines = new ChartAreaHandle(base);
        m_highLowLines = new ChartAreaHandle(base);
        m_upBars = new OpenCloseBars(chartGroup);
        m_downBars = new OpenCloseBars(chartGroup);
    }

    protected StockChartFormat(StockChartFormat s, CopyContext cc) {
        super(s, cc);
    }

    public Copyable newInstance(CopyContext cc) {
        return new StockChartFormat(this, cc);
    }

    public void copy(CopySource cs, CopyContext cc) {
        StockChartFormat g = (StockChartFormat) cs;
        m_dropLines = (ChartAreaHandle) ChartLimits.clone(g.m_dropLines, cc);
        m_highLowLines = (ChartAreaHandle) ChartLimits.clone(g.m_highLowLines, cc);
        m_upBars = (OpenCloseBars) ChartLimits.clone(g.m_upBars, cc);
        m_downBars = (OpenCloseBars) ChartLimits.clone(g.m_downBars, cc);
        m_bOpenCloseBarsVisible = g.m_bOpenCloseBarsVisible;
        super.copy(cs, cc);
        chartGroup = (PlotGroup) ChartLimits.getDstCopy(g.chartGroup, cc);
    }

    public boolean isOpenCloseBarsVisible() {
        return m_bOpenCloseBarsVisible;
    }

    /**
     * Acts only on a real change. Turning the bars on resets both bar sets first, and either way
     * the chart is updated with true.
     */
    public void setOpenCloseBarsVisible(boolean visible) {
        if (m_bOpenCloseBarsVisible != visible) {
            m_bOpenCloseBarsVisible = visible;
            if (visible) {
                m_upBars.reset();
                m_downBars.reset();
            }
            updateChart(true);
        }
    }

    final Plot getBaseGroup() {
        return chartGroup.getPlot();
    }

    /**
     * Unlike setOpenCloseBarsVisible, this hides the bars without asking the chart to update.
     */
    void resetLines() {
        m_dropLines.reset();
        m_highLowLines.reset();
        m_upBars.init(false);
        m_downBars.init(false);
        m_bOpenCloseBarsVisible = false;
    }

    void updateChart(boolean flag) {
        chartGroup.updateChart(flag);
    }

    /**
     * True when any of the three features is shown; the up and down bars count only through the
     * shared flag.
     */
    boolean hasVisibleBars() {
        return m_bOpenCloseBarsVisible || m_highLowLines.isVisible() || m_dropLines.isVisible();
    }

    public ChartAreaHandle m_dropLines;

    public ChartAreaHandle m_highLowLines;

    public OpenCloseBars m_upBars;

    public OpenCloseBars m_downBars;

    public boolean m_bOpenCloseBarsVisible;

    private PlotGroup chartGroup;
}
