/*
 * Draws the leader line of a 3D data point label. drawPrimary strokes the inherited point arrays
 * with the plot's data label line pen, and drawSecondary paints nothing. Copying is refused.
 */
package chart3d;

import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;

import app.geometry.DrawingContext;
import app.geometry.PolylineShape;

import geometry.Drawable3D;
import geometry.RenderContext;

/**
 * A <code>DataPointLine3D</code> is a 3D implementation of the label lines drawn for data point labels in 3D
 * bar plots.
 */
public class DataPointLine3D extends PolylineShape implements Drawable3D {
  private DataPoint3D dataPoint;

  DataPointLine3D(DataPoint3D dataPoint) {
    this.dataPoint = dataPoint;
  }

  /**
   * Copy support throws UnsupportedOperationException, so these lines come only from
   * DataPoint3D.createPolyline.
   */
  public final Copyable newInstance(CopyContext info) {
    throw new UnsupportedOperationException();
  }

  public final void copy(CopySource inSrc, CopyContext info) {
    throw new UnsupportedOperationException();
  }

  public void drawPrimary(RenderContext rc) {
    DrawingContext dc2 = rc.getDC2();

    // The pen is selected before the polyline is drawn, so the stroke uses the plot's label line
    // settings.
    dataPoint.getSeriesInfo().getPlotInfo().m_dataLabelLinesInfo.selectPen(dc2);

    dc2.polyLine(xpoints, ypoints, npoints);
  }

  public void drawSecondary(RenderContext rc) {
  }

  public float getViewDistance() {
    // This is the lowest finite float, so the line compares below every real view distance.
    return -3.402823E38F;
  }
}
