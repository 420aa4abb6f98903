/*
 * Base for chart items that draw a backdrop and a text label inside their own rectangle; the item
 * itself is the bounds it passes to drawing and selection calls. Placement is kept in model units
 * of 1/4000 of the painter's inner size, offset by m_iX72 and m_iY72. model2View turns the model
 * rectangle into view coordinates, and view2Model converts back. Drawing fills the backdrop with
 * an optional shadow, outlines it, then draws the label shrunk by a margin. Scratch points,
 * rectangles and buffers are borrowed from the painter and released after use.
 */
package chart;

import app.codec.TextResult;
import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import app.geometry.Region;
import app.geometry.TextBodyStyle;

/**
 * Base class for objects appearing on the chart.
 */
public abstract class ChartItem
        extends TickLabelBase
        implements SelectableItem, FontItemSet {

    /** Painter this item belongs to */
    public ChartPainter m_painter;

    /**
     * remembers the font height from a previous call to initFontItem()
     */
    protected int fontHeight;

    ChartItem(ChartPainter painter) {
        m_painter = painter;
    }

    /**
     * Only visible items count. The painter's shared rectangle takes this item's bounds grown for
     * pen and shadow, is added to plotPaintRect, then released.
     */
    public void add2PlotPaintRect(MutableBounds plotPaintRect) {
        if (isVisible()) {
            plotPaintRect.add(expandRectForLine(m_painter.getGlobalRectangle()));
            m_painter.releaseGlobalRectangle();
        }
    }

    /**
     * When this returns true, expandRectForLine widens the bounds by m_iX72 and m_iY72, as it does
     * for a shadow.
     */
    public boolean doInvalidateAfterOnScreenDrag() {
        return false;
    }

    public void drawBackDrop(DrawingContext g) {
        drawBackDropAll(g, this);
    }

    /**
     * Orientations 0 and 1 get px 20 and py 30, orientations 2 and 3 swap them, and any other gets
     * 30 for both. Each value is turned into a size through the context's getPercentOfTextHeight.
     */
    public void getMargin(DrawingContext g, IntPoint size) {
        int px;
        int py;

        switch (getLabel().getTextStyle().getOrientationType()) {
            case 0:
            case 1:
                py = 30;
                px = 20;
                break;

            case 2:
            case 3:
                px = 30;
                py = 20;
                break;

            default:
                py = px = 30;
                break;
        }
        size.x = g.getPercentOfTextHeight(px, false);
        size.y = g.getPercentOfTextHeight(py, false);
    }

    public boolean isVisible() {
        return true;
    }

    public void layoutWithFontManager(DrawingContext g) {
        m_painter.getGlobalFontManager().layout(g, this);
    }

    /**
     * An offset-based location goes to model2ViewXYOffset, which does nothing here. Otherwise the
     * inner size is copied into locals so the shared point can be released. Location and size are
     * then converted, and the offset hook runs before the repaint.
     */
    public void model2View() {
        AutoLayoutRect modelLocation = getModelLocation();
        if (modelLocation.isUseOffset()) {
            model2ViewXYOffset(modelLocation);
        }
        else {
            final IntPoint innerSize = m_painter.getGlobalPoint();
            m_painter.getInnerSize(innerSize);
            final int x = innerSize.x;
            final int y = innerSize.y;
            m_painter.releaseGlobalPoint();
            model2ViewLocation(modelLocation, x, y);
            model2ViewSize(modelLocation, x, y);
            view2ModelXYOffset(modelLocation);
        }
        refreshPaint();
    }

    public void model2ViewLocation(AutoLayoutRect modelLocation, int x, int y) {
        // Scales model units by inner size over 4000, adding 2000 to round to nearest. Model x
        // 1000 with inner width 602 gives (602000+2000)/4000 = 151, plus m_iX72.
        this.x = m_painter.m_iX72 + ((modelLocation.x * x + 2000) / 4000);
        this.y = m_painter.m_iY72 + ((modelLocation.y * y + 2000) / 4000);
    }

    public void model2ViewSize(AutoLayoutRect modelLocation, int x, int y) {
        // isSizeFixed is true in this class, so width and height change here only for subclasses
        // that return false.
        if (!isSizeFixed()) {
            this.width = (modelLocation.width * x + 2000) / 4000;
            this.height = (modelLocation.height * y + 2000) / 4000;
        }
    }

    public void model2ViewXYOffset(AutoLayoutRect modelLocation) {
    }

    public void view2Model() {
        view2Model(true);
    }

    /**
     * Stores the current view bounds into the model location through toModelRect.
     */
    public void view2Model(boolean bRefreshView) {
        if (bRefreshView) {
            refreshPaint();
        }
        final AutoLayoutRect modelLocation = getModelLocation();
        toModelRect(this, modelLocation);
        view2ModelXYOffset(modelLocation);
    }

    public void view2ModelXYOffset(AutoLayoutRect modelLocation) {
    }

    void addImageMapArea(DrawingContext g) {
    }

    void refreshPaint() {
        m_painter.invalidateItem(this, true, true);
    }

    /**
     * On a hit, the item registers itself with the event as the new selection.
     */
    boolean selectIfContains(SelectionEvent info) {
        if (contains(info.m_x, info.m_y)) {
            info.setNewSelectable(this);
            return true;
        }
        return false;
    }

    final int getShadowWidth() {
        return m_painter.m_iX36;
    }

    final int getShadowHeight() {
        return m_painter.m_iY36;
    }

    /**
     * The fill comes before the border so the outline is drawn over the filled area.
     */
    void drawBackDropAll(DrawingContext g, MutableBounds rect) {
        drawBackDropFill(g, rect);
        drawBackDropBorder(g, rect);
    }

    void drawBackDropFill(DrawingContext g, final MutableBounds rect) {
        int left = rect.x;
        int top = rect.y;
        int width = rect.width;
        int height = rect.height;

        final BackDrop backDrop = getBackDrop();
        // The shadow is two black strips along the right and bottom edges, offset by the shadow
        // size. Left 10, top 20, width 100, height 50 and shadow 4 by 4 give a 4 by 50 strip at
        // (110, 24) and a 100 by 4 strip at (14, 70).
        if (m_painter != null && backDrop.getLineStyle().isShadow()) {
            final int nShadowWidth = getShadowWidth();
            final int nShadowHeight = getShadowHeight();
            g.blackness(left + width, top + nShadowHeight, nShadowWidth, height);
            g.blackness(left + nShadowWidth, top + height, width, nShadowHeight);
        }
        // The pen is cleared so the fill has no outline; drawBackDropBorder draws the outline
        // afterwards with a null fill.
        g.setNullPen();
        g.setFill(backDrop.getFill().getBrush());
        ChartPainter.drawRect(g, left, top, width, height, false);
        if (g.isGeneratingImageMap()) {
            addImageMapArea(g);
        }
    }

    void drawBackDropBorder(DrawingContext g, MutableBounds rect) {
        g.setPen(getBackDrop().getLineStyle());
        g.setNullFill();
        ChartPainter.drawRect(g, rect.x, rect.y, rect.width, rect.height, false);
    }

    void drawLabel(DrawingContext g, int fontOffset) {
        drawBackDrop(g);
        final AxisLabelStyle label = getLabel();
        final TextBodyStyle style = label.getTextStyle();
        // A fontOffset of -1 selects the label's font as is; any other value goes to
        // selectFontForPaint.
        if (fontOffset == -1) {
            m_painter.selectFont(g, label);
        }
        else {
            m_painter.selectFontForPaint(g, label, fontOffset);
        }
        // The text is drawn in the bounds shrunk by the margin. Growing by the same margin
        // afterwards restores the item's bounds, since both calls ask getMargin with the same
        // context.
        shrinkByMargin(g);
        g.drawText(getLabelBuffer(), this, style);
        growByMargin(g);
    }

    protected abstract AxisLabelStyle getLabel();

    protected abstract BackDrop getBackDrop();

    protected abstract AutoLayoutRect getModelLocation();

    int getFontHeight() {
        return fontHeight;
    }

    /** The area the item paints: its bounds with its border's pen and shadow. */
    MutableBounds getPaintRect(MutableBounds rect) {
        return expandRectForLine(rect);
    }

    /**
     * Expand rectangle to include any pen lines.
     */
    MutableBounds expandRectForLine(MutableBounds bounds) {
        // The result starts from this item's own bounds, so whatever bounds held on entry is
        // overwritten.
        bounds.copy(this);
        //   let's take care of pen
        final BackDrop backDrop = getBackDrop();

        int penWidthX = 0;
        int penWidthY = 0;

        final BorderStyle pen = backDrop.getLineStyle();
        if (!pen.isNull()) {
            final int penWeight = pen.getWeight();
            penWidthX = Math.max(m_painter.lineWidthX(penWeight), penWidthY);
            penWidthY = Math.max(m_painter.lineWidthY(penWeight), penWidthY);
        }
        //  need to account for pen and shadow
        if (doInvalidateAfterOnScreenDrag() || pen.isShadow()) {
            penWidthX = Math.max(penWidthX, m_painter.m_iX72);
            penWidthY = Math.max(penWidthY, m_painter.m_iY72);
        }
        bounds.grow(penWidthX, penWidthY);

        return bounds;
    }

    /**
     * Caches the label font's m_nHeight. initFontItem calls this, and setFontItemHeight later
     * overwrites the cached value.
     */
    void updateFontHeight() {
        fontHeight = getLabel().getFont().m_nHeight;
    }

    boolean isSizeFixed() {
        return true;
    }

    void growByMargin(DrawingContext g) {
        IntPoint size = m_painter.getGlobalPoint();
        getMargin(g, size);
        grow(size.x, size.y);
        m_painter.releaseGlobalPoint();
    }

    void shrinkByMargin(DrawingContext g) {
        IntPoint size = m_painter.getGlobalPoint();
        getMargin(g, size);
        grow(-size.x, -size.y);
        m_painter.releaseGlobalPoint();
    }

    void setFontHeight(int fontHeight) {
        this.fontHeight = fontHeight;
    }

    /**
     * Converts a view rectangle to model units (1/4000 of the painter's inner size).
     */
    void toModelRect(MutableBounds rect, MutableBounds modelRect) {
        final IntPoint innerSize = m_painter.getGlobalPoint();
        m_painter.getInnerSize(innerSize);
        final int x = innerSize.x;
        final int y = innerSize.y;
        m_painter.releaseGlobalPoint();
        // Inverse of the model2View conversion, rounding by adding half the inner size. An x
        // offset of 150 from m_iX72 with inner width 600 gives (600000+300)/600 = 1000.
        modelRect.x = ((rect.x - m_painter.m_iX72) * 4000 + x / 2) / x;
        modelRect.y = ((rect.y - m_painter.m_iY72) * 4000 + y / 2) / y;
        modelRect.width = (rect.width * 4000 + x / 2) / x;
        modelRect.height = (rect.height * 4000 + y / 2) / y;
    }

    void setAutoLocation2(boolean bAutoLocation) {
        getModelLocation().setAutoLocation(bAutoLocation);
    }

    void setAutoSize2(boolean bAutoSize) {
        getModelLocation().setAutoSize(bAutoSize);
    }

    /**
     * Leaves the drawing to the painter, then grows the item by its margin, as drawLabel does
     * after drawing.
     */
    void drawLabelInRect(DrawingContext g, int fontSize, int fontHeight, int alignment, boolean bAutoSizeTextBox, boolean bAutoTextRotate) {
        final AxisLabelStyle label = getLabel();
        TextResult tr = getLabelBuffer();
        m_painter.drawLabelInRect(g, label, this, tr, fontSize, fontHeight, alignment, bAutoSizeTextBox, bAutoTextRotate);
        growByMargin(g);
    }

    TextResult getLabelBuffer() {
        return getLabel().valueToBuffer(m_painter.getGlobalBuffer());
    }

    public SelectionDraggable createSelectionDraggable(SelectionTool selectionTool) {
        return new ShapeDragTracker(selectionTool, this);
    }

    public void delete() {
    }

    public void getAPISelectionParams(int params[]) {
    }

    public void getSelectionRgn(Region region) {
        SelectionEvent.addItemRegion(region, this);
    }

    public boolean isSelectionPaintable() {
        return isVisible();
    }

    public boolean doReduceFonts(DrawingContext g) {
        return false;
    }

    public int getFontHeightReduceMin() {
        return getLabel().getFontHeightMinReduce();
    }

    /**
     * There is a single font item. The item index is ignored when getting or setting its height,
     * which is the cached fontHeight.
     */
    public int getFontItemCount() {
        return 1;
    }

    public int getFontItemHeight(int nItem) {
        return fontHeight;
    }

    public int getOptimalFontReductionPercent() {
        return 100;
    }

    public void initFontItem(DrawingContext g, int itemIndex) {
        updateFontHeight();
    }

    public boolean isOptimalFontReduction() {
        return false;
    }

    public void layoutWithCurrentFonts(DrawingContext g) {
    }

    public void reduceFontFailed(DrawingContext g) {
    }

    public void setFontItemHeight(int nItem, int nNewFontHeight) {
        fontHeight = nNewFontHeight;
    }
}
