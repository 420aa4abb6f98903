/*
 * Base for 3D chart axes, turning the 2D axis queries inherited from AxisInfo into points
 * projected from the plot box. Most queries start from a world point (a copy of the axis start
 * point, or a wall facet vertex), slide it along the axis through the subclass's
 * adjustParallelPosition, and project it with the owner's convertToDevice. layoutSegment places
 * the axis segment on a box edge chosen by the owner's rotation quadrant, projects it, then calls
 * the subclass hook afterWorldPosition. Scratch objects from the owner and painter are shared:
 * global point and rectangles are taken and released around each use.
 */
package chart3d;

import chart.PieGeometry;
import chart.AxisInfo;
import chart.AxisTitle2;
import geometry.Facet;
import geometry.Point3;
import geometry.RenderContext;
import geometry.Segment;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;
import app.geometry.Line;
import app.geometry.MutableBounds;
import app.math.Numbers;

public abstract class AxisRenderer extends AxisInfo {

  Plot3D owner;

  AxisRenderer(Plot3D owner1) {
    super(owner1.m_painter);
    owner = owner1;
  }

  public Line createSegment() {
    return new Segment();
  }

  public AxisTitle2 createTitleInfo() {
    return new AxisLabels3D(this);
  }

  public void getAxisLineCoordinates(IntPoint p1, IntPoint p2, double val, boolean bottom) {
    float position = getPointOfValueForAxisLine(val);
    computeGridLine(p1, p2, position, bottom);
  }

  public void getGridCoordinates(IntPoint p1, IntPoint p2, int module, boolean bottom, boolean fromStart) {
    float position = getPointOfValueForTick(module, fromStart);
    computeGridLine(p1, p2, position, bottom);
  }

  private void computeGridLine(IntPoint p1, IntPoint p2, float position, boolean bottom) {
    Point3 p = owner.getGlobalOrigin();
    // Bottom grid lines run along the top facet of the axis wall; others along the front facet of
    // the side wall.
    Facet f = bottom ? getWall().getTopFacet() : getSideWall().getFrontFacet();
    p.set(f.getFirstVertex());
    placeAndProject(p, p1, position);
    // The same scratch point is reused for the second end, which is safe only because p1 was
    // already projected.
    p.set(getGridVertex2(f, bottom));
    placeAndProject(p, p2, position);
  }

  public void getLabelCoordinates(IntPoint p, int col, int row) {
    float position = getPointOfValueForLabel(col, row);
    Point3 p_ = copyStartPoint();
    // For label position type 1 the point is moved onto the plot box's minimum corner across the
    // axis.
    if (getLabelPositionType() == 1) {
      alignToMinCorner(p_);
    }

    placeAndProject(p_, p, position);
  }

  public int getLabelOffset(DrawingContext ctx) {
    return getTickOffset(ctx) + getFontOffset(ctx);
  }

  public void getLabelPositionOuter(IntPoint p) {
    IntPoint p2 = m_painter.getGlobalPoint();
    Point3 p_ = copyStartPoint();
    alignToMinCorner(p_);
    projectToDevice(p_, p2);
    // Only the coordinate across the axis is written; the other coordinate of p is left as the
    // caller set it.
    if (m_bVertical) {
      p.x = p2.x;
    } else {
      p.y = p2.y;
    }

    // The painter's global point must be released after every use of getGlobalPoint.
    m_painter.releaseGlobalPoint();
  }

  public void getTickCoordinates(IntPoint p1, IntPoint p2, int row, int col, short od, boolean isXAxis) {
    Point3 p = copyStartPoint();
    float x = getPointOfValueForTick(row, isXAxis);
    placeAndProject(p, p1, x);
    // Only the first tick end comes from the 3D placement; the second is derived by the inherited
    // Cartesian routine.
    getTickCoordinatesCartesian(p1, p2, row, col, od);
  }

  public int getTickLength(DrawingContext ctx, boolean fromStart) {
    // Ticks have a fixed length of 50 twips on both sides.
    return ctx.twips2DeviceX(50);
  }

  public void getTitleCoordinates(DrawingContext ctx, IntPoint p) {
    ImageObserver insets = m_painter.getGlobalRect();
    MutableBounds bounds = m_painter.getGlobalRectangle();
    super.getInsets(ctx, insets);
    owner.computeBounds(bounds);
    int labelOffset = m_titleInfo.getOffsetFromLabels(ctx);
    if (m_bVerticalForTickLabels) {
      // Vertical titles sit beside the plot bounds: with bounds.x 100, label offset 20 and left
      // inset 5, a non-switched title gets x 75.
      p.x = m_bLabelsSwitched ? bounds.right() + labelOffset + insets.right : bounds.x - labelOffset - insets.left;
      p.y = (m_segment.y1 + m_segment.y2) / 2;
    } else {
      p.x = (m_segment.x1 + m_segment.x2) / 2;
      p.y = m_bLabelsSwitched ? bounds.y - labelOffset - insets.top : bounds.bottom() + labelOffset + insets.bottom;
    }

    m_painter.releaseGlobalRect();
    m_painter.releaseGlobalRectangle();
  }

  public int getLength2D() {
    // The projected length can come out negative for axes drawn right to left or bottom up, so its
    // magnitude is used.
    return Math.abs(super.getLength2D());
  }

  public int getNumSegmentsPerGridLine() {
    return 2;
  }

  public boolean isCrossBetweenForInit() {
    return m_scale.doCrossBetween();
  }

  public boolean isLabelsSwitchedForInit() {
    return owner.isAxisVisible(this);
  }

  public boolean isReverseOrderForInit() {
    return m_scale.isReverseOrder();
  }

  public boolean isTickSwitchedForInit() {
    return owner.needsTitleSpace(this);
  }

  public boolean isVerticalForInit() {
    return m_axis.isVertical();
  }

  public boolean isVisibleForInit() {
    return m_axis.isVisible();
  }

  abstract void adjustParallelPosition(Point3 point, float position);

  abstract void afterWorldPosition(boolean superInit);

  abstract void checkIntersection(RenderContext ctx);

  abstract Point3 getGridVertex2(Facet facet, boolean bottom);

  abstract float getLengthOfDivision(double value);

  abstract float getMin();

  abstract float getMax();

  abstract float getPointOfDivision(double value);

  abstract float getPointOfIntersection();

  abstract float getPointOfValue(double value, boolean clip);

  abstract float getPointOfValueForLabel(int col, int row);

  abstract float getPointOfValueForTick(int index, boolean fromStart);

  abstract float getPointOfValueForAxisLine(double value);

  // Tick labels are treated as vertical when the projected axis is steeper than about 33 degrees.
  boolean updateVerticalForTickLabels() {
    // The angle is rounded to whole degrees: 90 gives vertical labels, while 10 or 150 do not.
    int angle = (int)Math.abs(PieGeometry.getAngle(m_segment.x2, m_segment.y2, m_segment.x1, m_segment.y1) + 0.5);
    m_bVerticalForTickLabels = angle > 33 && angle < 147;
    return m_bVerticalForTickLabels;
  }

  int getLayoutIndex() {
    return owner.getElevation2();
  }

  int getFontOffset(DrawingContext ctx) {
    int height = getFontHeight();
    // Font height is scaled then converted as twips: a height of 200 gives 40 twips for vertical
    // labels and 60 otherwise.
    return ctx.twips2DeviceY(m_bVerticalForTickLabels ? height * 20 / 100 : height * 30 / 100);
  }

  int getTickOffset(DrawingContext ctx) {
    // Labels clear the longer of the two tick sides; hidden sides count as zero.
    return Numbers.max(isTicksVisible(true) ? getTickLength(ctx, true) : 0, isTicksVisible(false) ? getTickLength(ctx, false) : 0);
  }

  float getLength() {
    // Taking the magnitude keeps the length positive for reversed axes.
    return Math.abs(getMax() - getMin());
  }

  Point3 getStartPoint() {
    return getSegment().getPoint1();
  }

  Point3 getEndPoint() {
    return getSegment().getPoint2();
  }

  SelectableSurface getWall() {
    return owner.getWallFor(this);
  }

  short getPositionState(boolean forLabels) {
    return owner.getRotationQuadrant2(forLabels);
  }

  SelectableSurface getSideWall() {
    return owner.getSideWallFor(this);
  }

  Segment getSegment() {
    return (Segment)m_segment;
  }

  boolean isBackFaceVisible() {
    return owner.isUsePerspective2();
  }

  /**
   * The axis runs across the full box extent in its own direction and is pinned to one box edge in
   * the other two, chosen by the label rotation quadrant.
   */
  void layoutSegment(RenderContext ctx, boolean superInit) {
    Point3 min = owner.getMin();
    Point3 max = owner.getMaxPoint();
    short state = getPositionState(true);
    float x1;
    float x2;
    float y1;
    float y2;
    float z1;
    float z2;
    if (owner.isZAxis(this)) {
      if (owner.m_bVertical) {
        // For a vertical owner the Z axis sits on the maximum x side in quadrants 1 to 4 and on
        // the minimum x side otherwise.
        x2 = state <= 4 ? max.x : min.x;
        x1 = x2;
        y2 = min.y;
        y1 = y2;
      } else {
        x2 = min.x;
        x1 = x2;
        y2 = min.y;
        y1 = y2;
      }

      z1 = min.z;
      z2 = max.z;
    } else if (m_bVertical) {
      y1 = min.y;
      y2 = max.y;
      // Quadrant pairs share a corner: 1 and 6 use max z and min x, 2 and 5 min z and max x, 3 and
      // 8 max z and max x, anything else min z and min x.
      switch (state) {
        case 1:
        case 6:
          z1 = max.z;
          z2 = z1;
          x2 = min.x;
          x1 = x2;
          break;
        case 2:
        case 5:
          z1 = min.z;
          z2 = z1;
          x2 = max.x;
          x1 = x2;
          break;
        case 3:
        case 8:
          z1 = max.z;
          z2 = z1;
          x2 = max.x;
          x1 = x2;
          break;
        case 4:
        case 7:
        default:
          z1 = min.z;
          z2 = z1;
          x2 = min.x;
          x1 = x2;
      }
    } else {
      x1 = min.x;
      x2 = max.x;
      y2 = min.y;
      y1 = y2;
      // Horizontal axes sit at the minimum y, on the near z face for quadrants 3 to 6 and the far
      // face otherwise.
      z1 = state >= 3 && state <= 6 ? min.z : max.z;
      z2 = z1;
    }

    Segment s = getSegment();
    s.set(x1, y1, z1, x2, y2, z2);
    s.toDevice(ctx);
    // The segment is projected before the hook runs, because subclasses read its device angle.
    afterWorldPosition(superInit);
  }

  private void alignToMinCorner(Point3 p) {
    Point3 min = owner.getMin();
    if (m_bVertical) {
      p.x = min.x;
    } else {
      p.y = min.y;
    }

  }

  private void placeAndProject(Point3 p, IntPoint p2, float position) {
    // The point is moved along the axis first and projected second; projecting before would place
    // it at its start position.
    adjustParallelPosition(p, position);
    projectToDevice(p, p2);
  }

  private Point3 copyStartPoint() {
    return owner.toGlobalPoint(getStartPoint());
  }

  private void projectToDevice(Point3 z, IntPoint p2) {
    owner.convertToDevice(z, p2);
  }
}
