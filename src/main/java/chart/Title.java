package chart;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.SharedCopyable;
import app.codec.TextBuffer;

/**
 * The title of a chart: its text and whether it is shown. With no text of its own, a chart of
 * one series is titled with the series' name.
 */
public class Title extends SharedCopyable {
    ChartModel chartModel;
    private CellValue text;
    private boolean visible;
    private boolean deleted;

    Title(ChartModel chartModel) {
        this.chartModel = chartModel;
        visible = true;
    }

    protected Title(Title src, CopyContext cc) {
        super(src, cc);
    }

    public Copyable newSharedInstance(CopyContext cc) {
        return new Title(this, cc);
    }

    public void copyShared(CopySource src, CopyContext cc) {
        Title t = (Title) src;
        text = (CellValue) ChartLimits.clone(t.text, cc);
        visible = t.visible;
        deleted = t.deleted;
        super.copyShared(src, cc);
        chartModel = (ChartModel) ChartLimits.getDstCopy(t.chartModel, cc);
    }

    /** Shown when it was not deleted and has a text, its own or its series' name. */
    public boolean isVisible() {
        return visible && !deleted && getText() != null;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        deleted = false;
        chartModel.invalidate(0x700);
    }

    /** The text shown, or null when there is none. */
    public String getText() {
        if (text != null && !text.isEmpty()) {
            TextBuffer tb = new TextBuffer();
            text.getText(tb, chartModel.getGroup());
            return tb.toString();
        }
        Plot plot = chartModel.getPlot();
        return plot.getSeriesCount() == 1 && plot.getSeries(0).hasName() ? plot.getSeries(0).getName() : null;
    }

    public void setText(String s) {
        if (s == null)
            text = null;
        else {
            text = new CellValue();
            text.setText(s);
        }
        deleted = false;
        chartModel.invalidate(0x700);
    }

    /** Takes the title off the chart: its text goes and no series name takes its place. */
    public void delete() {
        text = null;
        deleted = true;
        chartModel.invalidate(0x700);
    }
}
