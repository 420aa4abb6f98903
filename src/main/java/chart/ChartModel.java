package chart;

import java.util.Vector;

import app.codec.CellFormat3;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DocumentModel;
import app.codec.IntField;
import app.codec.LocaleContext;
import app.codec.SharedCopyable;
import app.codec.TextResult;

/**
 * The model of a chart: its plot (plot groups, series, axes), its title and print settings. The
 * host that holds it gives its data source and its locale group, whose lock is the chart's lock.
 * Listeners are told of every change with the flags of a ChartUpdateEvent.
 */
public class ChartModel extends SharedCopyable implements DocumentModel {
    public PlotArea m_plot;
    public Title m_title;
    public boolean m_bDataSourceNeedsValidated = true;
    private boolean rightToLeft;
    private boolean allowSelections = true;
    private DataSource dataSource;
    private LocaleContext group;
    private PrintSetup printInfo;
    private transient Vector chartListeners = new Vector();
    private transient ChartUpdateEvent event = new ChartUpdateEvent(this);

    /** A chart with no host, such as an undo snapshot; copy fills it. */
    public ChartModel() {
        this(null);
    }

    /** A column chart of no series, in the locale group (whose lock it takes). */
    public ChartModel(LocaleContext group) {
        this.group = group;
        m_plot = new PlotArea(this);
        m_title = new Title(this);
        printInfo = new PrintSetup();
        m_plot.setChartType((short) 0);
    }

    protected ChartModel(ChartModel src, CopyContext cc) {
        super(src, cc);
    }

    public Copyable newSharedInstance(CopyContext cc) {
        return new ChartModel(this, cc);
    }

    /** The data source and the listeners stay; everything the chart shows is copied. */
    public void copyShared(CopySource src, CopyContext cc) {
        ChartModel m = (ChartModel) src;
        if (dataSource == null)
            dataSource = m.dataSource;
        group = m.group;
        rightToLeft = m.rightToLeft;
        allowSelections = m.allowSelections;
        super.copyShared(src, cc);
        m_plot = (PlotArea) ChartLimits.clone(m.m_plot, cc);
        m_title = (Title) ChartLimits.clone(m.m_title, cc);
        printInfo = (PrintSetup) ChartLimits.clone(m.printInfo, cc);
    }

    /** Makes this chart a copy of src (as an undo step takes and puts back a chart) and redraws it. */
    public void copy(ChartModel src) {
        copy(src, new CopyContext());
        m_bDataSourceNeedsValidated = true;
        invalidate(0xFFF);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /** Takes the series' values from the source from now on. */
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        invalidateData();
    }

    public LocaleContext getGroup() {
        return group;
    }

    public void getLock() {
        if (group != null)
            group.getLock();
    }

    public void releaseLock() {
        if (group != null)
            group.releaseLock();
    }

    public int unwindLock() {
        return group != null ? group.unwindLock() : 0;
    }

    public void rewindLock(int count) {
        for (int i = 0; i < count; i++)
            getLock();
    }

    public PlotArea getPlot() {
        return m_plot;
    }

    public PlotArea getPlotArea() {
        return m_plot;
    }

    public Title getTitle() {
        return m_title;
    }

    public PrintSetup getPrintInfo() {
        return printInfo;
    }

    /** The type of the first plot group (see PlotGroup). */
    public short getChartType() {
        return m_plot.getPrimaryPlotGroup().getType();
    }

    /** Makes every series of the chart the type, in one plot group. */
    public void setChartType(short type) {
        m_plot.setChartType(type);
    }

    /** Scatter and bubble charts take their x values from the series, not the categories. */
    public boolean isXValueScale() {
        short t = getChartType();
        return t == 8 || t == 9;
    }

    /** Every type but pie, doughnut and pie of pie draws axes. */
    public boolean usesAxes() {
        short t = getChartType();
        return t != 6 && t != 7 && t != 10;
    }

    /** Radar charts have round axes. */
    public boolean usesAxesPolar() {
        short t = getChartType();
        return t == 11 || t == 12;
    }

    /** The category axis of a chart of categories may be a time axis, with labels of several levels. */
    public boolean usesScaleType() {
        return usesAxes() && !isXValueScale() && !usesAxesPolar();
    }

    public boolean usesMultipleLevelAxisLabels() {
        return usesScaleType();
    }

    /** A chart laid out from right to left: horizontal axes run reversed. */
    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public boolean isReversed() {
        return rightToLeft;
    }

    public void setRightToLeft(boolean b) {
        rightToLeft = b;
        invalidate(0xE00);
    }

    /** Whether the parts of the chart can be selected in its view (else only the chart). */
    public boolean isAllowSelections() {
        return allowSelections;
    }

    public void setAllowSelections(boolean b) {
        allowSelections = b;
    }

    public boolean usesSizeValues() {
        return getChartType() == 9;
    }

    /** The most points that a series of the chart plots. */
    public int getMaxDataPointCount() {
        return m_plot.getValueCount(true);
    }

    /**
     * Writes the value as the format shows it (a value with no format: a number in the General
     * format, a text as it is) into result.
     */
    public TextResult formatValue(CellValue value, CellFormat3 format, TextResult result) {
        result.clear();
        if (value == null)
            return result;
        if (format == null && value.isNumber())
            format = createFormat("General", group);
        if (format != null && !value.isText())
            format.format(group, value, result);
        else
            value.getText(result, group);
        return result;
    }

    /** A number as a cell value (a percent scale's value as a fraction). */
    public CellValue createNumber(double d) {
        CellValue v = new CellValue();
        v.setValue(d);
        return v;
    }

    // listeners

    public void addChartListener(ChartListener l) {
        chartListeners.addElement(l);
    }

    public void removeChartListener(ChartListener l) {
        chartListeners.removeElement(l);
    }

    public int getChartListenerCount() {
        return chartListeners.size();
    }

    public ChartListener getChartListener(int i) {
        return (ChartListener) chartListeners.elementAt(i);
    }

    /**
     * Tells the listeners of a change; the flags are those of ChartUpdateEvent (1 repaint and 2
     * lay out the plot, 0x100 repaint the title, 0x200 and 0x400 the whole chart...).
     */
    public void invalidate(int flags) {
        event.setFlags(flags);
        for (int i = 0; i < getChartListenerCount(); i++)
            getChartListener(i).chartChanged(event);
    }

    /** Repaints and lays out the whole chart; with checkParent, the plot's layout starts anew. */
    public void invalidate(boolean checkParent) {
        invalidate(checkParent ? 0xE00 : 0x600);
    }

    /**
     * The data source's values changed: they are read again when next asked for, and the
     * listeners lay the chart out anew.
     */
    public void invalidateData() {
        m_bDataSourceNeedsValidated = true;
        for (int i = 0; i < m_plot.getSeriesCount(); i++)
            m_plot.getSeries(i).invalidate();
        event.setFlags(0xEFF);
        for (int i = 0; i < getChartListenerCount(); i++)
            getChartListener(i).dataChanged(event);
    }

    /**
     * Reads the series' names and values from the data source when they are invalid or the
     * source's cells changed since they were read; 1 when the chart then has series to lay out,
     * 0 when it has none.
     */
    public int validateData() {
        DataSource ds = getDataSource();
        if (ds != null && (m_bDataSourceNeedsValidated || ds.isDirty())) {
            m_bDataSourceNeedsValidated = false;
            ds.prepare();
            for (int i = 0; i < m_plot.getSeriesCount(); i++) {
                ds.readSeries(m_plot.getSeries(i));
                m_plot.getSeries(i).invalidate();
            }
        }
        return m_plot.getPlottableSeriesCount() > 0 ? 1 : 0;
    }

    // statics

    /** A value format read from its text (as "General" or "0.00%"), null when it is not one. */
    public static CellFormat3 createFormat(String text, LocaleContext group) {
        CellFormat3 format = new CellFormat3(0, false);
        return applyFormat(format, group, text) ? format : null;
    }

    /** Reads the format text into format; false when the text is no format. */
    public static boolean applyFormat(CellFormat3 format, LocaleContext group, String text) {
        IntField parser = group.getStringParser(text);
        boolean ok = format.parse(group, parser, new int[1], group.getBasicLocaleInfo());
        group.release(parser);
        return ok;
    }
}
