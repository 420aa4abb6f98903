/*
 * Drag handle for a 3D pie slice. startDrag takes the slice's facet polygons from the series, and
 * translatePolygons moves their device points as the pointer moves. copyCurrent snapshots them
 * into lastPolygons so the old and new outlines can each be inverted on screen and compared.
 * startDrag must run before the other polygon methods, because currentPolygons is null until then.
 */
package chart3d;

import chart.DataPointInfo;
import chart.SliceDraggable;
import chart.PieGeometry;
import chart.SelectionTool;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;

import geometry.FacetPolygons;
import geometry.RenderContext;

/**
 * A drag handle that moves the facet polygons of a 3D slice.
 */
public class Rotate3DHandle extends SliceDraggable {
  /**
   * Slice polygons of the point being dragged, as returned by the series; set by startDrag.
   */
  private FacetPolygons currentPolygons;

  /**
   * Snapshot of the previous position, filled by copyCurrent.
   */
  private FacetPolygons lastPolygons = new FacetPolygons();

  public Rotate3DHandle(SelectionTool st, DataPointInfo dataPointInfo) {
    super(st, dataPointInfo);
  }

  public void copyCurrent() {
    lastPolygons.copyFacetDevicePolygons(currentPolygons);
  }

  public void invertCurrent(DrawingContext dc2) {
    // Inverting needs a render context from the plot; it is cleared right after so later drawing
    // prepares a fresh one.
    currentPolygons.invert(toRenderContext(dc2));
    resetDC2();
  }

  public void invertLast(DrawingContext dc2) {
    lastPolygons.invert(toRenderContext(dc2));
    resetDC2();
  }

  public boolean isNewPosition() {
    // Only the top device polygons are compared, so a move that leaves the top face unchanged is
    // not a new position.
    boolean result = !(getLastPolygon().equals(getCurrentPolygon()));

    return result;
  }

  public void startDrag(int x, int y) {
    currentPolygons = getSlicePolygons();

    super.startDrag(x, y);
  }

  protected MutableBounds getBounds() {
    MutableBounds bounds = super.getBounds();
    // Extends the inherited bounds by the series depth so the slice's side faces are covered.
    bounds.height += getPlotInfo().depth;

    return bounds;
  }

  protected Polygon getCurrentPolygon() {
    Polygon result = currentPolygons.getTopDevicePolygon(true);

    return result;
  }

  protected Polygon getLastPolygon() {
    Polygon result = lastPolygons.getTopDevicePolygon(true);

    return result;
  }

  protected int getRadius2() {
    // Distance between (x1, y1) and (x2, y2), truncated to int.
    int result = (int) PieGeometry.getRadius(x1, y1, x2, y2);
    return result;
  }

  protected void translatePolygons(int x, int y) {
    currentPolygons.translateFacetDevicePolygons(x, y);
  }

  private FacetPolygons getSlicePolygons() {
    return getPlotInfo().getSlice(getPointIndex());
  }

  private RenderContext toRenderContext(DrawingContext dc2) {
    return getPlot3D().prepareRenderContext(dc2);
  }

  /**
   * The cast assumes the handle belongs to a PieSeries and its plot to a BarPlot3D.
   */
  private PieSeries getPlotInfo() {
    return (PieSeries) getSeriesInfo();
  }

  private BarPlot3D getPlot3D() {
    return (BarPlot3D) getSeriesInfo().getPlotInfo();
  }

  private void resetDC2() {
    getPlot3D().clearRenderContext();
  }
}
