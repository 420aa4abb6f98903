/*
 * Carries a bit mask that tells chart listeners which parts to repaint or lay out again, plus two
 * optional indexes. Package code sets the mask, and each public is* method tests one bit.
 */
package chart;

import java.util.EventObject;

public class ChartUpdateEvent extends EventObject {

    ChartUpdateEvent(Object obj) {
        super(obj);
    }

    /**
     * New flags also reset both indexes to -1, so indexes from an earlier use don't carry over.
     */
    void setFlags(int i) {
        changeFlags = i;
        changeY = changeX = -1;
    }

    /**
     * Sets only the first index; the second goes back to -1.
     */
    void setChangeX(int i) {
        changeX = i;
        changeY = -1;
    }

    void setChange(int i, int j) {
        changeX = i;
        changeY = j;
    }

    /**
     * Example: a mask of 0x3 makes this and isLayoutPlot true, while every other test is false.
     */
    public boolean isRepaintPlot() {
        return (changeFlags & 1) != 0;
    }

    public boolean isLayoutPlot() {
        return (changeFlags & 2) != 0;
    }

    public boolean isRepaintLegend() {
        return (changeFlags & 4) != 0;
    }

    public boolean isLayoutLegend() {
        return (changeFlags & 8) != 0;
    }

    public boolean isRepaintSeries() {
        return (changeFlags & 0x10) != 0;
    }

    public boolean isLayoutSeries() {
        return (changeFlags & 0x20) != 0;
    }

    public boolean isRepaintDataPoint() {
        return (changeFlags & 0x40) != 0;
    }

    public boolean isLayoutDataPoint() {
        return (changeFlags & 0x80) != 0;
    }

    public boolean isRepaintTitle() {
        return (changeFlags & 0x100) != 0;
    }

    public boolean isRepaintChart() {
        return (changeFlags & 0x200) != 0;
    }

    public boolean isLayoutChart() {
        return (changeFlags & 0x400) != 0;
    }

    public boolean isInitPlotLayout() {
        return (changeFlags & 0x800) != 0;
    }

    private int changeFlags;

    private int changeX;

    private int changeY;
}
