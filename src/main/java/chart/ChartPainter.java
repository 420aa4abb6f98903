package chart;

import app.codec.NestedArray;
import app.codec.ResourceFile;
import app.codec.TextResult;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;
import app.geometry.LegendItem;
import app.geometry.LineStyle;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.Region;
import app.geometry.TextBodyStyle;

/**
 * Lays out and draws one chart: the chart area, the plot with its axes and series, the legend
 * and the title. With a null DrawingContext the same pass hit-tests the items against a
 * SelectionEvent instead of drawing them. The painter's own bounds are the chart area, and the
 * painter is the selectable item of that area (type 1).
 * <p>
 * Layout lengths come in twips and are turned into device units once per layout: m_iX72 is 72
 * twips across, m_iY144 144 twips down, and so on.
 */
public class ChartPainter extends MutableBounds implements SelectableItem {

    public int m_iX18, m_iY18, m_iX36, m_iY36, m_iX72, m_iY72;
    public int m_iX144, m_iY144, m_iX360, m_iY360;

    /** The plot, title and legend are placed automatically (not at their stored positions). */
    public boolean m_bAutoLayout = true;
    /** The legend asks to be centred along the plot once the plot has its final size. */
    public boolean m_bCenterLegend;
    /** The legend must measure and place itself again. */
    public boolean m_bNeedsLayout = true;
    /** The plot must lay out its axes and series again. */
    boolean layoutPending = true;
    /** A renderer was replaced while a series was selected. */
    boolean selectionStale;
    /** The pivot field buttons must be measured again. */
    boolean dirty = true;

    private ChartModel m_chart;
    private ChartView m_view;
    private PlotInfo m_plotInfo;
    private ChartTitle m_title;
    private LegendGroup m_legend;
    private ElementGroup m_labelBlock;
    private LabelFieldCache m_fieldData;
    private FontFitter m_fontFitter;
    private MarkerPainter m_markerPainter;
    private ViewState m_viewState;

    private int m_scale = 100;
    private int m_resX;
    private int m_resY;
    private boolean m_bLayoutDone;
    private boolean m_bMouseDrag;

    // Scratch objects lent out by the get/releaseGlobal* pairs. Each pool is a stack: a get takes
    // the next free slot, a release hands back the most recent ones.
    private final Pool points = new Pool();
    private final Pool rectangles = new Pool();
    private final Pool rects = new Pool();
    private final Pool sizes = new Pool();
    private final Pool arrays = new Pool();
    private TextResult buffer;
    private final MutableBounds contentBounds = new MutableBounds();

    public ChartPainter(ChartModel chart, ChartView view) {
        m_chart = chart;
        m_view = view;
        m_title = new ChartTitle(this);
        m_legend = new LegendGroup(this);
        m_viewState = new ViewState();
    }

    // ---------------------------------------------------------------- model and view

    public ChartModel getChart() {
        return m_chart;
    }

    public ChartModel getChartModel() {
        return m_chart;
    }

    public ChartModel getModel() {
        return m_chart;
    }

    public ChartModel getDocument() {
        return m_chart;
    }

    public ChartView getView() {
        return m_view;
    }

    public ChartView getChartView() {
        return m_view;
    }

    public ChartView getChartSource() {
        return m_view;
    }

    void setView(ChartView view) {
        m_view = view;
    }

    public Plot getPlot() {
        return m_chart.getPlot();
    }

    public PlotArea getPlotArea() {
        return m_chart.getPlot();
    }

    public Legend getLegend() {
        return m_chart.getLegend();
    }

    /** The title item on the chart; getTitleModel is the model's title. */
    public ChartTitle getTitle() {
        return m_title;
    }

    public Title getTitleModel() {
        return m_chart.getTitle();
    }

    public LegendGroup getLegendItem() {
        return m_legend;
    }

    /**
     * The plot item that draws the current chart type. It is made again when the chart type
     * moves to a type the current one does not draw.
     */
    public PlotInfo getPlotInfo() {
        // The types are tried in this order and the first item that draws the type is kept.
        // YAxisGroup is taken without a check, so a plot item is always returned.
        short type = m_chart.getChartType();
        if (m_plotInfo == null || !m_plotInfo.checkType(type)) {
            PlotInfo info = new MultiAxisSeries(this);
            if (!info.checkType(type)) {
                info = new PieGroupPlot(this);
                if (!info.checkType(type)) {
                    info = new chart3d.Plot3D(this);
                    if (!info.checkType(type)) {
                        info = new chart3d.Pie3DPlot(this);
                        if (!info.checkType(type)) {
                            info = new YAxisGroup(this);
                        }
                    }
                }
            }
            m_plotInfo = info;
            // A new plot item has no layout yet, so the chart must be laid out again.
            resetLayout();
        }
        return m_plotInfo;
    }

    /** The main value axis of the plot. */
    public Axis getMainAxis() {
        return getPlotArea().getYAxis(0);
    }

    /** The pivot field buttons: only a pivot chart has them. */
    public boolean hasLabelBlock() {
        return m_chart.isPivotGraph();
    }

    public ElementGroup getLabelBlock() {
        if (m_labelBlock == null) {
            m_labelBlock = new ElementGroup(this);
        }
        return m_labelBlock;
    }

    /** The pivot chart's field buttons by field type, and their text style. */
    public LabelFieldCache getFieldData() {
        if (m_fieldData == null) {
            m_fieldData = new LabelFieldCache(m_chart);
        }
        return m_fieldData;
    }

    public boolean hasSelectionLabel() {
        return hasLabelBlock();
    }

    public ElementGroup getSelectionState() {
        return getLabelBlock();
    }

    public ViewState getViewState() {
        return m_viewState;
    }

    public FontFitter getGlobalFontManager() {
        if (m_fontFitter == null) {
            m_fontFitter = new FontFitter();
        }
        return m_fontFitter;
    }

    public MarkerPainter getGlobalMarkerPainter() {
        if (m_markerPainter == null) {
            m_markerPainter = new MarkerPainter(this);
        }
        return m_markerPainter;
    }

    /** The object of the current selection when it is of the given type, else null. */
    public Object getSelectedObject(short type) {
        // With no view, nothing is selected.
        if (m_view == null) {
            return null;
        }
        SelectionEvent selection = m_view.getSelectionInfo();
        return selection.getCurSelectedType() == type ? selection.getSelectedItem() : null;
    }

    public SelectionState saveState() {
        SelectionState state = new SelectionState();
        if (m_view != null) {
            state.load(m_view.getSelectionInfo());
        }
        return state;
    }

    public void restoreState(SelectionState state) {
        if (m_view != null && state != null) {
            try {
                state.save(m_view.getSelectionInfo());
            }
            catch (com.mirafen.CellException e) {
                // a selection type the chart no longer has: the selection stays as it is
            }
        }
    }

    // ---------------------------------------------------------------- resources

    public String getRscString(int id) {
        String text = AxisItem.getResources(m_chart.getGroup()).getResourceData(id);
        // A missing resource becomes an empty string, so the format calls always get a string.
        return text != null ? text : "";
    }

    public String formatRscString(int id, String arg1) {
        return ResourceFile.formatString(getRscString(id), arg1);
    }

    public String formatRscString(int id, String arg1, String arg2) {
        return ResourceFile.formatString(getRscString(id), arg1, arg2);
    }

    public String formatRscString(int id, String arg1, String arg2, String arg3) {
        return ResourceFile.formatString(getRscString(id), arg1, arg2, arg3);
    }

    // ---------------------------------------------------------------- scale and units

    public int getScale() {
        return m_scale;
    }

    public void setScale(int scale) {
        // Only a real change of scale forces a relayout. setLayoutResolution always forces one.
        if (m_scale != scale) {
            m_scale = scale;
            resetLayout();
        }
    }

    /** Fixes the pixels per inch that layout uses; 0 takes them from the drawing context. */
    public void setLayoutResolution(int hresolution, int vresolution) {
        m_resX = hresolution;
        m_resY = vresolution;
        resetLayout();
    }

    public int twipsToDeviceX(int twips) {
        return DrawingContext.twips2Device(twips, resX(), m_scale);
    }

    public int twipsToDeviceY(int twips) {
        return DrawingContext.twips2Device(twips, resY(), m_scale);
    }

    public int lineWidthX(int weight) {
        return Math.max(1, twipsToDeviceX(weight));
    }

    public int lineWidthY(int weight) {
        return Math.max(1, twipsToDeviceY(weight));
    }

    /** A height in twips (a field label's, from its font height) in device units at the chart's scale. */
    public int scaleHeight(int height) {
        return twipsToDeviceY(height);
    }

    /**
     * A device length is turned back to twips at 100%. For example, 48 units at 96 pixels per inch
     * and a scale of 50 give 48 × 1440 × 100 / (96 × 50) = 1440.
     */
    private int toTwips(int device, int res) {
        return (int) Math.round(device * 1440.0 * 100 / ((double) res * m_scale));
    }

    private int resX() {
        // With no resolution fixed and none yet taken from a context, layout assumes 96 pixels per
        // inch.
        return m_resX > 0 ? m_resX : 96;
    }

    private int resY() {
        return m_resY > 0 ? m_resY : 96;
    }

    private void initUnits(DrawingContext dc) {
        // The context's resolution is taken only when none is fixed. Once taken, it stays until
        // setLayoutResolution is called again.
        if (m_resX <= 0 && dc != null) {
            m_resX = dc.getLogPixelsX();
            m_resY = dc.getLogPixelsY();
        }
        m_iX18 = twipsToDeviceX(18);
        m_iY18 = twipsToDeviceY(18);
        m_iX36 = twipsToDeviceX(36);
        m_iY36 = twipsToDeviceY(36);
        m_iX72 = twipsToDeviceX(72);
        m_iY72 = twipsToDeviceY(72);
        m_iX144 = twipsToDeviceX(144);
        m_iY144 = twipsToDeviceY(144);
        m_iX360 = twipsToDeviceX(360);
        m_iY360 = twipsToDeviceY(360);
    }

    /** The chart size less the m_iX72/m_iY72 border on each side: the base of model units. */
    public void getInnerSize(IntPoint size) {
        // The inner size never drops below 1, so sizes worked out as percentages of it are never
        // negative.
        size.x = Math.max(1, width - 2 * m_iX72);
        size.y = Math.max(1, height - 2 * m_iY72);
    }

    /** Turns cx and cy, given as percentages of the inner size, into device units. */
    public void getInnerSizeFromPercent(LegendItem size) {
        IntPoint inner = getGlobalPoint();
        getInnerSize(inner);
        // Integer percentages round down: with an inner width of 490, a cx of 25 gives 122. The
        // result replaces the percentages in cx and cy.
        size.cx = inner.x * size.cx / 100;
        size.cy = inner.y * size.cy / 100;
        releaseGlobalPoint();
    }

    public MutableBounds getBounds() {
        return this;
    }

    /** The part of the view the chart covers; selection handles are clipped to it. */
    public MutableBounds getContentBounds() {
        // One shared object is overwritten on every call, so it holds only the latest bounds.
        contentBounds.setBounds(this);
        return contentBounds;
    }

    public boolean isAdjustTextIntersect() {
        return m_bAutoLayout;
    }

    // ---------------------------------------------------------------- scratch objects

    public IntPoint getGlobalPoint() {
        // A pooled point keeps whatever values it last held. A second get before the release
        // returns a different point.
        IntPoint point = (IntPoint) points.take();
        if (point == null) {
            point = (IntPoint) points.put(new IntPoint());
        }
        return point;
    }

    public void releaseGlobalPoint() {
        points.release(1);
    }

    public void releaseGlobalPoints(int count) {
        points.release(count);
    }

    public MutableBounds getGlobalRectangle() {
        MutableBounds rect = (MutableBounds) rectangles.take();
        if (rect == null) {
            rect = (MutableBounds) rectangles.put(new MutableBounds());
        }
        return rect;
    }

    /** A scratch rectangle holding a copy of the given bounds. */
    public MutableBounds getGlobalRectangle(MutableBounds bounds) {
        MutableBounds rect = getGlobalRectangle();
        rect.setBounds(bounds);
        return rect;
    }

    public void releaseGlobalRectangle() {
        rectangles.release(1);
    }

    /** A scratch edge rectangle, emptied, for insets. */
    public ImageObserver getGlobalRect() {
        ImageObserver rect = (ImageObserver) rects.take();
        if (rect == null) {
            rect = (ImageObserver) rects.put(new ImageObserver());
        }
        // Unlike points and rectangles, an edge rectangle is emptied on every get.
        rect.set(0, 0, 0, 0);
        return rect;
    }

    public void releaseGlobalRect() {
        rects.release(1);
    }

    public void releaseGlobalRects(int count) {
        rects.release(count);
    }

    public LegendItem getGlobalSize() {
        LegendItem size = (LegendItem) sizes.take();
        if (size == null) {
            size = (LegendItem) sizes.put(new LegendItem(0, 0));
        }
        return size;
    }

    public void releaseGlobalSize() {
        sizes.release(1);
    }

    /** An empty scratch array of objects. */
    public NestedArray getGlobalArray() {
        NestedArray array = (NestedArray) arrays.take();
        if (array == null) {
            array = (NestedArray) arrays.put(new NestedArray(Object.class));
        }
        // The size is set to 0 so a reused array starts empty.
        array.setSize(0, false);
        return array;
    }

    /** A scratch array holding the objects of the given one. */
    public NestedArray getGlobalArray(NestedArray source) {
        NestedArray array = getGlobalArray();
        // Only references are copied, so both arrays share the same objects.
        for (int i = 0, n = source.getSize(); i < n; i++) {
            array.add(source.getObject(i));
        }
        return array;
    }

    public void releaseGlobalArray() {
        arrays.release(1);
    }

    public void releaseGlobalArrays(int count) {
        arrays.release(count);
    }

    /** The shared text buffer labels format their text into. */
    public TextResult getGlobalBuffer() {
        // There is one buffer only. Each get empties it, so text from an earlier get must be used
        // before the next one.
        if (buffer == null) {
            buffer = new TextResult();
        }
        buffer.clear();
        return buffer;
    }

    // ---------------------------------------------------------------- fonts and pens

    public void selectFont(DrawingContext dc, AxisLabelStyle label) {
        dc.setFont(label.getFont(), m_scale, resY());
        dc.setTextColor(textColor(label.getFont()));
    }

    /** Selects the label's font at the given height (in twips), as layout measured it. */
    public void selectFontForPaint(DrawingContext dc, AxisLabelStyle label, int fontHeight) {
        // The copy carries the new height, so the label's own font keeps its height.
        app.geometry.Font2 font = new app.geometry.Font2(label.getFont());
        font.m_nHeight = fontHeight;
        dc.setFont(font, m_scale, resY());
        dc.setTextColor(textColor(font));
    }

    /** A font's colour as the context takes it: a palette index or a direct colour. */
    private static int textColor(app.geometry.Font2 font) {
        app.geometry.Fill color = font.getColor();
        // A palette colour keeps only its low byte as an index. A direct colour gets a full alpha
        // byte on its RGB value.
        return color.isIndexOnly() ? color.getIndex() & 0xFF : 0xFF000000 | color.getRGB();
    }

    public void selectFontForLayout(DrawingContext dc, AxisLabelStyle label) {
        selectFont(dc, label);
    }

    public void selectFontForLayout(DrawingContext dc, AxisLabelStyle label, int fontHeight) {
        selectFontForPaint(dc, label, fontHeight);
    }

    /**
     * Selects a line format's pen. An automatic format takes the series colour of the palette
     * index given and the automatic weight.
     */
    public void applyLineStyle(DrawingContext dc, LineStyle style, int autoPaletteIndex, int autoLineWidth) {
        if (style.isNull()) {
            dc.setNullPen();
        }
        else if (style.isAuto()) {
            dc.setPen(LineStyle.STYLE_SOLID, autoLineWidth, autoPaletteIndex);
        }
        else {
            dc.setPen(style);
        }
    }

    public void selectLinePen(DrawingContext dc, LineStyle style, int autoPaletteIndex, int autoLineWidth) {
        applyLineStyle(dc, style, autoPaletteIndex, autoLineWidth);
    }

    // ---------------------------------------------------------------- text in boxes

    /**
     * Sizes the box to the label's text, wrapped (where its style wraps) to at most maxWidth by
     * maxHeight (in device units), and grows it by the margin. The box keeps its position.
     */
    public void drawLabelInRect(DrawingContext dc, AxisLabelStyle label, MutableBounds box, TextResult text,
            int maxWidth, int maxHeight, int alignment, boolean bAutoSize, boolean bComputeMinWidth) {
        selectFontForLayout(dc, label);
        measureText(dc, label.getTextStyle(), box, text, maxWidth, maxHeight);
    }

    /**
     * Sizes a label box to its text within the given percentages of the inner size (the label's
     * font is selected by the caller).
     */
    public void measureLabel(DrawingContext dc, AxisLabelStyle label, MutableBounds box, app.codec.TextBuffer text,
            int maxWidthPercent, int maxHeightPercent, int alignment, boolean bAutoSize, boolean bComputeMinWidth) {
        IntPoint inner = getGlobalPoint();
        getInnerSize(inner);
        int maxWidth = inner.x * maxWidthPercent / 100;
        int maxHeight = inner.y * maxHeightPercent / 100;
        // The scratch point goes back before measuring, so measureText can take points of its own.
        releaseGlobalPoint();
        if (text == null) {
            // A missing text gives an empty box.
            box.setSize(0, 0);
        }
        else {
            measureText(dc, label.getTextStyle(), box, text, maxWidth, maxHeight);
        }
    }

    private void measureText(DrawingContext dc, TextBodyStyle style, MutableBounds box, app.codec.TextBuffer text,
            int maxWidth, int maxHeight) {
        // Orientation types 2 and 3 run the text up or down the page. They wrap against the height
        // limit, and the box's width and height are swapped.
        boolean rotated = style != null && (style.getOrientationType() == 2 || style.getOrientationType() == 3);
        int lineHeight = dc.getTextHeight();
        int textWidth = dc.getTextExtentX(text);
        int limit = rotated ? maxHeight : maxWidth;
        int lines = 1;
        // the text breaks into lines only where its style wraps, as drawText draws it
        if (limit > 0 && textWidth > limit && style != null && style.isWordWrap()) {
            lines = (textWidth + limit - 1) / limit;
            textWidth = limit;
        }
        int across = textWidth;
        int down = lines * lineHeight;
        if (rotated) {
            box.setSize(down, across);
        }
        else {
            box.setSize(across, down);
        }
    }

    // ---------------------------------------------------------------- layout

    /** Forgets the layout: the next paint lays out title, legend and plot again. */
    public void resetLayout() {
        m_bLayoutDone = false;
        m_bNeedsLayout = true;
        layoutPending = true;
        dirty = true;
        if (m_legend != null) {
            m_legend.markDirty();
        }
    }

    public void invalidateAll() {
        resetLayout();
        if (m_plotInfo != null) {
            m_plotInfo.requestInit();
        }
    }

    /** Lays out again and repaints the view (after a model change). */
    public void refreshLayout() {
        invalidateAll();
        invalidateFrame();
    }

    /**
     * A model event: a change that moves things (the chart, plot, legend, series or points
     * laid out again, or the plot made again) lays the chart out anew; any change repaints it.
     */
    public void handleEvent(ChartUpdateEvent event) {
        if (event.isInitPlotLayout() || event.isLayoutChart() || event.isLayoutPlot() || event.isLayoutLegend()
                || event.isLayoutSeries() || event.isLayoutDataPoint()) {
            invalidateAll();
        }
        invalidateFrame();
    }

    /** The title or legend was dragged: only a relayout of the plot around them is needed. */
    public void prepareDrag() {
        // The flag is cleared at the end of the next layout.
        m_bMouseDrag = true;
    }

    public void invalidateLabel() {
        invalidateFrame();
    }

    public void invalidateFrame() {
        if (m_view != null) {
            m_view.invalidate();
        }
    }

    /**
     * An item moved or changed size: the plot is laid out around it again (bRelayout), and the
     * view repaints.
     */
    public void invalidateItem(MutableBounds item, boolean bSizeFixed, boolean bRelayout) {
        if (bRelayout) {
            layoutPending = true;
        }
        invalidateFrame();
    }

    /**
     * The legend moved or changed size: after the layout (a drag) it is laid out anew, its
     * entries with it.
     */
    public void repaintItem(MutableBounds item, boolean bSizeFixed, boolean bRelayout) {
        // A full layout is dropped only once a layout has been done. Before that, layoutPending is
        // enough for the plot.
        if (bRelayout && m_bLayoutDone) {
            resetLayout();
        }
        invalidateItem(item, bSizeFixed, bRelayout);
    }

    /** Lays the chart out in the current size when the layout is stale. */
    void layout(DrawingContext dc) {
        if (m_bLayoutDone) {
            return;
        }
        // The units are worked out before anything else because every later step measures in
        // m_iX72, m_iY72 and the rest.
        initUnits(dc);
        // the model keeps the laid-out size in twips at 100% (printing sizes the chart by it)
        m_chart.getTwipsCoordinates().setSize(toTwips(width, resX()), toTwips(height, resY()));
        PlotInfo plotInfo = getPlotInfo();
        plotInfo.checkInit();
        if (hasLabelBlock()) {
            m_chart.getPivotSource().fillFieldButtons(getFieldData());
        }
        // a moved legend (ShapeDragTracker) keeps its place, and the plot keeps the one it was
        // laid out in
        m_bAutoLayout = plotInfo.getModelLocation().isAutoLocation()
                && (!m_legend.isVisible() || m_legend.getModelLocation().isAutoLocation()
                        || plotInfo.getModelLocation().isEmpty());
        // The flag stays set while the legend lays out its items and is cleared only after, so the
        // legend measures itself fresh in this pass.
        m_bNeedsLayout = true;
        m_bCenterLegend = false;

        // The title is laid out before the plot because the automatic plot is pushed down below
        // it.
        m_title.layoutTitle(dc);
        if (!m_bAutoLayout || m_title.isVisible() && !m_title.getModelLocation().isAutoLocation()) {
            m_title.model2View();
        }
        if (!m_bAutoLayout && m_legend.isVisible()) {
            m_legend.model2View();
        }
        if (m_bAutoLayout) {
            plotInfo.preLayoutAutoFirst(dc);
            if (m_title.isVisible()) {
                // The plot starts one m_iY72 below the title and gives up the height it loses.
                // With the title's bottom at 40, m_iY72 at 5 and the plot at y 30 and height 300,
                // the plot moves to y 45 with height 285.
                int top = m_title.bottom() + m_iY72;
                if (top > plotInfo.y) {
                    plotInfo.height -= top - plotInfo.y;
                    plotInfo.y = top;
                }
            }
        }
        else {
            plotInfo.model2View();
        }
        if (m_legend.isVisible()) {
            m_legend.layoutItems(dc);
        }
        m_bNeedsLayout = false;
        if (m_bAutoLayout) {
            // The plot's last automatic step comes after the legend has its size, so the plot can
            // be fitted around it. The result is then written back to the model.
            plotInfo.preLayoutAutoLast(dc);
            plotInfo.view2Model(false);
        }
        // The flag is set so that layoutAndDraw lays the axes and series out again for the plot's
        // new rectangle.
        layoutPending = true;
        plotInfo.layoutAndDraw(dc);
        if (m_legend.isVisible()) {
            // The legend is aligned only now, once the plot has its final size.
            m_legend.alignToPlot(dc);
        }
        // Layout is marked done only at the end. Later layout calls then do nothing until
        // resetLayout clears the flag.
        m_bLayoutDone = true;
        m_bMouseDrag = false;
    }

    /** Puts an item back at its automatic place in the model. */
    static void resetModelPosition(ChartItem item) {
        item.setAutoLocation2(true);
        item.view2Model(false);
    }

    // ---------------------------------------------------------------- paint and hit test

    public void draw(DrawingContext dc) {
        paintOrHitTest(dc, m_view != null ? m_view.getSelectionInfo() : null);
    }

    public void draw(DrawingContext dc, SelectionEvent selection) {
        paintOrHitTest(dc, selection);
    }

    /**
     * With a context, lays out when needed and draws the chart area, plot, legend, title and
     * the pivot buttons, in that order; while the context collects an image map, the series and
     * their points are added to it. With none, the same items are hit-tested against the
     * selection, the last (topmost) hit winning.
     */
    public void paintOrHitTest(DrawingContext dc, SelectionEvent selection) {
        // With no context, the selection must not be null, since it is read at once.
        if (dc != null) {
            // A chart with no area draws nothing and is not laid out; the hit-test path has no
            // such check.
            if (width <= 0 || height <= 0) {
                return;
            }
            // data to read again (cells of the book changed too): read it and lay out anew
            DataSource source = m_chart.getDataSource();
            if (m_chart.m_bDataSourceNeedsValidated || source != null && source.isDirty()) {
                // Reading the data again can change the chart type and series, so the whole
                // layout, plot item included, is thrown away before layout runs.
                m_chart.validateData();
                invalidateAll();
            }
            layout(dc);
            drawChartArea(dc);
        }
        else if (selection.isAPIMode()) {
            selection.checkAPISelection(this);
        }
        else if (contains(selection.m_x, selection.m_y)) {
            selection.setNewSelectable(this);
        }
        // The same calls draw with a context and hit-test without one. Plot, legend, title and
        // pivot buttons come in this order, so a later item lies on top and wins a hit.
        PlotInfo plotInfo = getPlotInfo();
        plotInfo.paintSeries(dc, selection);
        if (dc != null && dc.isGeneratingImageMap()) {
            plotInfo.drawWithImageMap(dc);
        }
        m_legend.draw(dc, selection);
        m_title.handleSelection(dc, selection);
        if (hasLabelBlock()) {
            getLabelBlock().layoutAll(dc, selection);
        }
    }

    private void drawChartArea(DrawingContext dc) {
        BackDrop backDrop = m_chart.getBackDrop();
        int w = width;
        int h = height;
        // The shadow is two black strips, m_iX36 wide on the right and m_iY36 high at the bottom.
        // Each is set in by that amount at its start, so the shadow looks offset. The area is then
        // shrunk by the same amounts so the shadow stays visible.
        if (backDrop.getLineStyle().isShadow()) {
            dc.blackness(x + width - m_iX36, y + m_iY36, m_iX36, height - m_iY36);
            dc.blackness(x + m_iX36, y + height - m_iY36, width - m_iX36, m_iY36);
            w -= m_iX36;
            h -= m_iY36;
        }
        dc.setNullPen();
        dc.setFill(backDrop.getFill().getBrush());
        drawRect(dc, x, y, w, h, false);
        dc.setPen(backDrop.getLineStyle());
        dc.setNullFill();
        // The frame is drawn one pixel smaller because the frame covers x through x + width; this
        // keeps its right and bottom edges inside the area.
        drawRect(dc, x, y, w - 1, h - 1, true);
    }

    /** True when the rectangle is on the chart at all. */
    public boolean isVisible(MutableBounds rect) {
        // The edges are compared strictly, so a rectangle that only touches the chart's edge
        // counts as off the chart.
        return rect.x < right() && rect.y < bottom() && rect.right() > x && rect.bottom() > y;
    }

    /** An item needs painting when it is on the chart. */
    public boolean needsPaint(MutableBounds item) {
        return isVisible(item);
    }

    public boolean shouldProcess(MutableBounds item) {
        return isVisible(item);
    }

    /**
     * Moves axis titles that overlap the tick labels and point labels out of their way: each
     * title of the first array that meets a box of the second is moved off it, away from the
     * plot's centre.
     */
    public void checkAxisTitleIntersection(DrawingContext dc, NestedArray titles, NestedArray boxes) {
        MutableBounds plot = getPlotInfo();
        int cx = plot.x + plot.width / 2;
        int cy = plot.y + plot.height / 2;
        for (int i = 0, n = titles.getSize(); i < n; i++) {
            MutableBounds title = (MutableBounds) titles.getObject(i);
            for (int j = 0, m = boxes.getSize(); j < m; j++) {
                MutableBounds box = (MutableBounds) boxes.getObject(j);
                // A title may also appear in the boxes array, so it is never tested against
                // itself.
                if (box == title || !overlaps(title, box)) {
                    continue;
                }
                int tx = title.x + title.width / 2;
                int ty = title.y + title.height / 2;
                // This compares the title centre's offsets scaled by the plot's height and width,
                // with no division. Titles mostly to the side move sideways and the rest, diagonal
                // ties included, move up or down. A title moved off one box is not tested again
                // against boxes before it.
                if (Math.abs(tx - cx) * plot.height > Math.abs(ty - cy) * plot.width) {
                    title.x = tx < cx ? box.x - title.width : box.right();
                }
                else {
                    title.y = ty < cy ? box.y - title.height : box.bottom();
                }
            }
        }
    }

    /**
     * Keeps an exploded pie slice inside the plot: when the slice's outline (sliceBounds) comes
     * out of the plot, the slice's ellipse (bounds) is moved back towards the pie's centre along
     * the line of the explosion, of the given slope. Returns true when it was moved.
     */
    public boolean checkWedgeBounds(double slope, MutableBounds sliceBounds, MutableBounds bounds) {
        MutableBounds plot = getPlotInfo();
        int dx = 0;
        int dy = 0;
        // Each axis is corrected on its own, by just the amount the outline sticks out of the
        // plot.
        if (sliceBounds.x < plot.x) {
            dx = plot.x - sliceBounds.x;
        }
        else if (sliceBounds.right() > plot.right()) {
            dx = plot.right() - sliceBounds.right();
        }
        if (sliceBounds.y < plot.y) {
            dy = plot.y - sliceBounds.y;
        }
        else if (sliceBounds.bottom() > plot.bottom()) {
            dy = plot.bottom() - sliceBounds.bottom();
        }
        if (dx == 0 && dy == 0) {
            return false;
        }
        // Move along the explosion line far enough to undo both overflows.
        if (!Double.isNaN(slope) && !Double.isInfinite(slope) && slope != 0) {
            // The slope is dy over dx along the explosion line, and the larger overflow sets the
            // move. With a slope of 2, dx 3 and dy −10, dy wins, so dx becomes −5. With no usable
            // slope, the two corrections are applied as they are.
            if (Math.abs(dy) > Math.abs(dx * slope)) {
                dx = (int) Math.round(dy / slope);
            }
            else {
                dy = (int) Math.round(dx * slope);
            }
        }
        // Only the ellipse is moved; the outline given keeps its position.
        bounds.x += dx;
        bounds.y += dy;
        return true;
    }

    private static boolean overlaps(MutableBounds a, MutableBounds b) {
        return a.x < b.right() && b.x < a.right() && a.y < b.bottom() && b.y < a.bottom();
    }

    // ---------------------------------------------------------------- drawing helpers

    /**
     * Draws a rectangle with the current fill, or with the current pen only (bFrame). The frame
     * covers the pixels x .. x + width.
     */
    public static void drawRect(DrawingContext dc, int x, int y, int width, int height, boolean bFrame) {
        if (bFrame) {
            dc.frameRect(x, y, width, height);
        }
        else {
            dc.fillRect(x, y, width, height);
        }
    }

    /** Fills the rectangle, then frames it (bFrame) with the current pen. */
    public static void drawRect(DrawingContext dc, MutableBounds rect, boolean bFrame) {
        // This overload always fills; bFrame only adds the frame. The int overload does one or the
        // other.
        dc.fillRect(rect.x, rect.y, rect.width, rect.height);
        if (bFrame) {
            dc.frameRect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    /**
     * Fills a bar with its picture repeated from the base (x, y) towards (xTo, yTo): one step per
     * bar width along x (xInc) or per bar height along y (yInc); each tile is framed (bFrame).
     */
    public static void drawTiledRect(DrawingContext dc, int x, int y, int xTo, int yTo, int xInc, int yInc, boolean bFrame) {
        int left = Math.min(x, xTo);
        int top = Math.min(y, yTo);
        int w = Math.abs(xTo - x);
        int h = Math.abs(yTo - y);
        // An empty bar draws nothing and also avoids a zero tile, which would never end the loop.
        if (w == 0 || h == 0) {
            return;
        }
        // Tiles are as long as the bar's width when it grows along y, and as long as its height
        // otherwise. A bar 20 wide and 50 high along y takes tiles of 20, 20 and 10.
        int tile = yInc != 0 ? w : h;
        int length = yInc != 0 ? h : w;
        for (int pos = 0; pos < length; pos += tile) {
            int step = Math.min(tile, length - pos);
            if (yInc != 0) {
                // Tiles start at the base whichever way the bar points, so a shortened last tile
                // always falls at the far end.
                int ty = y <= yTo ? top + pos : top + h - pos - step;
                dc.fillRect(left, ty, w, step);
                if (bFrame) dc.frameRect(left, ty, w, step);
            }
            else {
                int tx = x <= xTo ? left + pos : left + w - pos - step;
                dc.fillRect(tx, top, step, h);
                if (bFrame) dc.frameRect(tx, top, step, h);
            }
        }
    }

    /** Fills and frames a polygon with the current fill and pen. */
    public static void drawPolygon(DrawingContext dc, Polygon polygon) {
        dc.fillPolygon(polygon);
        dc.framePolygon(polygon);
    }

    public static void fillPolygon(DrawingContext dc, Polygon polygon) {
        dc.fillPolygon(polygon);
    }

    /** Fills and frames a pie slice (its outline, as WedgeBuilder made it). */
    public static void drawWedge(DrawingContext dc, AxisState wedge) {
        drawPolygon(dc, wedge);
    }

    public static void fillShape(DrawingContext dc, AxisState wedge) {
        dc.fillPolygon(wedge);
    }

    /** Makes the array hold count rectangles, keeping those it has. */
    public static void ensureRects(NestedArray rects, int count) {
        int old = rects.getSize();
        // Existing entries are kept, and only slots from the old size up get new rectangles.
        rects.setSize(count, true);
        for (int i = old; i < count; i++) {
            rects.setObject(i, new MutableBounds());
        }
    }

    public static void setArraySize(NestedArray rects, int count) {
        ensureRects(rects, count);
    }

    // ---------------------------------------------------------------- the chart area as a selectable item

    public short getSelectedType() {
        return 1;
    }

    public void getAPISelectionParams(int[] params) {
    }

    public Object getSelectedItem() {
        return m_chart;
    }

    public String getSelectedTip() {
        return getRscString(1073741833);
    }

    public void delete() {
        if (m_view != null && m_view.getViewSource() != null) {
            m_view.getViewSource().deleteChart();
        }
    }

    public void getSelectionRgn(Region region) {
        SelectionEvent.addRectRegion(region, this);
    }

    public boolean isSelectionPaintable() {
        return true;
    }

    public boolean isSelectionDraggable() {
        return false;
    }

    public SelectionDraggable createSelectionDraggable(SelectionTool tool) {
        return null;
    }

    public SeriesFormat getSelectedFormat() {
        return m_chart.getFormat();
    }

    public void setSelectedFormat(SeriesFormat format) throws com.mirafen.CellException {
        m_chart.setFormat(format);
    }

    /** Whether the view is painting on screen (a drag draws outlines) or to a printer. */
    public static class ViewState {
        boolean onScreen = true;

        public boolean isOnScreenPainting() {
            return onScreen;
        }
    }

    /** A stack of reusable scratch objects. */
    private static final class Pool {
        private Object[] items = new Object[4];
        private int count;
        private int used;

        Object take() {
            // take hands out objects already made, in order. It returns null once all are out, and
            // the caller then makes one with put.
            return used < count ? items[used++] : null;
        }

        Object put(Object item) {
            if (count == items.length) {
                Object[] grown = new Object[count * 2];
                System.arraycopy(items, 0, grown, 0, count);
                items = grown;
            }
            items[count++] = item;
            // put counts the new object as taken.
            used = count;
            return item;
        }

        void release(int n) {
            // Releases must undo gets in reverse order. A release of more than are out stops at
            // zero, and the next get returns the first slot again.
            used = Math.max(0, used - n);
        }
    }
}
