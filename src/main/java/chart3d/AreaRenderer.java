/*
 * Lays out a 3D area series as one prism solid built from a closed outline. layout fills the
 * plot's shared model stack with each point's upper edge forwards and lower edge backwards, then
 * finishes the outline and passes it to layoutArea, which shapes the prism, sets its view distance
 * and adds it to the plot's sorted solids. applyBrushes takes the prism's fill and pen from the
 * series backdrop. Selection and image-map regions come from the prism's projected polygons, since
 * the area has no per-point shapes.
 */
package chart3d;

import chart.BackDrop;
import chart.ChartPainter;
import chart.BorderStyle;
import chart.DataPoint;
import chart.DataPointInfo;
import chart.Fill;
import chart.Series;
import chart.SelectionEvent;
import chart.ValueList;
import app.geometry.Polygon;
import app.geometry.Region;
import geometry.GraphicsState;
import geometry.Point3;
import geometry.Prism;
import geometry.RenderContext;
import geometry.Solid;

class AreaRenderer extends Series3DBase {

  AreaRenderer(ChartPainter painter) {
    super(painter);
  }

  public boolean checkType(Series itemView) {
    return itemView.getType() == 2;
  }

  public Polygon getImageMapPolygon() {
    return getAreaSegment().getFrontDevicePolygon(true);
  }

  public boolean isImageMapForDataPoints() {
    return false;
  }

  public boolean isPaintable() {
    // Two outline points are made per data point, so a single point gives 2 and is not painted,
    // while two points give 4 and are.
    return getSize() * getDisplayType() > 2;
  }

  public void layout(RenderContext ctx) {
    AxisRenderer xaxis = getXAxis();
    AxisRenderer yaxis = getYAxis();
    ValueList seriesValues = getPlotValues();
    PolygonOutline modelStack = getPlot3D().getModelStack();
    // The stack is reset to room for both edges, i.e. twice the point count.
    int cap = getSize() * getDisplayType();
    modelStack.resetPoint(cap, true);
    Point3 offset = modelStack.getCenterPoint();
    computeOffset(offset);
    boolean thin = false;
    // The back-filling index mirrors i: with 3 points it visits 5, 4, 3 as i goes 0, 1, 2, so each
    // lower edge point sits opposite its upper one.
    int ndx = getSize() * 2 - 1;

    // Y values fill the outline forwards, extra values backwards, so the points form one closed polygon.
    for(int i = 0; i < getSize(); ++i) {
      DataPoint point = seriesValues.getValue(i);
      // Categories count from 1, their divisions from 0.
      float x = xaxis.getPointOfValue(point.getXValue() - 1, false);
      float y1 = yaxis.getPointOfValue(point.getYValue(), false);
      float y2 = yaxis.getPointOfValue(point.getExtraValue(), false);
      // Keeps the area from collapsing to zero height.
      if (y2 == y1) {
        y1 += 1.0E-7F;
      }

      // Midpoint of the two edges, taken after the nudge above, is where the point's own layout is
      // placed.
      float y = (y1 + y2) * 50.0F / 100.0F;
      modelStack.setPoint(i, x, y1);
      modelStack.setPoint(ndx, x, y2);
      // The area is treated as thin if any single point reports so.
      thin |= layoutPoint(ctx, offset, x, y, i);
      --ndx;
    }

    // The outline is finished and normalized only after every point is set, since layoutArea reads
    // its point list and bounds.
    modelStack.computeOutline(true);
    modelStack.normalizeStart(true);
    layoutArea(ctx, modelStack, thin);
  }

  void layoutArea(RenderContext ctx, PolygonOutline info, boolean thin) {
    Prism solid = getAreaSegment();
    boolean isStacked = getPlotGroup().doStack();
    // In a stacked group, every layer but the last is flagged as a middle layer and every layer
    // but the first as lying over another.
    boolean middle = isStacked && !isLastLayoutIndex();
    boolean under = isStacked && !isFirstLayoutIndex();
    solid.set(ctx, info.getPointList(), info.getBounds(), isStacked, middle, under);
    solid.calculateViewDistance(ctx, (short)0);
    // The plot sorts solids by view distance, so the distance must be computed before adding.
    getPlot3D().addSorted(solid);
    updateViewDistance(solid, thin);
  }

  Solid createSolid() {
    return new Prism();
  }

  int getSolidCount() {
    return 1;
  }

  /**
   * No per-point info exists for an area; the whole area is one selectable shape.
   */
  DataPointInfo getPointInfoFor(int i) {
    return null;
  }

  short getDisplayType() {
    return 2;
  }

  void applyBrushes() {
    GraphicsState info = getAreaSegment().getPaintInfo();
    BackDrop areaSeries = m_series.getBackDrop();
    Fill backDrop = areaSeries.getFill();
    BorderStyle style = areaSeries.getLineStyle();
    info.setBrush(backDrop.getBrush(m_series.getAutoPaletteIndex()));
    info.setPen(style);
  }

  Prism getAreaSegment() {
    return (Prism)getSolid(0);
  }

  public void getSelectionRgn(Region rgn) {
    Polygon polygon = null;
    Prism area = getAreaSegment();
    if (this.usePerspective()) {
      // Under perspective the facet polygon is preferred; when it yields null, the whole device
      // polygon of the prism is used instead.
      polygon = getFacetPolygon(area, -25, 25);
      if (polygon == null) {
        polygon = getDevicePolygon(area);
      }
    } else {
      polygon = area.getFrontDevicePolygon(true);
    }

    SelectionEvent.getSelRgn4Polygon(rgn, polygon);
  }

  public void getSelectionRgn4DataPoint(Region rgn, int m) {
  }
}
