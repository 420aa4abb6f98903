package chart;

import java.util.Vector;

import app.codec.CellFormat3;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.DataRange;
import app.codec.Copyable;
import app.codec.DocumentModel;
import app.codec.IntField;
import app.codec.LocaleContext;
import app.codec.SharedCopyable;
import app.codec.TextResult;
import app.codec.TextBuffer;
import app.codec.CellStringException;
import com.mirafen.CellException;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.ShapeModel;
import app.drawing.shapes.ShapeSpec;
import app.geometry.LongRect;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;

/**
 * The model of a chart: its plot (plot groups, series, axes), its title and print settings. The
 * host that holds it gives its data source and its locale group, whose lock is the chart's lock.
 * Listeners are told of every change with the flags of a ChartUpdateEvent.
 */
public class ChartModel extends SharedCopyable implements DocumentModel {
    public PlotArea m_plot;
    public Title m_title;
    /** The chart's text style, the parent of the legend's and the titles' when they have none. */
    public TextLabel m_label;
    public Legend m_legend;
    /**
     * This starts true so the first validateData reads the source.
     */
    public boolean m_bDataSourceNeedsValidated = true;
    private ChartHost modelSource;
    /** The layout features the chart allows beyond the classic ones. */
    public ExtendedFeatures m_xFeatures = new ExtendedFeatures();
    private MutableBounds twipsCoordinates = new MutableBounds();
    private boolean rightToLeft;
    private boolean allowSelections = true;
    private DataSource dataSource;
    private LocaleContext group;
    private PrintSetup printInfo;
    /**
     * Listeners are transient and copyShared leaves them alone, so a copy keeps its own listeners.
     */
    private transient Vector chartListeners = new Vector();
    private transient Vector viewListeners = new Vector();
    private Drawing drawing;
    /**
     * One event is reused for every notification; its flags are reset before each round.
     */
    private transient ChartUpdateEvent event = new ChartUpdateEvent(this);

    /** A chart with no host, such as an undo snapshot; copy fills it. */
    public ChartModel() {
        this(null);
    }

    /** A column chart of no series, in the locale group (whose lock it takes). */
    public ChartModel(LocaleContext group) {
        this.group = group;
        // The chart's text style is made first, as the parent style of the plot's, legend's and
        // titles' texts.
        m_label = new TextLabel(this);
        m_plot = new PlotArea(this);
        m_title = new Title(this);
        m_legend = new Legend(this);
        printInfo = new PrintSetup();
        // The text styles are initialised only when there is a locale group; a hostless chart (an
        // undo snapshot) gets them from copy.
        if (group != null) {
            m_label.init(true, true);
            m_plot.m_label.init(true, true);
        }
        // the chart and plot areas are filled and framed automatically
        m_label.setAuto();
        m_plot.m_label.setAuto();
        m_legend.resetToDefaults();
        m_title.init(true, true);
        // Type 0 goes straight to the plot, so the axes keep the scale types they were made with.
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
        // A chart that has a data source keeps it; it takes src's only when it has none.
        if (dataSource == null)
            dataSource = m.dataSource;
        group = m.group;
        rightToLeft = m.rightToLeft;
        allowSelections = m.allowSelections;
        super.copyShared(src, cc);
        m_plot = (PlotArea) ChartLimits.clone(m.m_plot, cc);
        m_title = (Title) ChartLimits.clone(m.m_title, cc);
        // The label and the legend make no shared copies of their own: they are copied in place.
        m_label = new TextLabel(this);
        m_label.copyShared(m.m_label, cc);
        m_legend = new Legend(this);
        m_legend.copyShared(m.m_legend, cc);
        m_xFeatures = new ExtendedFeatures();
        m_xFeatures.setFeatures(m.m_xFeatures.getFeatures());
        // This is a fresh rectangle so that the two charts never share one mutable bounds.
        twipsCoordinates = new MutableBounds(m.twipsCoordinates.x, m.twipsCoordinates.y,
                m.twipsCoordinates.width, m.twipsCoordinates.height);
        printInfo = (PrintSetup) ChartLimits.clone(m.printInfo, cc);
        userShapeRel = m.userShapeRel;
        pivotSourceText = m.pivotSourceText;
        pivotFmtsText = m.pivotFmtsText;
    }

    /** Makes this chart a copy of src (as an undo step takes and puts back a chart) and redraws it. */
    public void copy(ChartModel src) {
        copy(src, new CopyContext());
        // Every series must be read again and every part laid out again (all flags, 0xFFF).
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

    /**
     * What the chart is shown in (its palette, default font and value format, shapes); a chart
     * that no host set gets one of fixed defaults in its locale group.
     */
    public ChartHost getModelSource() {
        // The default host is made only once and only with a locale group; without a group this
        // returns null.
        if (modelSource == null && group != null)
            modelSource = new ChartObject(this, group);
        return modelSource;
    }

    public void setModelSource(ChartHost host) {
        modelSource = host;
        // 0xE00 lays out and repaints the whole chart and restarts the plot's layout.
        invalidate(0xE00);
    }

    public ExtendedFeatures getExtendedFeatures() {
        return m_xFeatures;
    }

    /** The chart's place and size in twips, as its view last laid it out. */
    public MutableBounds getTwipsCoordinates() {
        return twipsCoordinates;
    }

    public IntPoint createSizePoint() {
        return new IntPoint();
    }

    /** Puts the chart's width and height in twips into size. */
    public void loadChartSize(IntPoint size) {
        size.x = twipsCoordinates.width;
        size.y = twipsCoordinates.height;
    }

    /** A location in model units (1/4000 of the chart's size) in twips, into rect. */
    public void modelCoordinatesToTwips(AutoLayoutRect loc, MutableBounds rect) {
        int w = twipsCoordinates.width;
        int h = twipsCoordinates.height;
        // The product is taken in long because loc.x * w can pass the int range (4000 × 600000 =
        // 2.4e9). For example, loc.x 2000 of a 10000-twip width gives 5000 twips.
        rect.setBounds((int) ((long) loc.x * w / 4000), (int) ((long) loc.y * h / 4000),
                (int) ((long) loc.width * w / 4000), (int) ((long) loc.height * h / 4000));
    }

    /**
     * Sets the chart up as the wizard's options say: the low byte is the chart type, the next
     * byte the grouping plus one (0 keeps the grouping), bit 0x10000 shows the title, 0x20000 the
     * legend and 0x40000 the primary axes.
     */
    public void chartWizard(int options) throws CellException {
        short type = (short) (options & 0xFF);
        // The options are checked before anything is set, so rejected options leave the chart as
        // it was.
        if (!ChartLimits.checkChartWizard(options) || !ChartLimits.checkChartType(type))
            throw new CellStringException();
        setChartType(type);
        // For example, options 0x30102 give type 2 and grouping 0, show the title and legend, and
        // hide the axes. Every call sets all three visibilities.
        int grouping = (options >> 8) & 0xFF;
        if (grouping != 0)
            m_plot.getPrimaryPlotGroup().setGrouping((short) (grouping - 1));
        m_title.setVisible((options & 0x10000) != 0);
        m_legend.setVisible((options & 0x20000) != 0);
        boolean axes = (options & 0x40000) != 0;
        m_plot.getXAxis(0).setVisible(axes);
        m_plot.getYAxis(0).setVisible(axes);
        invalidate(0xEFF);
    }

    /** The name of a series that has none: its number, from 1. */
    public TextBuffer getDefaultSeriesName(int seriesIndex) {
        // Index 0 gives "1".
        return new TextBuffer(Integer.toString(seriesIndex + 1));
    }

    /** A font's size basis changed: the texts are measured and the chart laid out anew. */
    public void invalidateFontScale() {
        invalidate(0xE00);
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
        // This returns how many holds were released, which is the count rewindLock takes back.
        // With no group it is 0 and rewindLock does nothing.
        return group != null ? group.unwindLock() : 0;
    }

    public void rewindLock(int count) {
        for (int i = 0; i < count; i++)
            getLock();
    }

    /** The chart area's fill and line: its root text style's. */
    public BackDrop getBackDrop() {
        return m_label;
    }

    public SeriesFormat getFormat() {
        return m_label.getFormat();
    }

    public void setFormat(SeriesFormat format) throws CellException {
        m_label.setFormat(format);
        invalidate(0xE00);
    }

    /** The chart's text style (field buttons take its font). */
    public AxisLabelStyle getLabel() {
        return m_label;
    }

    /** A 3D chart with axes scales its height to its width unless in perspective. */
    public boolean uses3DAutoScaling() {
        return usesAxes();
    }

    /** 3D columns and bars may stand side by side (clustered) rather than in rows of depth. */
    public boolean uses3DClustering() {
        short t = getChartType();
        // Only types 0 and 4 may cluster.
        return t == 0 || t == 4;
    }

    /** A 3D chart with axes may be drawn in perspective. */
    public boolean uses3DPerspective() {
        return usesAxes();
    }

    public Legend getLegend() {
        return m_legend;
    }

    /** A chart of a pivot table's data (its data source or its host says so). */
    public boolean isPivotGraph() {
        return getPivotSource() != null;
    }

    public Axis getAxisAPI(short axisType, int axisGroup) {
        return m_plot.getAxisImpl(axisType, axisGroup);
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
        // a scatter or bubble chart's x axis is a value axis, the others' a category axis
        boolean xValues = isXValueScale();
        // Both axis groups (0 and 1) are updated. Only an axis of the wrong kind changes scale
        // type, so a fitting axis keeps its settings.
        for (int i = 0; i < 2; i++) {
            Axis x = m_plot.getXAxis(i);
            if (xValues != x.isValueScale())
                x.updateScaleType(xValues ? (short) 1 : (short) 0);
        }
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
        // The result is cleared first, so a null value yields empty text.
        if (value == null)
            return result;
        if (format == null && value.isNumber())
            format = createFormat("General", group);
        // Text is always shown as it is, even with a format. If "General" fails to parse, a number
        // falls back to getText.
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

    /** Adds a listener (a ChartViewListener) to the selection and view changes of the chart's views. */
    public void addViewListener(java.util.EventListener l) {
        viewListeners.addElement(l);
    }

    public void removeViewListener(java.util.EventListener l) {
        viewListeners.removeElement(l);
    }

    public int getViewListenerCount() {
        return viewListeners.size();
    }

    /** The view listener at i (a ChartViewListener). */
    public java.util.EventListener getViewListener(int i) {
        return (java.util.EventListener) viewListeners.elementAt(i);
    }

    /** Whether the chart has a drawing of its own (shapes drawn on the chart). */
    public boolean hasDrawing() {
        return drawing != null;
    }

    /** The drawing of the shapes drawn on the chart, made when first asked for. */
    public Drawing getDrawing() {
        if (drawing == null)
            drawing = new Drawing();
        return drawing;
    }

    /**
     * Scales the places of the shapes drawn on the chart by the ratios of the chart's new inner
     * size to its old one, so that they keep their place on the chart when it is resized.
     */
    public void fixupDrawingScale(double xScale, double yScale) {
        ShapeModel client = drawing != null ? drawing.getClient() : null;
        // A chart with no drawing, or a drawing with no client, has nothing to move.
        if (client == null)
            return;
        LongRect rect = new LongRect();
        for (int i = 0; i < drawing.getShapeCount(); i++) {
            ShapeSpec shape = drawing.getShapeImpl(i);
            client.getRectPixels(shape.getClientAnchorReadOnly(), rect);
            // For example, left 100 with xScale 1.5 becomes 150. Each edge is rounded on its own.
            rect.set(Math.round(rect.left * xScale), Math.round(rect.top * yScale),
                    Math.round(rect.right * xScale), Math.round(rect.bottom * yScale));
            client.setRectPixels(shape.getClientAnchor(), rect);
            // This pairs with getClientAnchor and follows each write.
            shape.releaseClientAnchor();
        }
    }

    /**
     * Tells the listeners of a change; the flags are those of ChartUpdateEvent (1 repaint and 2
     * lay out the plot, 0x100 repaint the title, 0x200 and 0x400 the whole chart...).
     */
    public void invalidate(int flags) {
        event.setFlags(flags);
        // The flags are set once and shared by every listener of this round.
        for (int i = 0; i < getChartListenerCount(); i++)
            getChartListener(i).chartChanged(event);
    }

    /** Repaints and lays out the whole chart; with checkParent, the plot's layout starts anew. */
    public void invalidate(boolean checkParent) {
        // This is 0x600 for layout and repaint of the whole chart; checkParent adds 0x800.
        invalidate(checkParent ? 0xE00 : 0x600);
    }

    /**
     * The data source's values changed: they are read again when next asked for, and the
     * listeners lay the chart out anew.
     */
    public void invalidateData() {
        // The flag is set before notifying, so a listener that calls validateData makes it read
        // the source again.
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
        // With no data source, or a clean, validated one, no data is read and only the series
        // already held are counted.
        if (ds != null && (m_bDataSourceNeedsValidated || ds.isDirty())) {
            // The flag is cleared before reading.
            m_bDataSourceNeedsValidated = false;
            ds.prepare();
            for (int i = 0; i < m_plot.getSeriesCount(); i++) {
                ds.readSeries(m_plot.getSeries(i));
                m_plot.getSeries(i).invalidate();
            }
            // The axes of both groups are updated after every series is read, since their scales
            // rest on all the values.
            for (int i = 0; i < 2; i++)
                m_plot.getAxesImpl(i).updateData();
        }
        return m_plot.getPlottableSeriesCount() > 0 ? 1 : 0;
    }

    /** The range of a percent scale: 0 to 1 (100%). */
    public DataRange getPercentRange() {
        return new DataRange(0, 1);
    }

    // statics

    /** The most categories a chart shows. */
    public static final int MAX_CATEGORIES = 32000;

    /** The number of categories a chart shows of n values: at most MAX_CATEGORIES. */
    public static int countValues(int n) {
        // For example, 40000 values show 32000 categories.
        return Math.min(n, MAX_CATEGORIES);
    }

    /** A margin of categories (or a part of one) in whole steps of the scale's base unit. */
    public static double toSteps(double margin) {
        // A part step counts as a whole one: 0.25 gives 1, while 2.0 stays 2.
        return Math.ceil(margin);
    }

    /** A value format read from its text (as "General" or "0.00%"), null when it is not one. */
    public static CellFormat3 createFormat(String text, LocaleContext group) {
        CellFormat3 format = new CellFormat3(0, false);
        // A new format is returned only when the text parses; the caller never gets a half-parsed
        // format.
        return applyFormat(format, group, text) ? format : null;
    }

    /** Reads the format text into format; false when the text is no format. */
    public static boolean applyFormat(CellFormat3 format, LocaleContext group, String text) {
        IntField parser = group.getStringParser(text);
        boolean ok = format.parse(group, parser, new int[1], group.getBasicLocaleInfo());
        // The parser is borrowed from the group and handed back after parsing, whether or not the
        // text parsed.
        group.release(parser);
        return ok;
    }

    /** The id of the relationship of the chart part to its user shapes part; null when it has none. */
    private String userShapeRel;
    /** A pivot chart's c:pivotSource and c:pivotFmts markup, kept as a file gave them; null for none. */
    private String pivotSourceText, pivotFmtsText;

    public String getUserShapeRel() {
        return userShapeRel;
    }

    public void setUserShapeRel(String rel) {
        userShapeRel = rel;
    }

    /** The pivot chart source a pivot chart reads (its data source, else its host's); null for a chart of cells. */
    public R.ChartTitles getPivotSource() {
        // A pivot data source of the chart's own comes before its host's.
        if (dataSource instanceof R.ChartTitles)
            return (R.ChartTitles) dataSource;
        ChartHost host = getModelSource();
        return host != null && host.isPivotGraph() ? host.getPivotGraphSource() : null;
    }

    public String getPivotSourceText() {
        return pivotSourceText;
    }

    public void setPivotSourceText(String text) {
        pivotSourceText = text;
    }

    public String getPivotFmtsText() {
        return pivotFmtsText;
    }

    public void setPivotFmtsText(String text) {
        pivotFmtsText = text;
    }
}
