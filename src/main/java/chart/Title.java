package chart;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextBuffer;
import app.codec.TextResult;

/**
 * The title of a chart or of an axis: its text, whether it is shown, and its text style (whose
 * font and colour are the chart's when it has none of its own). With no text of its own, a chart
 * of one series is titled with the series' name.
 */
public class Title extends AxisLabelStyle {
    ChartModel chartModel;
    CellValue titleValue;
    private boolean visible;
    private boolean deleted;

    Title(ChartModel chartModel) {
        super(chartModel);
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
        // The chartModel field is remapped to the destination's chart after super.copyShared, so
        // it points into the copy and not the source.
        titleValue = (CellValue) ChartLimits.clone(t.titleValue, cc);
        visible = t.visible;
        deleted = t.deleted;
        super.copyShared(src, cc);
        chartModel = (ChartModel) ChartLimits.getDstCopy(t.chartModel, cc);
    }

    /** A title's font and colour are the chart's unless it has its own. */
    AxisLabelStyle getParentLabel() {
        return chartModel.m_label;
    }

    /** Shown when it was not deleted and has a text, its own or its series' name. */
    public boolean isVisible() {
        // A deleted title stays hidden even if a text is set on it later through the model, until
        // setVisible or setText clears the flag.
        return visible && !deleted && getText() != null;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // Showing the title again also undoes a delete.
        deleted = false;
        chartModel.invalidate(0x700);
    }

    /** The text shown, or null when there is none. */
    public String getText() {
        if (titleValue != null && !titleValue.isEmpty()) {
            TextBuffer tb = new TextBuffer();
            titleValue.getText(tb, chartModel.getGroup());
            return tb.toString();
        }
        // Only the chart's own title falls back to a series name; an axis title without text has
        // none.
        if (chartModel.m_title != this)
            return null;
        Plot plot = chartModel.getPlot();
        // Exactly one series with a name; two or more series, or an unnamed one, give no text.
        return plot.getSeriesCount() == 1 && plot.getSeries(0).hasName() ? plot.getSeries(0).getName() : null;
    }

    /** The text drawn: getText's, nothing when there is none. */
    public TextResult valueToBuffer(TextResult buff) {
        String text = getText();
        if (text != null)
            buff.append(text);
        return buff;
    }

    public void setText(String s) {
        // A null text clears the title's own text but not the title. A chart title then shows the
        // single series' name, unlike after delete.
        if (s == null)
            titleValue = null;
        else {
            titleValue = new CellValue();
            titleValue.setText(s);
        }
        deleted = false;
        chartModel.invalidate(0x700);
    }

    /** Takes the title off the chart: its text goes and no series name takes its place. */
    public void delete() {
        titleValue = null;
        // The deleted flag also suppresses the series-name fallback, until setVisible or setText
        // clears it.
        deleted = true;
        chartModel.invalidate(0x700);
    }
}
