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
    /** A 3D chart's view (rotation, elevation, perspective...), its floor and its walls. */
    public Chart3DSettings m_threed;
    public FloorFormat m_floor;
    public FloorFormat m_walls;

    PlotArea(ChartModel chartModel) {
        super(chartModel);
        m_label = new TextLabel(chartModel);
        m_threed = new Chart3DSettings(this);
        m_threed.reset();
        m_floor = new FloorFormat(chartModel);
        m_floor.setAuto();
        m_walls = new FloorFormat(chartModel);
        m_walls.setAuto();
    }

    public Chart3DSettings getThreed() {
        return m_threed;
    }

    public FloorFormat getFloor() {
        return m_floor;
    }

    public FloorFormat getWalls() {
        return m_walls;
    }

    /** The floor (or walls) changed: the plot is drawn anew (recurse: laid out from the start). */
    void updateFloor(boolean recurse) {
        refreshPlot(recurse);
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
        // After super.copyShared, chartModel is already the copied chart, so the new members
        // belong to it.
        m_label = new TextLabel(chartModel);
        m_label.copyShared(((PlotArea) src).m_label, cc);
        // the 3D settings, floor and walls are copied in place (they make no shared copies)
        PlotArea p = (PlotArea) src;
        // Made for this copy, then filled from the source's values.
        m_threed = new Chart3DSettings(this);
        m_threed.copy(p.m_threed);
        m_floor = new FloorFormat(chartModel);
        m_floor.init(p.m_floor);
        m_walls = new FloorFormat(chartModel);
        m_walls.init(p.m_walls);
    }
}
