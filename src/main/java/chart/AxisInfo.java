package chart;

import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;
import app.geometry.Line;
import app.geometry.MutableBounds;

/**
 * An axis as it is laid out and drawn: its line (the segment), tick marks, gridlines, tick
 * labels and title. A subclass places values on the axis (a straight value or category axis, a
 * radar spoke); the tick labels are sized and spaced by the axis' delegate. With a null
 * DrawingContext the draw methods hit-test the axis against the selection instead; a click on
 * the axis or its labels selects it (type 5), and deleting it hides it.
 */
public abstract class AxisInfo implements SelectableItem {

    /**
     * The painter gives the pooled points and rectangle and the tick and gap sizes. It must be set
     * before the label level is made in the constructor.
     */
    public ChartPainter m_painter;
    public Axis m_axis;
    public AxisScale m_scale;
    /**
     * Null until init runs. getLength2D gives 0 in that state.
     */
    public Line m_segment;
    public AxisTitle2 m_titleInfo;
    public AxisDelegate m_delegate;

    /**
     * These flags are copied from the model axis by init through the ...ForInit hooks. A change to
     * the model axis shows only after the next init.
     */
    public boolean m_bVisible;
    public boolean m_bLabelsVisible;
    public boolean m_bVertical;
    public boolean m_bVerticalForTickLabels;
    public boolean m_bTickSwitched;
    public boolean m_bLabelsSwitched;
    public boolean m_bReversed;
    public boolean m_bCrossBetween;

    /** Per label slot, the layout position it last got its text at (see TickLabel). */
    int[] labelPositions;

    private final AxisLabelLevelInfo m_labelLevel;

    protected AxisInfo(ChartPainter painter) {
        m_painter = painter;
        // This comes after m_painter is set, because the label level reads the painter from this
        // axis when it is made.
        m_labelLevel = new AxisLabelLevelInfo(this);
    }

    // ---------------------------------------------------------------- what a kind of axis tells

    public abstract boolean checkType(short type);

    /**
     * init calls this and the two factories below only while their field is null, so each is made
     * once per AxisInfo.
     */
    public abstract Line createSegment();

    public abstract AxisTitle2 createTitleInfo();

    public abstract AxisDelegate createDelegate();

    /** The line across the plot at the given value of this axis. */
    public abstract void getAxisLineCoordinates(IntPoint p1, IntPoint p2, double value, boolean isVertical);

    /** The gridline at the major (forMajor) or minor tick of the given index. */
    public abstract void getGridCoordinates(IntPoint p1, IntPoint p2, int major, boolean autoInterval, boolean forMajor);

    /** The point of the axis the label of the given index is put against. */
    public abstract void getLabelCoordinates(IntPoint position, int major, int minor);

    /**
     * The tick mark of the given index, of the given style (1 inside, 2 outside, 3 across); size
     * is the length of a tick (a radar spoke draws its ticks that long across it).
     */
    public abstract void getTickCoordinates(IntPoint p1, IntPoint p2, int major, int size, short style, boolean isMajor);

    public abstract void getTitleCoordinates(DrawingContext dc, IntPoint position);

    /** Labels placed low or high go to the outer edge of the labels' bounds; by default they stay at the axis. */
    public void getLabelPositionOuter(IntPoint position) {
    }

    /**
     * The value passed in is the room across the axis: the outer part of the ticks plus the labels
     * and their gap. By default it is left unchanged.
     */
    public int adjustInsetsForIntersection(int insetsWidth) {
        return insetsWidth;
    }

    public boolean isTitleViewable() {
        return true;
    }

    /** How far the labels stand off the axis line: the outer part of the major ticks. */
    public int getLabelOffset(DrawingContext dc) {
        return getTickLength(dc, true);
    }

    public boolean isVisibleForInit() {
        return m_axis.isVisible();
    }

    public boolean isLabelsVisibleForInit() {
        // Position type 0 means no labels, so the labels are hidden even on a visible axis.
        return m_axis.isVisible() && getLabelPositionType() != 0;
    }

    public boolean isPaintableForInit() {
        return true;
    }

    public boolean isLabelsPaintableForInit() {
        return true;
    }

    public boolean isVerticalForInit() {
        return m_axis.isVertical();
    }

    public boolean isVerticalForTickLabelsForInit() {
        return isVerticalForInit();
    }

    public boolean isTickSwitchedForInit() {
        return false;
    }

    public boolean isLabelsSwitchedForInit() {
        return false;
    }

    public boolean isReverseOrderForInit() {
        return m_scale.isReverseOrder();
    }

    public boolean isCrossBetweenForInit() {
        return false;
    }

    // ---------------------------------------------------------------- set up

    /** Binds the axis to its model axis; init follows once every axis of the plot is bound. */
    public void preInit(Axis axis) {
        // Must run before init, because the ...ForInit hooks read m_axis and m_scale.
        m_axis = axis;
        m_scale = axis.getScale();
    }

    /**
     * Keeps a segment, title and delegate made by an earlier init, but re-reads every flag from
     * the model each time.
     */
    public void init() {
        if (m_segment == null) {
            m_segment = createSegment();
        }
        if (m_titleInfo == null) {
            m_titleInfo = createTitleInfo();
        }
        if (m_delegate == null) {
            m_delegate = createDelegate();
        }
        m_bVertical = isVerticalForInit();
        m_bVerticalForTickLabels = isVerticalForTickLabelsForInit();
        m_bTickSwitched = isTickSwitchedForInit();
        m_bLabelsSwitched = isLabelsSwitchedForInit();
        m_bReversed = isReverseOrderForInit();
        m_bCrossBetween = isCrossBetweenForInit();
        // Visibility needs both the model's flag and the subclass' permission to paint.
        m_bVisible = isVisibleForInit() && isPaintableForInit();
        m_bLabelsVisible = isLabelsVisibleForInit() && isLabelsPaintableForInit();
    }

    /** Where the tick labels go: 0 none, 1 low, 2 high, 3 next to the axis. */
    public short getLabelPositionType() {
        return m_axis.getMajorTick().getLabelPosition();
    }

    AxisLabelStyle getLabels() {
        return m_axis.getLabels();
    }

    /** The height of the tick labels' font, in twips. */
    public int getFontHeight() {
        return getLabels().getFont().m_nHeight;
    }

    AxisLabelLevelInfo getMainAxisLabelLevelInfo() {
        return m_labelLevel;
    }

    boolean hasLabelLevels() {
        return m_bLabelsVisible;
    }

    /** The length of the segment along the axis. */
    public int getLength2D() {
        if (m_segment == null) {
            return 0;
        }
        // Example: a vertical segment from (100,40) to (100,340) has a length of 300, whatever the
        // direction of its ends.
        return m_bVertical ? Math.abs(m_segment.y2 - m_segment.y1) : Math.abs(m_segment.x2 - m_segment.x1);
    }

    public boolean isTicksVisible(boolean major) {
        return m_bVisible && getTick(major).getStyle() != 0;
    }

    private TickMark getTick(boolean major) {
        return major ? m_axis.getMajorTick() : m_axis.getMinorTick();
    }

    /** The part of a tick outside the plot: nothing for ticks inside it. */
    int getTickLength(DrawingContext dc, boolean major) {
        // Hidden ticks take no room.
        if (!isTicksVisible(major)) {
            return 0;
        }
        short style = getTick(major).getStyle();
        // Only outside (2) and across (3) ticks stand past the axis line. Inside ticks (1) give 0.
        return style == 2 || style == 3 ? tickSize() : 0;
    }

    private int tickSize() {
        // A vertical axis' ticks run along x, so they use the painter's x measure. A horizontal
        // axis' ticks use the y measure.
        return m_bVertical ? m_painter.m_iX72 : m_painter.m_iY72;
    }

    /**
     * Sets p2 off p1 by a tick of the given style: outward (away from the plot), inward, or
     * across the line for a crossing tick. A vertical axis' ticks point left and a horizontal
     * one's down, unless the axis sits on the far side.
     */
    public void getTickCoordinatesCartesian(IntPoint p1, IntPoint p2, int major, int minor, short style) {
        // Style 1 gives out 0 and in size, style 2 gives out size and in 0, and style 3 gives
        // both. Example: a vertical axis with size 10, p1.x 50, not switched and style 3 gives
        // p1.x 40 and p2.x 60.
        int size = tickSize();
        int out = size;
        int in = 0;
        if (style == 1) {
            out = 0;
            in = size;
        }
        else if (style == 3) {
            in = size;
        }
        // On a switched axis the sign flips, so outward points right on a vertical axis and up on
        // a horizontal one.
        int sign = m_bTickSwitched ? -1 : 1;
        if (m_bVertical) {
            p2.y = p1.y;
            p2.x = p1.x + sign * in;
            p1.x = p1.x - sign * out;
        }
        else {
            p2.x = p1.x;
            // Screen y grows downward, so inward on a bottom axis is -y and outward is +y.
            p2.y = p1.y - sign * in;
            p1.y = p1.y + sign * out;
        }
    }

    /** How many major ticks the axis has at its scale for layout. */
    int getMajorTickCount() {
        return m_scale.getTickCountForLayout(true);
    }

    /** The major tick of the given layout index, as the axis' style draws it. */
    Line getMajorTickSegment(int i) {
        // Pooled points. The releaseGlobalPoints(2) below must pair with exactly these two gets.
        IntPoint p1 = m_painter.getGlobalPoint();
        IntPoint p2 = m_painter.getGlobalPoint();
        getTickCoordinates(p1, p2, m_scale.getTickIndexFromLayoutIndex(i, true), tickSize(),
                m_axis.getMajorTick().getStyle(), true);
        // Returns the one shared Line. The next call overwrites it, so a caller that keeps it must
        // copy it first.
        m_tickSegment.set(p1.x, p1.y, p2.x, p2.y);
        m_painter.releaseGlobalPoints(2);
        return m_tickSegment;
    }

    private final Line m_tickSegment = new Line();

    // ---------------------------------------------------------------- layout

    /**
     * Gives every label its text at the scale as it stands, without sizing or placing them: an
     * axis whose labels are placed by its owner (a radar's category labels at the spokes' ends).
     */
    void prepareScale() {
        // Values are updated before the count is read, because the label count depends on them.
        m_scale.updateValues();
        int count = m_scale.getLabelCountForLayout();
        m_labelLevel.setCount(count);
        // The array is reused while the count stays the same.
        if (labelPositions == null || labelPositions.length != count) {
            labelPositions = new int[count];
        }
        for (int i = 0; i < count; i++) {
            m_labelLevel.getAxisLabelInfo(i).updateLabel(0, i);
        }
    }

    /** Scales the axis for its length and lays out the labels at that scale. */
    public void initScale(DrawingContext dc) {
        // The labels' font is selected first, so the delegate's layout works with that font.
        m_painter.selectFontForLayout(dc, getLabels());
        m_delegate.scaleForLayout(dc);
    }

    /**
     * Widens the insets on the side of the labels by the outer ticks and the labels, and along a
     * vertical axis by the part of the end labels that stands past the axis' ends.
     */
    public void getInsets(DrawingContext dc, ImageObserver insets) {
        int across = 0;
        if (m_bVisible) {
            // Only the outer part of the major ticks counts: getTickLength gives 0 for inside
            // ticks.
            across = getTickLength(dc, true);
        }
        IntPoint maxSize = m_labelLevel.maxLabelSize;
        if (m_bLabelsVisible) {
            // Example: ticks of 10 plus a widest label of 40 plus the half gap make the room
            // across the axis.
            across += m_bVerticalForTickLabels ? maxSize.x + m_painter.m_iX36 : maxSize.y + m_painter.m_iY36;
        }
        across = adjustInsetsForIntersection(across);
        if (m_bVerticalForTickLabels) {
            if (m_bLabelsSwitched) {
                // Taking the max keeps any larger room another axis on the same side already asked
                // for.
                insets.right = Math.max(insets.right, across);
            }
            else {
                insets.left = Math.max(insets.left, across);
            }
            if (m_bLabelsVisible) {
                // End labels centred on the axis' ends stand out by half the tallest label; a
                // tallest label of 20 gives 10 before the delegate adjusts it.
                int along = m_delegate.adjustInsetsForVertical(maxSize.y / 2);
                insets.top = Math.max(insets.top, along);
                insets.bottom = Math.max(insets.bottom, along);
            }
        }
        else if (m_bLabelsSwitched) {
            insets.top = Math.max(insets.top, across);
        }
        else {
            insets.bottom = Math.max(insets.bottom, across);
        }
    }

    /** Places the labels and the title along the laid-out segment. */
    public void layout(DrawingContext dc) {
        if (m_bLabelsVisible) {
            m_painter.selectFontForLayout(dc, getLabels());
            m_delegate.layoutLabels(dc);
        }
        // preLayout must come before positionTitle.
        if (m_titleInfo != null && m_titleInfo.isVisible()) {
            m_titleInfo.preLayout(dc);
            m_titleInfo.positionTitle(dc);
        }
    }

    /**
     * Grows the plot's paint rectangle by every label box, so labels outside the plot get painted
     * too.
     */
    public void add2PlotPaintRect(MutableBounds plotPaintRect) {
        if (m_bLabelsVisible) {
            for (int i = 0, n = m_labelLevel.getAxisLabelInfoCount(); i < n; i++) {
                plotPaintRect.add(m_labelLevel.getAxisLabelInfo(i));
            }
        }
    }

    // ---------------------------------------------------------------- paint and hit test

    /** The axis line and its ticks. */
    public void drawAxis(DrawingContext dc, SelectionEvent selection) {
        // A hidden axis is neither drawn nor hit-tested.
        if (!m_bVisible) {
            return;
        }
        // A null context means a hit test: the API mode asks the selection directly, and otherwise
        // a click near the segment selects the axis.
        if (dc == null) {
            if (selection.isAPIMode()) {
                selection.checkAPISelection(this);
            }
            else if (isNearSegment(selection.m_x, selection.m_y)) {
                selection.setNewSelectable(this);
            }
            return;
        }
        // The ticks are drawn with the same pen as the axis line.
        selectPen(dc, m_axis);
        dc.drawSegment(m_segment);
        drawTicks(dc, true);
        drawTicks(dc, false);
    }

    private void drawTicks(DrawingContext dc, boolean major) {
        if (!isTicksVisible(major)) {
            return;
        }
        short style = getTick(major).getStyle();
        IntPoint p1 = m_painter.getGlobalPoint();
        IntPoint p2 = m_painter.getGlobalPoint();
        // Layout indexes are mapped to tick indexes before the coordinates are asked for.
        for (int i = 0, n = m_scale.getTickCountForLayout(major); i < n; i++) {
            getTickCoordinates(p1, p2, m_scale.getTickIndexFromLayoutIndex(i, major), tickSize(), style, major);
            dc.drawLine(p1.x, p1.y, p2.x, p2.y);
        }
        m_painter.releaseGlobalPoints(2);
    }

    private boolean isNearSegment(int x, int y) {
        MutableBounds near = m_painter.getGlobalRectangle();
        // A vertical or horizontal segment gives a box with zero width or height. Growing it by
        // the half gap plus one gives the click some slack on every side.
        near.setBounds(Math.min(m_segment.x1, m_segment.x2), Math.min(m_segment.y1, m_segment.y2),
                Math.abs(m_segment.x2 - m_segment.x1), Math.abs(m_segment.y2 - m_segment.y1));
        near.grow(m_painter.m_iX36 + 1, m_painter.m_iY36 + 1);
        boolean hit = near.contains(x, y);
        // The rectangle is released only after the hit is read, since it belongs to the painter's
        // pool.
        m_painter.releaseGlobalRectangle();
        return hit;
    }

    /** The tick labels and the title; a click on a label selects the axis. */
    public void drawLabels(DrawingContext dc, SelectionEvent selection) {
        if (m_bLabelsVisible) {
            int n = m_labelLevel.getAxisLabelInfoCount();
            if (dc == null) {
                // In API mode the labels are not hit-tested; the axis is reported by drawAxis.
                if (!selection.isAPIMode()) {
                    for (int i = 0; i < n; i++) {
                        if (m_labelLevel.getAxisLabelInfo(i).contains(selection.m_x, selection.m_y)) {
                            selection.setNewSelectable(this);
                            // The first label hit is enough, because every label selects the same
                            // axis.
                            break;
                        }
                    }
                }
            }
            else {
                m_painter.selectFont(dc, getLabels());
                for (int i = 0; i < n; i++) {
                    TickLabel label = m_labelLevel.getAxisLabelInfo(i);
                    if (m_delegate != null) {
                        label.drawLabel(dc, m_delegate);
                    }
                    else if (label.textBuffer != null) {
                        // labels its owner places (a radar's category labels) keep their own style
                        dc.drawText(label.textBuffer, label, getLabels().getTextStyle());
                    }
                }
            }
        }
        // The title handles its own drawing or hit test, even while the labels are hidden.
        if (m_titleInfo != null) {
            m_titleInfo.handleSelection(dc, selection);
        }
    }

    /** The major and minor gridlines across the plot. */
    public void drawGrid(DrawingContext dc, SelectionEvent selection) {
        drawGrid(dc, selection, m_axis.getMajorGrid(), true);
        drawGrid(dc, selection, m_axis.getMinorGrid(), false);
    }

    private void drawGrid(DrawingContext dc, SelectionEvent selection, ChartElement grid, boolean major) {
        // Gridlines are never hit-tested and are only drawn when visible.
        if (dc == null || !grid.isVisible()) {
            return;
        }
        selectPen(dc, grid);
        IntPoint p1 = m_painter.getGlobalPoint();
        IntPoint p2 = m_painter.getGlobalPoint();
        for (int i = 0, n = m_scale.getTickCountForLayout(major); i < n; i++) {
            getGridCoordinates(p1, p2, m_scale.getTickIndexFromLayoutIndex(i, major), false, major);
            dc.drawLine(p1.x, p1.y, p2.x, p2.y);
        }
        m_painter.releaseGlobalPoints(2);
    }

    /** The axis' extra lines across the plot at their values: those behind the series or the others. */
    public void drawAxisLines(DrawingContext dc, SelectionEvent selection, boolean behindPoints) {
        if (dc == null) {
            return;
        }
        IntPoint p1 = m_painter.getGlobalPoint();
        IntPoint p2 = m_painter.getGlobalPoint();
        for (int i = 0, n = m_axis.getAxisLineCount(); i < n; i++) {
            PointFormat line = m_axis.getAxisLine(i);
            // Called once behind the series and once in front of them; each line is drawn only in
            // the pass that matches its setting.
            if (line.isVisible() && line.isBehindPoints() == behindPoints) {
                selectPen(dc, line);
                getAxisLineCoordinates(p1, p2, line.getPlotValue(), m_bVertical);
                dc.drawLine(p1.x, p1.y, p2.x, p2.y);
            }
        }
        m_painter.releaseGlobalPoints(2);
    }

    private void selectPen(DrawingContext dc, ChartElement format) {
        m_painter.applyLineStyle(dc, format.getLineStyle(), format.getAutoPaletteIndex(), format.getAutoLineWidth());
    }

    // ---------------------------------------------------------------- the axis as a chart item

    public short getSelectedType() {
        // Type 5 identifies an axis among the selectable chart items.
        return 5;
    }

    /**
     * params needs at least two slots: the axis type and the axis index.
     */
    public void getAPISelectionParams(int[] params) {
        params[0] = m_axis.getType();
        params[1] = m_axis.getIndex();
    }

    public Object getSelectedItem() {
        return m_axis;
    }

    public String getSelectedTip() {
        return m_delegate.getSelectedTip();
    }

    public SeriesFormat getSelectedFormat() {
        return m_axis.getFormat();
    }

    public void setSelectedFormat(SeriesFormat format) throws com.mirafen.CellException {
        m_axis.setFormat(format);
    }

    public boolean isSelectionDraggable() {
        return false;
    }

    public boolean isSelectionPaintable() {
        // Only a visible axis paints its selection.
        return m_bVisible;
    }

    public SelectionDraggable createSelectionDraggable(SelectionTool tool) {
        return null;
    }

    /**
     * Deleting keeps the model axis and only hides it.
     */
    public void delete() {
        m_axis.setVisible(false);
    }

    public void getSelectionRgn(app.geometry.Region region) {
        SelectionEvent.addLineRegion(region, m_segment, true, true);
    }
}
