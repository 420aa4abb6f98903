/*
 * Places and draws one data point label in a 3D bar plot. layoutCentered projects a model point to
 * device coordinates and centres the label there. A view distance is kept so the label can be
 * depth-sorted. The owning plot's showSecondary flag chooses which of the two draw passes paints
 * it.
 */
package chart3d;

import chart.ChartPainter;
import chart.DataPointInfo;
import chart.PointLabel;

import app.geometry.PolylineShape;

import geometry.Drawable3D;
import geometry.Point3;
import geometry.RenderContext;

/**
 * A <code>DataPoint3D</code> is the 3D implementation of <code>PointLabel</code>.
 */
public class DataPoint3D extends PointLabel implements Drawable3D {
  private float viewDistance;

  public DataPoint3D(ChartPainter painter, DataPointInfo dataPointInfo) {
    super(painter, dataPointInfo);
  }

  @Override
  public PolylineShape createPolyline() {
    return new DataPointLine3D(this);
  }

  /**
   * Getter for <code>viewDistance</code> property.
   */
  public float getViewDistance() {
    return viewDistance;
  }

  public void calculateViewDistance(RenderContext info, float x, float y, float z) {
    // The render context computes the distance from model coordinates.
    viewDistance = info.viewDistance(x, y, z);
  }

  public void layoutCentered(RenderContext info, float dx, float dy, float dz) {
    Point3 point = info.toDevice(dx, dy, dz);
    // Device coordinates are truncated to int before centring.
    super.layoutCentered(info.getDC2(), (int) point.x, (int) point.y);
  }

  public void drawPrimary(RenderContext info) {
    // The primary and secondary tests are opposite, so each label is painted in exactly one pass.
    if (!draw()) {
      super.draw(info.getDC2());
    }
  }

  public void drawSecondary(RenderContext info) {
    if (draw()) {
      super.draw(info.getDC2());
    }
  }

  void setViewDistance(float d) {
    viewDistance = d;
  }

  boolean draw() {
    return getPlot3D().showSecondary;
  }

  DataPointLine3D getPolyline() {
    return (DataPointLine3D) m_polyline;
  }

  BarPlot3D getPlot3D() {
    // The cast assumes the series belongs to a BarPlot3D.
    return (BarPlot3D) getSeriesInfo().getPlotInfo();
  }
}
