/*
 * Lays out and positions a chart's title box, and converts its position between pixels and a
 * stored offset. layoutTitle runs the font-manager layout when doFontManagerFromLayout allows it,
 * then positionTitle, which centres the box and records the default x and y. The view2Model and
 * model2View methods turn a drag away from that default into an offset scaled to the painter's
 * inner size, and back again. The font-reduction hooks measure against one maximum size, taken
 * from m_maxSize unless both its sides are still -1. Selection, image-map, formatting and delete
 * calls go to the title model or view source reached through the painter.
 */
package chart;

import com.mirafen.CellException;

import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.LegendItem;

public class ChartTitle extends ChartItem {
    /**
     * Both sides stay -1 until something assigns this field; fillMaxSize reads that pair as not
     * set and computes the size instead.
     */
    public LegendItem m_maxSize = new LegendItem(-1, -1);
    /**
     * Set by positionTitle; view2ModelXYOffsetChartUnits measures drags from these defaults, so
     * positionTitle must run before that call.
     */
    public int m_iDefaultX;
    public int m_iDefaultY;

    ChartTitle(ChartPainter p) {
        super(p);
    }

    public boolean isVisible() {
        return getTitle().isVisible();
    }

    public Title getTitle() {
        return this.m_painter.getTitleModel();
    }

    public void model2ViewXYOffset(AutoLayoutRect rcAutoLayout) {
        model2ViewXYOffsetChartUnits(rcAutoLayout);
    }

    /**
     * Example: an inner width of 800 and an offset of 500 give (800*500+2000)/4000 = 100 pixels,
     * and an offset of -500 gives (-400000-2000)/4000 = -100. When both offsets are zero, x and y
     * are left as they are and the inner size is never fetched.
     */
    public void model2ViewXYOffsetChartUnits(AutoLayoutRect rcAutoLayout) {
        IntPoint ptOffset = rcAutoLayout.getOffset();
        int iOffsetWidth = ptOffset.x;
        int iOffsetHeight = ptOffset.y;
        if (!(iOffsetWidth == 0 && iOffsetHeight == 0)) {
            // The painter's shared point is borrowed, filled in place by getInnerSize, and handed
            // back once both sides have been read.
            IntPoint ptSize = this.m_painter.getGlobalPoint();
            this.m_painter.getInnerSize(ptSize);
            int iWidth = ptSize.x;
            int iHeight = ptSize.y;
            this.m_painter.releaseGlobalPoint();
            // Offsets are kept in 1/4000ths of the inner size, rounded half away from zero
            this.x += ((iWidth * iOffsetWidth) + (iOffsetWidth >= 0 ? 2000 : -2000)) / 4000;
            this.y += ((iHeight * iOffsetHeight) + (iOffsetHeight >= 0 ? 2000 : -2000)) / 4000;
        }
    }

    public void view2ModelXYOffset(AutoLayoutRect rcAutoLayout) {
        view2ModelXYOffsetChartUnits(rcAutoLayout);
    }

    /**
     * Inverse of model2ViewXYOffsetChartUnits: the distance from the default position becomes
     * 1/4000ths of the inner size, rounded half away from zero. Example: a 100-pixel drag on an
     * inner width of 800 gives (400000+400)/800 = 500. With automatic location, or with no
     * movement, the stored offset is reset to 0,0.
     */
    public void view2ModelXYOffsetChartUnits(AutoLayoutRect rcAutoLayout) {
        int iWidth;
        int iHeight;
        int iOffsetWidth = 0;
        int iOffsetHeight = 0;
        int iDeltaX = this.x - this.m_iDefaultX;
        int iDeltaY = this.y - this.m_iDefaultY;
        if (!(rcAutoLayout.isAutoLocation() || (iDeltaX == 0 && iDeltaY == 0))) {
            IntPoint ptSize = this.m_painter.getGlobalPoint();
            this.m_painter.getInnerSize(ptSize);
            iWidth = ptSize.x;
            iHeight = ptSize.y;
            this.m_painter.releaseGlobalPoint();
            iOffsetWidth = ((iDeltaX * 4000) + (iDeltaX >= 0 ? iWidth : -iWidth) / 2) / iWidth;
            iOffsetHeight = ((iDeltaY * 4000) + (iDeltaY >= 0 ? iHeight : -iHeight) / 2) / iHeight;
        }
        rcAutoLayout.setOffset(iOffsetWidth, iOffsetHeight);
    }

    void addImageMapArea(DrawingContext g) {
        g.getImageMap().addChild(ImageMapElements.eTitleElement).setCoordinates(this);
    }

    /**
     * With a graphics context the label is drawn. Without one, the title is either recorded for
     * API selection, which skips the visibility and shouldProcess checks, or hit-tested.
     */
    void handleSelection(DrawingContext g, SelectionEvent selectionInfo) {
        if (g != null) {
            if (isVisible() && this.m_painter.shouldProcess(this)) {
                drawLabel(g, labelRect);
            }
        } else if (selectionInfo.isAPIMode()) {
            selectionInfo.checkAPISelection(this);
        } else if (isVisible() && this.m_painter.shouldProcess(this)) {
            selectIfContains(selectionInfo);
        }
    }

    public short getSelectedType() {
        return (short) 2;
    }

    public SeriesFormat getSelectedFormat() {
        return getTitle().getFormat();
    }

    public void setSelectedFormat(SeriesFormat format) throws CellException {
        getTitle().setFormat(format);
    }

    public Object getSelectedItem() {
        return getTitle();
    }

    /**
     * Pivot charts do not let the title be dragged.
     */
    public boolean isSelectionDraggable() {
        return !this.m_painter.getModel().isPivotGraph();
    }

    public void delete() {
        this.m_painter.getChartView().getViewSource().deleteTitle();
    }

    protected AutoLayoutRect getModelLocation() {
        return getTitle().getLocation();
    }

    protected AxisLabelStyle getLabel() {
        return getTitle();
    }

    protected BackDrop getBackDrop() {
        return getTitle();
    }

    void layoutTitle(DrawingContext g) {
        if (isVisible()) {
            if (doFontManagerFromLayout()) {
                layoutWithFontManager(g);
            }
            positionTitle(g);
        }
    }

    /**
     * Example: a painter 600 wide and 400 high, a title 200 wide and m_iY72 of 10 give x = 200 and
     * y = 10 + 800/100 = 18. The defaults recorded here are the reference for later drag offsets.
     */
    void positionTitle(DrawingContext g) {
        this.x = (this.m_painter.width - this.width) / 2;
        this.m_iDefaultX = this.x;
        this.y = this.m_painter.m_iY72 + ((this.m_painter.height * 2) / 100);
        this.m_iDefaultY = this.y;
    }

    /**
     * Shrinking is allowed only when the painter's auto layout is on and the title model also asks
     * for it.
     */
    private boolean canReduceFont() {
        return this.m_painter.m_bAutoLayout && getTitle().doReduceFont();
    }

    private void fillMaxSize(DrawingContext g, LegendItem szMax) {
        if (this.m_maxSize.cx == -1 && this.m_maxSize.cy == -1) {
            calculateMaxSize(g, szMax);
        } else {
            szMax.copy(this.m_maxSize);
        }
    }

    /**
     * Overwrites szMax with the fixed values 78 and 48, then lets the painter rescale them in
     * place against its inner size.
     */
    public void calculateMaxSize(DrawingContext g, LegendItem szMax) {
        szMax.cx = 78;
        szMax.cy = 48;
        this.m_painter.getInnerSizeFromPercent(szMax);
    }

    /**
     * Uses the painter's shared size object as the available space and releases it after
     * drawLabelInRect has laid the label out in labelRect.
     */
    private void layoutTitleBox(DrawingContext g, boolean bComputeMinWidth) {
        LegendItem szAvail = this.m_painter.getGlobalSize();
        fillMaxSize(g, szAvail);
        super.drawLabelInRect(g, szAvail.cx, szAvail.cy, labelRect, false, bComputeMinWidth);
        this.m_painter.releaseGlobalSize();
    }

    public void layoutWithCurrentFonts(DrawingContext g) {
        layoutTitleBox(g, !canReduceFont());
    }

    public boolean doFontManagerFromLayout() {
        return true;
    }

    /**
     * Compares the box, with its margin taken off, against the maximum size; growByMargin puts the
     * margin back afterwards. True means the title is still too wide or too tall, so fonts should
     * shrink; false whenever reduction is disabled.
     */
    public boolean doReduceFonts(DrawingContext g) {
        boolean bDoResize = false;
        if (canReduceFont()) {
            shrinkByMargin(g);
            LegendItem sizeAvail = this.m_painter.getGlobalSize();
            fillMaxSize(g, sizeAvail);
            bDoResize = this.width > sizeAvail.cx || this.height > sizeAvail.cy;
            this.m_painter.releaseGlobalSize();
            growByMargin(g);
        }
        return bDoResize;
    }

    /**
     * Once reduction gives up, the box is laid out again with the minimum-width computation turned
     * on.
     */
    public void reduceFontFailed(DrawingContext g) {
        layoutTitleBox(g, true);
    }

    public String getSelectedTip() {
        return this.m_painter.getRscString(1073741835);
    }
}
