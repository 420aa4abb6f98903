package chart;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.SharedCopyable;

/**
 * The axes of one axis group of a plot (0 primary, 1 secondary): for each axis type (0 x or
 * category, 1 y or value, 2 z or series) its title text and whether the title is shown.
 */
public class AxesCollection extends SharedCopyable {
    Plot plot;
    private short axisGroup;
    private CellValue[] titles = new CellValue[3];
    private boolean[] titleVisible = new boolean[3];

    AxesCollection(Plot plot, short axisGroup) {
        this.plot = plot;
        this.axisGroup = axisGroup;
    }

    protected AxesCollection(AxesCollection src, CopyContext cc) {
        super(src, cc);
    }

    public Copyable newSharedInstance(CopyContext cc) {
        return new AxesCollection(this, cc);
    }

    public void copyShared(CopySource src, CopyContext cc) {
        AxesCollection a = (AxesCollection) src;
        axisGroup = a.axisGroup;
        for (int i = 0; i < titles.length; i++) {
            titles[i] = (CellValue) ChartLimits.clone(a.titles[i], cc);
            titleVisible[i] = a.titleVisible[i];
        }
        super.copyShared(src, cc);
        plot = (Plot) ChartLimits.getDstCopy(a.plot, cc);
    }

    public Plot getPlot() {
        return plot;
    }

    public short getAxisGroup() {
        return axisGroup;
    }

    /** A stock chart's axes have the stock options (high-low lines, up and down bars). */
    public boolean hasStockOptions() {
        for (int i = 0; i < plot.getPlotGroupCount(); i++) {
            PlotGroup g = plot.getPlotGroup(i);
            if (g.axes == this && g.getType() == 13)
                return true;
        }
        return false;
    }

    /** The title text of an axis, or null when the axis has no title. */
    public CellValue getAxisTitleValue(int axisType) {
        return titleVisible[axisType] ? titles[axisType] : null;
    }

    public boolean hasAxisTitle(int axisType) {
        return titleVisible[axisType] && titles[axisType] != null && !titles[axisType].isEmpty();
    }

    public void setAxisTitle(int axisType, String text) {
        CellValue v = new CellValue();
        v.setText(text);
        titles[axisType] = v;
        titleVisible[axisType] = true;
        plot.chartModel.invalidate(0x603);
    }

    /** Takes the title off the axis; its text goes with it. */
    public void deleteAxisTitle(int axisType) {
        titles[axisType] = null;
        titleVisible[axisType] = false;
        plot.chartModel.invalidate(0x603);
    }
}
