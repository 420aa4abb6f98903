package chart;

import app.codec.CellStringException;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.SharedCopyable;
import app.codec.TextResult;

import com.mirafen.CellException;

/**
 * The data labels of a series, or of one point of it: what they show (the style, a DataLabel2:
 * value, category, percent, size or a text of its own, and where), and the text style they are
 * drawn in. A point's labels take the series' style and text style until they get their own.
 */
public class DataLabels extends SharedCopyable {
    Series series;
    /** The point's index, -1 for the labels of the whole series. */
    private int index;
    private DataLabel2 style;
    private LabelView label;
    private boolean hidden;

    DataLabels(Series series, int index) {
        this.series = series;
        this.index = index;
        // Only the series' labels get a style at once; a point's stays null and shows the series'
        // until createStyle.
        if (index < 0) {
            style = new DataLabel2(this);
            style.init();
        }
    }

    protected DataLabels(DataLabels src, CopyContext cc) {
        super(src, cc);
    }

    public Copyable newSharedInstance(CopyContext cc) {
        return new DataLabels(this, cc);
    }

    public void copyShared(CopySource src, CopyContext cc) {
        DataLabels source = (DataLabels) src;
        index = source.index;
        hidden = source.hidden;
        super.copyShared(src, cc);
        // The series is looked up through the copy context, while the style and text style are
        // cloned for the copy.
        series = (Series) ChartLimits.getDstCopy(source.series, cc);
        style = (DataLabel2) ChartLimits.clone(source.style, cc);
        label = (LabelView) ChartLimits.clone(source.label, cc);
    }

    public Series getSeries() {
        return series;
    }

    /** The point's index, -1 for the series' labels. */
    public int getIndex() {
        return index;
    }

    ChartModel getChartModel() {
        return series.getChart();
    }

    short getSeriesType() {
        return series.getType();
    }

    PlotGroup getGroup() {
        return series.getPlotGroup();
    }

    /** What the labels show: their own style, else (a point's) the series'. */
    public DataLabel2 getStyle() {
        // For the series' labels the style is made in the constructor, so a point always has this
        // fallback.
        return style != null ? style : series.m_dataLabel.getStyle();
    }

    /** The labels' own style, null when a point's labels show as the series' do. */
    public DataLabel2 getStyleImpl() {
        return style;
    }

    /** Gives the labels a style of their own (a copy of the one they show) and returns it. */
    public DataLabel2 createStyle() {
        if (style == null) {
            DataLabel2 s = new DataLabel2(this);
            // Starts as a copy of what the labels show now, so giving a point its own style
            // changes nothing visible until it is edited.
            s.init(getStyle());
            style = s;
        }
        return style;
    }

    /** A point's labels show as the series' again; the series' keep theirs. */
    void clearStyle() {
        // The series' labels keep their style, so getStyle on a point always has one to fall back
        // to.
        if (index >= 0)
            style = null;
    }

    /** The style changed: the chart shows the labels anew. */
    void onStyleChanged() {
        series.getChart().invalidate(0x603);
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Shown when not deleted and the style shows something. */
    public boolean isVisible() {
        // A point's labels are also hidden when the series' labels are deleted; a style type of 0
        // shows nothing.
        return !hidden && (index < 0 || !series.m_dataLabel.isHidden()) && getStyle().m_sType != 0;
    }

    public boolean hasLabel() {
        return label != null;
    }

    public LabelView getLabelImpl() {
        return label;
    }

    /** The text style the labels are drawn in: their own, else the series', else the plot's. */
    public AxisLabelStyle getLabel() {
        if (label != null)
            return label;
        if (index >= 0)
            return series.m_dataLabel.getLabel();
        // The series' labels without a text style of their own use the plot's label.
        return series.getChart().m_plot.m_label;
    }

    /** Gives the labels a text style of their own, first as the one they are drawn in. */
    public void createLabel() {
        if (label == null) {
            AxisLabelStyle from = getLabel();
            LabelView l = new LabelView(series.getChart(), (short) 0);
            l.init(true, true);
            // Takes the settings of the text style in use, so the labels look the same until it is
            // changed.
            l.init(from);
            label = l;
        }
    }

    /** Takes the labels off the chart: they show nothing from now on. */
    public void delete() {
        // Hidden rather than removed; setFormat shows the labels again.
        hidden = true;
        onStyleChanged();
    }

    /**
     * The text of a point's label: its own text, else what the style shows (series name,
     * category, value, percent of the series' total, size), joined by the separator (", " when
     * none is set).
     */
    public TextResult valueToBuffer(int point) {
        TextResult buff = new TextResult();
        DataLabel2 s = getStyle();
        // A text of their own replaces every part; the separator and the style bits are then
        // ignored.
        if (s.m_strText != null) {
            buff.append(s.m_strText);
            return buff;
        }
        ChartModel chart = series.getChart();
        String separator = s.m_separator != null ? s.m_separator : ", ";
        // One scratch buffer serves every formatted part; each part is appended to buff before the
        // next is formatted into it.
        TextResult part = new TextResult();
        int type = s.m_sType;
        // Bits of the type, in the order they are joined: 1 series name, 2 category (coordinate
        // 1), 4 value (coordinate 0), 8 percent, 16 size (coordinate 2).
        if ((type & 1) != 0)
            appendPart(buff, separator, series.getLegendBuffer(new TextResult()));
        if ((type & 2) != 0)
            appendPart(buff, separator, chart.formatValue(getValue(point, 1), null, part));
        if ((type & 4) != 0)
            appendPart(buff, separator, chart.formatValue(getValue(point, 0), null, part));
        if ((type & 8) != 0) {
            // Sums the magnitudes of the numeric values only: for 30, -10 and a blank the total is
            // 40, and the -10 point shows 25%.
            double total = 0;
            for (int i = 0; i < series.getDataPointCount(); i++) {
                CellValue v = series.getValue(i, 0);
                if (v != null && v.isNumber())
                    total += Math.abs(v.getNumber());
            }
            CellValue v = getValue(point, 0);
            // A zero total or a value that is not a number leaves the percent out rather than
            // dividing by zero.
            if (v != null && v.isNumber() && total != 0) {
                CellValue percent = chart.createNumber(Math.abs(v.getNumber()) / total);
                appendPart(buff, separator, chart.formatValue(percent,
                    ChartModel.createFormat("0%", chart.getGroup()), part));
            }
        }
        if ((type & 16) != 0)
            appendPart(buff, separator, chart.formatValue(getValue(point, 2), null, part));
        return buff;
    }

    /**
     * A coordinate of the point; a pie of pie's slice for its second pie (a point past the
     * series' own) has the second pie's total as its value and nothing else.
     */
    private CellValue getValue(int point, int coordinate) {
        // A point index past the series' own points is the second pie's slice of a pie of pie.
        if (point < series.getDataPointCount())
            return series.getValue(point, coordinate);
        ValueList firstPie = series.getPlotValues(true);
        // That slice's value is the last of the plotted values; other coordinates and an empty
        // list give null.
        return coordinate == 0 && firstPie.getValueCount() > 0
            ? series.getChart().createNumber(firstPie.getValue(firstPie.getValueCount() - 1).getRawValue()) : null;
    }

    private static void appendPart(TextResult buff, String separator, TextResult part) {
        // Empty parts are skipped and the separator goes only between parts, so it never doubles
        // or leads.
        if (part.isEmpty())
            return;
        if (!buff.isEmpty())
            buff.append(separator);
        buff.append(part);
    }

    /** The label's text into buff (a series' labels: the series' name). */
    public TextResult valueToBuffer(TextResult buff) {
        // The series' labels write the series' name into buff.
        if (index < 0)
            return series.getLegendBuffer(buff);
        // The buffer is cleared first: it holds only this point's label text afterwards.
        buff.clear();
        buff.append(valueToBuffer(index));
        return buff;
    }

    /** The labels' text style and what they show, as a format. */
    public SeriesFormat getFormat() {
        SeriesFormat f = new SeriesFormat(series.getChart());
        getLabel().writeFormat(f);
        try {
            f.dataLabel.loadFrom(getStyle());
        } catch (CellStringException e) {
            // a position no format knows: the format leaves it undefined
        }
        return f;
    }

    /** Takes what the format defines: the labels get their own style and text style. */
    public void setFormat(SeriesFormat format) throws CellException {
        // The format is converted by values2Indexes before the text style and the style read it.
        format.values2Indexes();
        // The text style and the style are both made the labels' own before the format is written
        // into them, so a point's labels stop following the series'.
        createLabel();
        label.readFormatAll(format);
        format.dataLabel.saveTo(createStyle());
        // Setting a format shows labels that delete had hidden.
        hidden = false;
        onStyleChanged();
    }

    /** The point's labels have a style of their own (the series' labels always have). */
    public boolean hasStyle() {
        return style != null;
    }

    /** The lines joining labels moved off their points to them: the plot's. */
    public ChartElement getLeaderLines() {
        return series.plot.getDataLabelLines();
    }
}
