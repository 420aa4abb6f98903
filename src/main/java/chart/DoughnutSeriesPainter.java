/*
 * Lays out and draws doughnut series (series type 7) as rings of wedges. layout takes the radius
 * left after explosion and the ring thickness left by the hole percentage, and shares that
 * thickness among the series before layoutPie builds each wedge through layoutWedgeAt. Each wedge
 * polygon is the arc that layoutWedge produces, followed by a second arc at the radius reduced by
 * one ring width, traced back to the start angle. draw fills and outlines these polygons,
 * selection regions use them, and only the last layout series' points can be dragged.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.Region;
import app.math.Numbers;

/**
 * A doughnut series painter.
 */
class DoughnutSeriesPainter extends PieSeries {
  /**
   * This is the thickness of one series' ring. layout sets it and layoutWedgeAt reads it, so
   * layout must run first.
   */
  private int             m_iRingWidth;

    DoughnutSeriesPainter( ChartPainter painter) {
        super( painter);
    }

    public boolean checkType( Series series) {
        return series.getType() == 7;
    }

    public void draw( DrawingContext dc) {
        for ( int i=0; i < getSize(); i++) {
            DataPoint dataPoint = getDataPoint( i);
            dataPoint.getBackDrop();
            dc.setPen( dataPoint.getBackDrop().getLineStyle());
            fillPoint( dc, dataPoint);
            ChartPainter.drawPolygon( dc, getWedge( i));
        }
    }

    public void layout( DrawingContext dc) {
        Plot plot = getPlot();
        PlotGroup plotGroup = getPlotGroup();
        PieLayout seriesLayoutInfo = getLayoutInfo();
        seriesLayoutInfo.getSingleTile( pieDelegate);
        MutableBounds rect = pieDelegate.m_rect;
        int explosion = plot.getExplosionForLayout();
        int halfWidth = rect.halfWidth();
        // Explosion shrinks the radius. For example, half width 100 and explosion 25 give 100 −
        // 2500 / 125 = 80.
        int radius = halfWidth - halfWidth * explosion / (explosion + 100);
        int m_iRingWidth = radius - radius * plotGroup.getDoughnutPercent() / 100;
        this.m_iRingWidth = m_iRingWidth / seriesLayoutInfo.getSeriesInfoCount();
        layoutPie( dc, true);
    }

    void layoutLabel( DrawingContext dc, PieDataLabel dataLabel, AxisState axo_state, double dOffsetAngle) {
        dataLabel.positionFromPoints( dc, axo_state);
    }

    void layoutWedgeAt( AxisState state, int x, int y, int radius) {
        PieLayout layoutInfo = getLayoutInfo();
        int seriesLayoutIndex = getLayoutIndex();
        // The radius argument is replaced by (series count − index − 1) × ring width. For example,
        // 2 series and width 20 give 20 for index 0.
        radius = layoutInfo.getSeriesInfoCount() * m_iRingWidth - (seriesLayoutIndex+1) * m_iRingWidth;
        boolean lastSeries = isLastLayoutIndex();
        layoutWedge( state, x, y, radius, 0, lastSeries, false);

        MutableBounds bounds = state.bounds;
        int halfWidth = bounds.halfWidth();
        x = bounds.midX();
        y = bounds.midY();
        // The angle step falls as the wedge grows: 12 − halfWidth / 10, kept within 3 to 12. For
        // example, half width 50 gives 7, and 200 gives 3.
        int increment = Numbers.max( 3, Numbers.min( 12, 12 - halfWidth / 10));
        radius = bounds.halfWidth() - m_iRingWidth;
        // After layoutWedge, the state's offsets carry the wedge's start angle and sweep.
        double radiansStart = state.offsetX;
        double radiansLength = state.offsetY;
        // Append arc points at the reduced radius, from the end angle back to the start angle.
        for ( int i=0;;) {
            double radians = radiansStart + radiansLength - i;
            // Clamping makes the last point land exactly on the start angle even when the step
            // overshoots it; the loop then stops.
            double clamped = Math.max( radians, radiansStart);
            
            int x2 = (int)(x + radius * Numbers.cos( clamped) + 0.5);
            int y2 = (int)(y + radius * Numbers.sin( clamped) + 0.5);
            
            state.addPoint( x2, y2);
            if ( !(radians > radiansStart))
                break;
            i += increment;
        }
    }
    
    /**
     * Adds the polygon of each wedge to the selection region.
     */
    public void getSelectionRgn( Region rgn) {
        // Each wedge polygon is added, walking from the last point to the first.
        for ( int i=getSize(); i-->0;) {
            SelectionEvent.addPolygonPoint( rgn, getWedge( i));
        }
    }
    /**
     * Handles go on the polygon's two end points and its two middle points, and then the whole
     * polygon is added.
     */
    public void getSelectionRgn4DataPoint( Region rgn, int i) {
        Polygon poly= getWedge( i);
        SelectionEvent.addPointRect( rgn, poly.xpoints[0], poly.ypoints[0]);
        SelectionEvent.addPointRect( rgn, poly.xpoints[poly.npoints - 1], poly.ypoints[poly.npoints - 1]);
        SelectionEvent.addPointRect( rgn, poly.xpoints[poly.npoints / 2], poly.ypoints[poly.npoints / 2]);
        SelectionEvent.addPointRect( rgn, poly.xpoints[poly.npoints / 2 - 1], poly.ypoints[poly.npoints / 2 - 1]);
        SelectionEvent.addPolygonPoint( rgn, poly);
    }
    public boolean isDataPointSelectionDraggable() {
        return isLastLayoutIndex();
    }

}
