/*
 * Shared rendering helpers for 3D series in a Plot3D. They look up the plot's axes, and choose
 * which face of a solid is visible from the elevation and rotation quadrant. They also compute
 * each series' depth slot on the z axis and lay out labels there. updateViewDistance then gives
 * visible labels a depth just in front of their block and adds them to the plot's sorted draw
 * list.
 */
package chart3d;

import chart.Chart3DSettings;
import chart.ChartPainter;
import chart.PlotGroup;

import app.geometry.Polygon;

import geometry.Facet;
import geometry.Point3;
import geometry.RenderContext;
import geometry.Solid;

/**
 * <code>Series3DBase</code> is the abstract base class that provides the bulk of the rendering logic for
 * rendering series.
 */
abstract class Series3DBase extends Series3D {
  /**
   * Constructor
   * @param painter The <code>ChartPainter</code>
   */
  Series3DBase(ChartPainter painter) {
    super(painter);
  }

  /**
   * Getter for <code>plot3D</code> property.
   */
  Plot3D getPlot3D() {
    // The cast assumes the series belongs to a Plot3D.
    return (Plot3D) getPlotInfo();
  }

  Polygon getFacetPolygon(Solid block3D, int lowerBound, int upperBound) {
    Polygon result = null;

    // An elevation below lowerBound shows the bottom face and one above upperBound the top face.
    // Within the bounds, or when the chosen face is not viewable, the result is null.
    int elevation = getElevation();

    if (elevation < lowerBound) {
      Facet bottomSide = block3D.getBottomFacet();
      if (bottomSide.isViewable()) {
        result = block3D.getBottomDevicePolygon(true);
      }
    } else if (elevation > upperBound) {
      Facet topSide = block3D.getTopFacet();
      if (topSide.isViewable()) {
        result = block3D.getTopDevicePolygon(true);
      }
    }

    return result;
  }

  Facet getFacet(Solid block3D) {
    Facet side;

    // Rotation quadrants 2, 3 and 4 select the right, back and left faces; any other quadrant
    // selects the front. getDevicePolygon uses the same mapping.
    switch (getRotationQuadrant(false)) {
    case 2:
      side = block3D.getRightFacet();
      break;

    case 3:
      side = block3D.getBackFacet();
      break;

    case 4:
      side = block3D.getLeftFacet();
      break;

    default:
      side = block3D.getFrontFacet();
      break;
    }

    return side;
  }

  Polygon getDevicePolygon(Solid block3D) {
    Polygon sideDevicePolygon;

    switch (getRotationQuadrant(false)) {
    case 2:
      sideDevicePolygon = block3D.getRightDevicePolygon(true);
      break;

    case 3:
      sideDevicePolygon = block3D.getBackDevicePolygon(true);
      break;

    case 4:
      sideDevicePolygon = block3D.getLeftDevicePolygon(true);
      break;

    default:
      sideDevicePolygon = block3D.getFrontDevicePolygon(true);
      break;
    }

    return sideDevicePolygon;
  }

  AxisRenderer getXAxis() {
    return getPlot3D().getXAxisFor(m_series);
  }

  AxisRenderer getYAxis() {
    return getPlot3D().getYAxisForRD(m_series);
  }

  AxisRenderer getZAxis() {
    return getPlot3D().getZAxisFor(m_series);
  }

  void computeOffset(Point3 outTopCorner) {
    Chart3DSettings threed2 = getThreed2();
    PlotGroup p = getPlotGroup();
    Plot3D plot3D = getPlot3D();
    AxisRenderer a = getZAxis();

    // Stacked or clustered series share slot 0 and span the whole z axis; otherwise each series
    // gets its own division.
    boolean stack = (plot3D.clustered || p.doStack());

    int index = (stack ? 0 : getLayoutIndex());

    float length = (stack ? a.getLength() : a.getLengthOfDivision(index));
    float position = a.getPointOfDivision(index);

    float ratio = threed2.getZGapRatio();

    // The z gap percentage splits the slot into a block and equal margins. For example, length 30
    // with a 50% gap gives width 20 and margins of 5.
    float width = length / (1 + ratio / 100f);
    float imageWidth = (length - width) * .5f;
    float startCorner;

    // Not reversed, a position p gives x=p-5 and y=p-25 in that example; reversed, it gives x=p+25
    // and y=p+5. x and y hold the two z edges, not plane coordinates.
    if (a.m_bReversed) {
      position = position + imageWidth + width;
    } else {
      position = position - imageWidth;
    }

    startCorner = position;
    position -= width;

    outTopCorner.x = startCorner;
    outTopCorner.y = position;
  }

  boolean layoutPoint(RenderContext info, Point3 anchor, float ptX, float ptY, int i) {
    DataPoint3D pdl = getLabelInfo(i);

    if (pdl.isVisible()) {
      float value;

      // With perspective, the label takes whichever z edge has the smaller view distance, and ties
      // go to the second edge. Otherwise it always uses the first edge.
      if (usePerspective()) {
        float first = anchor.x;
        float second = anchor.y;

        float firstDistance = info.viewDistance(ptX, ptY, first);
        float secondDistance = info.viewDistance(ptX, ptY, second);
        value = (firstDistance >= secondDistance ? second : first);
      } else {
        value = anchor.x;
      }

      pdl.layoutCentered(info, ptX, ptY, value);

      // Returns true only when a visible label was laid out.
      return true;
    }

    return false;
  }

  void updateViewDistance(Solid block3D, boolean draw) {
    if (draw) {
      Plot3D plot3D = getPlot3D();
      // update distances
      float invertY = block3D.getViewDistance() - 1.0e-7f;

      for (int i = 0; i < getSize(); i++) {
        DataPoint3D pdl3D = getLabelInfo(i);

        if (pdl3D.isVisible()) {
          pdl3D.setViewDistance(invertY);
          plot3D.addSorted(pdl3D);
        }
      }
    }
  }
}
