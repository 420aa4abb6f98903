/*
 * Radar-chart axis whose only drawn part is its tick labels, placed around the spokes of the
 * owning YAxisLayer. Its visibility and label flags come from the layer and its primary plot
 * group, and its orientation flags are fixed. initScale prepares the scale and measures each
 * label; layoutLabels then places label i outside spoke i. Title, axis line, tick and grid
 * coordinate queries do nothing, no segment, delegate or title info is created, and the selection
 * region is built from the label rectangles.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.Line;
import app.geometry.Region;

class RadarAxis extends AxisInfo {
    /**
     * Supplies axis visibility, the chart format and the spokes the labels are placed around.
     */
    private YAxisLayer chart;

    RadarAxis(YAxisLayer plot) {
        super(plot.painter);
        this.chart = plot;
    }
    public boolean isVisibleForInit() {
        return this.chart.isAxisVisible();
    }
    /**
     * Labels show only when the axis is visible and a primary plot group exists with radar labels
     * switched on.
     */
    public boolean isLabelsVisibleForInit() {
        if (!this.chart.isAxisVisible()) {
            return false;
        }
        PlotGroup plotGroup = this.chart.getChartFormat().getPrimaryPlotGroup();
        return plotGroup != null && plotGroup.isRadarAxisLabels();
    }
    public boolean isLabelsSwitchedForInit() {
        return false;
    }
    public boolean isVerticalForInit() {
        return true;
    }
    public boolean isVerticalForTickLabelsForInit() {
        return true;
    }
    public boolean isTickSwitchedForInit() {
        return false;
    }
    public boolean isCrossBetweenForInit() {
        return false;
    }
    public boolean isReverseOrderForInit() {
        return false;
    }
    public boolean checkType(short iAxisType) {
        return iAxisType == 0;
    }
    /**
     * Fonts are selected and labels measured only when both the axis and its labels are visible
     * after prepareScale.
     */
    public void initScale(DrawingContext g) {
        prepareScale();
        if (this.m_bVisible && this.m_bLabelsVisible) {
            m_painter.selectFontForLayout(g, getLabels());
            drawAxisLabels(g);
        }
    }
    public boolean isTitleViewable() {
        return false;
    }
    /**
     * The radar axis has no title, line, ticks or grid to place, so these coordinate queries leave
     * their points as given.
     */
    public void getTitleCoordinates(DrawingContext myGr, IntPoint ipPoint) {}
    public void getAxisLineCoordinates(IntPoint ipStart, IntPoint ipEnd, double dInset, boolean bExcludeLabelMargin) {}
    public void getTickCoordinates(IntPoint ipStart, IntPoint ipEnd, int i, int iTickType, short sTickType, boolean bNoInsetOnEndpoints) {}
    public void getLabelCoordinates(IntPoint ipStart, int i, int iTickType) {}
    public void getGridCoordinates(IntPoint ipStart, IntPoint ipEnd, int iTickType, boolean bMajor, boolean bNoInsetOnEndpoints) {}
    /**
     * The spoke's x2,y2 end is pushed out by m_iX72 across and m_iY72 down, scaled by the angle
     * held in the spoke's radius field. Each term is rounded by adding 0.5 before truncation, and
     * the label is then placed outside that point, using the spoke's length.
     */
    public void layoutLabels(DrawingContext g, boolean bHorizontalUseDBCS) {
        if (this.m_bVisible && this.m_bLabelsVisible) {
            AxisLabelLevelInfo levelInfo = getMainAxisLabelLevelInfo();
            int iNumLabels = levelInfo.getAxisLabelInfoCount();
            for (int i = 0; i < iNumLabels; i++) {
                RadialAxisLayout spoke = this.chart.getSpoke(i);
                Line seg = spoke.m_segment;
                int tailX = seg.x1;
                int tailY = seg.y1;
                int refX = seg.x2;
                int refY = seg.y2;
                int iLineLength = spoke.getLength2D();
                double dAngle = spoke.radius;
                refX += (int) (PieGeometry.getAdjacent(this.m_painter.m_iX72, dAngle) + 0.5);
                refY += (int) (PieGeometry.getOpposite(this.m_painter.m_iY72, dAngle) + 0.5);
                PieGeometry.positionOutside(levelInfo.getAxisLabelInfo(i), tailX, tailY, refX, refY, iLineLength, dAngle);
            }
        }
    }
    private void drawAxisLabels(DrawingContext g) {
        AxisLabelStyle labelStyle = getLabels();
        AxisLabelLevelInfo levelInfo = getMainAxisLabelLevelInfo();
        int iNumLabels = levelInfo.getAxisLabelInfoCount();
        for (int i = 0; i < iNumLabels; i++) {
            TickLabel info = levelInfo.getAxisLabelInfo(i);
            // Each TickLabel and its text buffer go to the painter's measureLabel with the same
            // fixed arguments for every label.
            this.m_painter.measureLabel(g, labelStyle, info, info.textBuffer, 30, 48, -1, true, true);
        }
    }
    public Line createSegment() {
        return null;
    }
    public AxisDelegate createDelegate() {
        return null;
    }
    public AxisTitle2 createTitleInfo() {
        return null;
    }
    public String getSelectedTip() {
        return this.m_painter.getRscString(1073741847);
    }
    /**
     * Walks the labels from last to first; with a count of 2 it adds index 1, then index 0. With
     * no labels the region is left unchanged.
     */
    public void getSelectionRgn(Region rgnSelection) {
        AxisLabelLevelInfo levelInfo = getMainAxisLabelLevelInfo();
        int iNumLabels = levelInfo.getAxisLabelInfoCount();
        while (true) {
            int i = iNumLabels;
            iNumLabels--;
            if (i > 0) {
                TickLabel info = levelInfo.getAxisLabelInfo(iNumLabels);
                SelectionEvent.addRectHorizontalMid(rgnSelection, info);
            } else {
                return;
            }
        }
    }
}
