/*
 * Value axis for the 3D plot accepting axis types 0 and 2, measured along y when vertical and x
 * otherwise. After layout it may switch labels and ticks to the other side or hide itself, and
 * checkIntersection moves its segment to where the Y axis reports the crossing.
 */
package chart3d;

import geometry.Facet;
import geometry.Point3;
import geometry.RenderContext;
import geometry.Segment;

class LinearAxis extends ValueAxis3D {

  LinearAxis(Plot3D owner) {
    super(owner);
  }

  public boolean checkType(short type) {
    return type == 0 || type == 2;
  }

  public boolean isVerticalForTickLabelsForInit() {
    return m_axis.isVertical();
  }

  void adjustParallelPosition(Point3 point3, float y) {
    if (m_bVertical) {
      point3.y = y;
    } else {
      point3.x = y;
    }
  }

  void afterWorldPosition(boolean superInit) {
    if (superInit) {
      if (isBackFaceVisible()) {
        if (updateVerticalForTickLabels()) {
          short positionState = getPositionState(true);
          // When labels read as vertical, quadrants 3, 4, 7 and 8 switch both labels and ticks to
          // the opposite side together.
          m_bLabelsSwitched = positionState == 3 || positionState == 4 || positionState == 7 || positionState == 8;
          m_bTickSwitched = m_bLabelsSwitched;
        }

        // In the back-face mode the axis is hidden whenever the owner has no visible floor.
        if (!owner.hasVisibleFloor()) {
          m_bVisible = false;
        }
      } else if (getLayoutIndex() < 0) {
        m_bVisible = false;
      }

    }
  }

  void checkIntersection(RenderContext ctx) {
    float y = owner.getYAxisFor().getPointOfIntersection();
    Segment s = getSegment();
    Point3 p1 = s.getPoint1();
    Point3 p2 = s.getPoint2();
    if (m_bVertical) {
      // Both ends move to the crossing coordinate, so the segment stays parallel to its own
      // direction before being reprojected.
      p1.x = p2.x = y;
    } else {
      p1.y = p2.y = y;
    }
    s.toDevice(ctx);
  }

  Point3 getGridVertex2(Facet f, boolean xAxis) {
    return !xAxis && m_bVertical ? f.getVertex(1) : f.getVertex(3);
  }

  float getMax() {
    Point3 p = getEndPoint();
    return m_bVertical ? p.y : p.x;
  }

  float getMin() {
    Point3 p = getStartPoint();
    return m_bVertical ? p.y : p.x;
  }

  float getPointOfDivision(double val) {
    float f = scaleDivision(val);
    // Reversed axes measure divisions from the maximum: with min 10, max 110 and a division of 25,
    // the point is 85 instead of 35.
    return m_bReversed ? getMax() - f : getMin() + f;
  }
}
