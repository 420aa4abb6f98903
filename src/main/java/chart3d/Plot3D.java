/*
 * Lays out and draws the axes, floor and walls of a 3D plot. init reads the 3D settings, prepares
 * the transform and the three axis renderers, and must run first because xAxis is created only
 * there. layoutElements then sizes the world box (doClustered) and repeatedly fits it to the view
 * while measuring axis insets (do3Dimensional and doAutoScaling). It also positions the floor and
 * walls and rebuilds the perspective transform. drawElements paints the surfaces, grids, axis
 * lines, axes and labels in a fixed back-to-front order.
 */
package chart3d;

import app.codec.NestedArray;

import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.MutableBounds;

import chart.Axis;
import chart.Chart3DSettings;
import chart.ChartPainter;
import chart.Plot;
import chart.PlotGroup;
import chart.Series;
import chart.SelectionEvent;
import chart.SeriesRenderer;

import geometry.BoundingBox;
import geometry.Facet;
import geometry.Point3;
import geometry.RenderContext;
import geometry.Transform;

/**
 * <code>Plot3D</code> lays out and draws the axes, floor and walls of a 3D plot.
 */
public class Plot3D extends BarPlot3D {
  private AxisRenderer xAxis;

  private AxisRenderer yAxis;

  private AxisRenderer zAxis;

  private SelectableSurface floorItem;

  private SelectableSurface wall1;

  private SelectableSurface wall2;

  /**
   * Holds the target world rectangle; doAutoScaling compares it with the previous value to decide
   * whether to lay out again.
   */
  private MutableBounds worldBounds;

  boolean clustered;

  private PolygonOutline modelStack;

  /**
   * Constructor
   * @param painter The <code>ChartPainter</code>
   */
  public Plot3D(ChartPainter painter) {
    super(painter);

    // The y and z renderers are built once with fixed scale types, while xAxis is built in init
    // from the plot's x axis.
    yAxis = createAxis((short) 1);
    zAxis = createAxis((short) 3);

    floorItem = new SelectableSurface(painter, (short) 20);
    wall1 = new SelectableSurface(painter, (short) 21);
    wall2 = new SelectableSurface(painter, (short) 21);

    worldBounds = new MutableBounds();
  }

  public void add2PlotPaintRect(MutableBounds extent) {
    super.add2PlotPaintRect(extent);

    xAxis.add2PlotPaintRect(extent);
    yAxis.add2PlotPaintRect(extent);
    zAxis.add2PlotPaintRect(extent);
  }

  @Override
  public boolean checkType(short chartType) {
    // Accepts chart types 0 to 4 and 13, and only when the plot is three-dimensional.
    if (!do3Dimensional()) {
      return false;
    }

    switch (chartType) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 13:
      return true;

    default:
      return false;
    }
  }

  @Override
  public SeriesRenderer createSeriesInfo(short chartType) {
    SeriesRenderer result = null;

    // Types 0 and 4 share the bar series. Any unlisted type, including 13, returns null.
    switch (chartType) {
    case 0:
    case 4:
      result = new BarSeries3D(m_painter);
      break;

    case 1:
      result = new DoughnutSeries(m_painter);
      break;

    case 2:
      result = new AreaRenderer(m_painter);
      break;

    case 3:
      result = new RangeSeries3D(m_painter);
      break;
    }

    return result;
  }

  public void init() {
    super.init();

    Chart3DSettings threed2 = getThreed3();
    clustered = threed2.doClustered();
    Transform transform = getTransform();
    transform.init(threed2.getRotation(), threed2.getElevation(), threed2.doUsePerspective(), m_bVertical,
        true);

    // Types 2 and 3 draw labels in the secondary pass when the group stacks, and ensure a model
    // stack exists. Type 1 uses a different light and also keeps a stack. All other types drop the
    // stack.
    switch (getChartType()) {
    case 2:
    case 3:
      showSecondary = getPrimaryPlotGroup().doStack();
      getSolidFacets().setLightSource(0, 0, 0, 1, 1);
      clearModelStack();
      break;

    case 1:
      showSecondary = false;
      getSolidFacets().setLightSource(0, 0, 1, (float) .35, 1);
      clearModelStack();
      break;

    default:
      showSecondary = false;
      getSolidFacets().setLightSource(0, 0, 0, 1, 1);
      resetModelStack();
    }

    Plot plot = getPlot();
    Axis xAxis0 = plot.getXAxis(0);
    // The x renderer is replaced only when it is missing or does not accept the current scale
    // type.
    if (xAxis == null || !xAxis.checkType(xAxis0.getScaleType())) {
      xAxis = createAxis(xAxis0.getScaleType());
    }

    // All axes are pre-initialised and the surfaces bound to their items before any axis init
    // runs.
    xAxis.preInit(xAxis0);
    yAxis.preInit(plot.getYAxis(0));
    zAxis.preInit(plot.getZAxis(0));

    floorItem.setItem(plot.getFloor());
    wall1.setItem(plot.getWalls());
    wall2.setItem(plot.getWalls());

    xAxis.init();
    yAxis.init();
    zAxis.init();
  }

  public boolean isPaintable() {
    // Only paint the walls and floor, etc. when there is
    // something to paint.

    if (isBoundsEmpty()) {
      return false;
    }

    return true;
  }

  /**
   * Each later layer is painted over earlier ones: wall fills, grids, filled then outlined axis
   * lines, wall outlines, the selection pass, then axes and labels.
   */
  void drawElements(RenderContext info, SelectionEvent selectionInfo) {
    drawFloor(info, selectionInfo, true);
    drawGrids(info, selectionInfo);

    drawAxisLines(info, selectionInfo, true);
    drawAxisLines(info, selectionInfo, false);

    drawFloor(info, selectionInfo, false);
    drawSelectionPass(info, selectionInfo);

    drawAxes(info, selectionInfo);
    drawLabels(info, selectionInfo);
  }

  PolygonOutline getModelStack() {
    return modelStack;
  }

  AxisRenderer getXAxisFor(Series seriesInfo) {
    return xAxis;
  }

  AxisRenderer getYAxisFor() {
    return yAxis;
  }

  AxisRenderer getYAxisForRD(Series seriesInfo) {
    return yAxis;
  }

  AxisRenderer getZAxisFor(Series seriesInfo) {
    return zAxis;
  }

  /**
   * The y axis maps to wall1 and any other axis to the floor; getSideWallFor maps z to wall1 and
   * the rest to wall2.
   */
  SelectableSurface getWallFor(AxisRenderer axisInfo) {
    SelectableSurface result;

    if (isYAxis(axisInfo)) {
      result = wall1;
    } else {
      result = floorItem;
    }

    return result;
  }

  SelectableSurface getSideWallFor(AxisRenderer axisInfo) {
    SelectableSurface result;

    if (isZAxis(axisInfo)) {
      result = wall1;
    } else {
      result = wall2;
    }

    return result;
  }

  boolean hasVisibleFloor() {
    // Vertical plots test the floor's top facet and horizontal plots its right facet.
    Facet side = (m_bVertical ? floorItem.getTopFacet() : floorItem.getRightFacet());
    return side.isViewable();
  }

  boolean isAxisVisible(AxisRenderer axisInfo) {
    return needsTitleSpace(axisInfo);
  }

  boolean needsTitleSpace(AxisRenderer axisInfo) {
    boolean result;

    if (isXAxis(axisInfo)) {
      result = false;
    } else if (isYAxis(axisInfo)) {
      // Only a vertical y axis in rotation quadrants 2, 4, 6 or 8 needs title space; x and z never
      // do.
      result = (axisInfo.m_bVertical ? getRotationQuadrant2(true) == 2 || getRotationQuadrant2(true) == 4
          || getRotationQuadrant2(true) == 6 || getRotationQuadrant2(true) == 8 : false);
    } else {
      result = false;
    }

    return result;
  }

  boolean isXAxis(AxisRenderer axisInfo) {
    return (axisInfo == xAxis);
  }

  boolean isYAxis(AxisRenderer axisInfo) {
    return (axisInfo == yAxis);
  }

  boolean isZAxis(AxisRenderer axisInfo) {
    return (axisInfo == zAxis);
  }

  void layoutElements(RenderContext info) {
    // World extents must be set before do3Dimensional fits them to the view and before series and
    // axes are laid out on the result.
    doClustered(info);

    do3Dimensional(info);

    layoutSeries(info);

    DrawingContext dc2 = info.getDC2();

    xAxis.layout(dc2);
    yAxis.layout(dc2);
    zAxis.layout(dc2);

    // The x title goes in one array and the y and z titles in the other, so the painter checks the
    // x title against the other two.
    if (m_painter.isAdjustTextIntersect()) {
      NestedArray ar = m_painter.getGlobalArray();
      NestedArray ar2 = m_painter.getGlobalArray();

      if (xAxis.m_titleInfo.isVisible()) {
        ar.add(xAxis.m_titleInfo);
      }

      if (yAxis.m_titleInfo.isVisible()) {
        ar2.add(yAxis.m_titleInfo);
      }

      if (zAxis.m_titleInfo.isVisible()) {
        ar2.add(zAxis.m_titleInfo);
      }

      m_painter.checkAxisTitleIntersection(dc2, ar, ar2);

      // Returns both arrays borrowed above.
      m_painter.releaseGlobalArrays(2);
    }
  }

  void setPainterRange(RenderContext info) {
    super.setPainterRange(info);

    Point3 min = getMin();
    Point3 max = getMaxPoint();

    SelectableSurface x, y;
    // In vertical plots floorItem is the plane at min.y and wall1 the plane at a fixed x.
    // Horizontal plots swap the two.
    if (m_bVertical) {
      x = wall1;
      y = floorItem;
    } else {
      x = floorItem;
      y = wall1;
    }

    y.set(info, min.x, max.x, min.y, min.y, min.z, max.z);
    // Quadrants up to 4 put the x plane at min.x, the rest at max.x. Quadrants 3 to 6 put wall2 at
    // max.z; for example, quadrant 5 uses max.x and max.z.
    float value = (getRotationQuadrant2(true) <= 4 ? min.x : max.x);
    x.set(info, value, value, min.y, max.y, min.z, max.z);
    value = (getRotationQuadrant2(true) >= 3 && getRotationQuadrant2(true) <= 6 ? max.z : min.z);
    wall2.set(info, min.x, max.x, min.y, max.y, value, value);
  }

  void fitBoundsToView(RenderContext info, MutableBounds bounds) {
    super.fitBoundsToView(info, bounds);

    // Surfaces are projected only after the base class has fitted the bounds, so they use the
    // final transform.
    floorItem.toDevice(info);
    wall1.toDevice(info);
    wall2.toDevice(info);
  }

  /**
   * Discards the stack entirely; clearModelStack instead creates one only when absent and keeps
   * any existing one.
   */
  private void resetModelStack() {
    if (modelStack != null) {
      modelStack.clear();
      modelStack = null;
    }
  }

  private AxisRenderer createAxis(short scaleType) {
    AxisRenderer info = null;

    // Scale types 0 and 2 share LinearAxis; any other type returns null.
    switch (scaleType) {
    case 0:
    case 2:
      info = new LinearAxis(this);
      break;

    case 1:
      info = new PivotStyle(this);
      break;

    case 3:
      info = new ValueAxis3D(this);
      break;
    }

    return info;
  }

  // Paint functions

  private void drawAxes(RenderContext info, SelectionEvent selectionInfo) {
    DrawingContext dc2 = info.getDC2();

    xAxis.drawAxis(dc2, selectionInfo);
    yAxis.drawAxis(dc2, selectionInfo);
    zAxis.drawAxis(dc2, selectionInfo);
  }

  private void drawGrids(RenderContext info, SelectionEvent selectionInfo) {
    DrawingContext dc2 = info.getDC2();

    xAxis.drawGrid(dc2, selectionInfo);
    yAxis.drawGrid(dc2, selectionInfo);
    zAxis.drawGrid(dc2, selectionInfo);
  }

  private void drawLabels(RenderContext info, SelectionEvent selectionInfo) {
    DrawingContext dc2 = info.getDC2();

    xAxis.drawLabels(dc2, selectionInfo);
    yAxis.drawLabels(dc2, selectionInfo);
    zAxis.drawLabels(dc2, selectionInfo);
  }

  private void drawAxisLines(RenderContext info, SelectionEvent selectionInfo, boolean fill) {
    DrawingContext dc2 = info.getDC2();

    xAxis.drawAxisLines(dc2, selectionInfo, fill);
    yAxis.drawAxisLines(dc2, selectionInfo, fill);
    zAxis.drawAxisLines(dc2, selectionInfo, fill);
  }

  private void drawFloor(RenderContext info, SelectionEvent selectionInfo, boolean fill) {
    info.setLight(null);

    if (hasVisibleFloor()) {
      if (fill) {
        floorItem.drawFill(info, selectionInfo);
      } else {
        floorItem.drawPen(info);
      }
    }

    if (fill) {
      wall1.drawFill(info, selectionInfo);
      wall2.drawFill(info, selectionInfo);
    } else {
      wall1.drawPen(info);
      wall2.drawPen(info);
    }

    info.setLight(getSolidFacets());
  }

  // Layout methods

  private void applyTitleInsets(DrawingContext dc2, ImageObserver legend) {
    xAxis.m_titleInfo.getInsets(dc2, legend);
    yAxis.m_titleInfo.getInsets(dc2, legend);
    zAxis.m_titleInfo.getInsets(dc2, legend);
  }

  private void clearModelStack() {
    if (modelStack == null) {
      modelStack = new PolygonOutline();
    }
  }

  private void do3Dimensional(RenderContext info) {
    DrawingContext dc2 = info.getDC2();

    // A first pass with no insets sizes the box. The y and z insets are then measured into r and
    // the box refitted before the x scale is initialised.
    ImageObserver r = m_painter.getGlobalRect();
    doAutoScaling(info, null);

    yAxis.initScale(dc2);
    yAxis.getInsets(dc2, r);
    zAxis.initScale(dc2);
    zAxis.getInsets(dc2, r);

    doAutoScaling(info, r);

    xAxis.initScale(dc2);

    // In vertical plots x labels may need more side room than y and z. A separate rectangle
    // measures that excess. Only if left or right grows is the box refitted and the x scale
    // rebuilt.
    if (m_bVertical) {
      ImageObserver xInsets = m_painter.getGlobalRect();
      xAxis.getInsets(dc2, xInsets);
      int dl = Math.max(0, xInsets.left - r.left);
      int dr = Math.max(0, xInsets.right - r.right);

      // Releases xInsets; r itself is released after the final fits.
      m_painter.releaseGlobalRect();

      if (dl > 0 || dr > 0) {
        xAxis.getInsets(dc2, r);
        doAutoScaling(info, r);
        xAxis.initScale(dc2);
      }
    }

    xAxis.getInsets(dc2, r);
    doAutoScaling(info, r);

    // Titles are pre-laid out only when this last fit changed the world bounds.
    if (doAutoScaling(info, r)) {
      preLayoutTitles(dc2);
    }

    m_painter.releaseGlobalRect();

    // set up axes
    xAxis.checkIntersection(info);
    yAxis.checkIntersection(info);
    zAxis.checkIntersection(info);
  }

  private boolean doAutoScaling(RenderContext info, ImageObserver r) {
    // The previous world rectangle is kept in a borrowed rectangle so the new inset bounds can be
    // compared with it.
    MutableBounds oldValue = m_painter.getGlobalRectangle(worldBounds);
    worldBounds.setBounds(this);

    boolean initialLayout = (r == null);

    // A null r marks the initial layout, which uses the plot bounds without title or axis insets.
    if (!initialLayout) {
      // Apply title insets once, outside of the loop.
      ImageObserver titleInsets = m_painter.getGlobalRect();
      applyTitleInsets(info.getDC2(), titleInsets);
      worldBounds.inset(titleInsets);
      m_painter.releaseGlobalRect();
      worldBounds.inset(r);
    }

    // Refitting and axis segment layout are skipped when the inset bounds equal the previous ones.
    boolean rerendered = (initialLayout || !oldValue.equals(worldBounds));

    if (rerendered) {
      fitBoundsToView(info, worldBounds);

      if (getThreed3().doWorldFillPlot()) {
        // World fill makes up to three passes. Each pass scales the box's x and y half-extents by
        // the target size over the computed size. For example, a target width of 400 against a
        // computed 320 scales max.x 1.0 to 1.25. oldValue is reused here as scratch for the
        // computed bounds.
        for (int i = 0; i < 3; i++) {
          if (isBoundsEmpty()) {
            break;
          }

          computeBounds(oldValue);

          float scaleX = (float) worldBounds.width / oldValue.width;
          float scaleY = (float) worldBounds.height / oldValue.height;
          Point3 max = getMaxPoint();

          doWorldFillPlot(info, max.x * scaleX, max.y * scaleY, max.z);
          fitBoundsToView(info, worldBounds);
        }
      }

      // Lay out for particular scale types
      xAxis.layoutSegment(info, initialLayout);
      yAxis.layoutSegment(info, initialLayout);
      zAxis.layoutSegment(info, initialLayout);
    }

    m_painter.releaseGlobalRectangle();

    // Callers use true as a signal that layout changed.
    return rerendered;
  }

  private void doClustered(RenderContext info) {
    Chart3DSettings threeD2 = getThreed3();
    PlotGroup p = getPrimaryPlotGroup();

    // Clustered plots are laid out like stacked ones, with a single depth slot.
    boolean stack = clustered || p.doStack();
    int seriesCount = getSize();

    int divisions, i, j;

    // i becomes the y extent and j the number of depth slots. For example, a category axis with
    // cross-between, 5 divisions and 3 unstacked series gives i=(5+3)/2=4 and j=3. Stacking sets j
    // to 1, and without cross-between it also sets i to max(divisions-1, 1).
    if (getChart().isXValueScale()) {
      divisions = i = getChart().getMaxDataPointCount();
      j = seriesCount;

      if (stack) {
        j = 1;
      } else {
        i = (divisions + j) / 2;
      }
    } else {
      divisions = i = xAxis.m_scale.getMajorDivisionsForLayout();
      j = seriesCount;

      if (xAxis.m_bCrossBetween) {
        if (stack) {
          j = 1;
        } else {
          i = (divisions + j) / 2;
        }
      } else {
        if (stack) {
          j = 1;
          i = Math.max(divisions - 1, 1);
        } else {
          i = Math.max((divisions + j - 1) / 2, 1);
        }
      }
    }

    if (getChartType() == 13) {
      j--;
    }

    // Extents are half-sizes normalised by the larger of divisions and slots. The example above
    // gives count 5, x=0.5, y=0.4 and z=0.3.
    int count = Math.max(divisions, j);

    float x = divisions * .5F / count;
    float y = i * .5F / count;
    float z = j * .5F / count;

    if (!threeD2.doWorldFillPlot()) {
      // Reduce the widths of the bars by both the initial ratio and to account
      // for the zGapRatio.

      if (clustered) {
        float ratio = p.getXGapRatio() / 100f;

        // Clustered depth is scaled by the slots plus the z gap over the series count plus the x
        // gap, both gaps in percent.
        z *= (j + threeD2.getZGapRatio() / 100f) / (seriesCount + ratio);
      }

      if (threeD2.doAutoScaling()) {
        // With auto scaling, y follows the plot's aspect ratio, height over width when vertical;
        // otherwise the height ratio percentage applies.
        y *= (m_bVertical ? ((float) height) / width : ((float) width) / height);
      } else {
        y *= threeD2.getHeightRatio() / 100f;
      }

      z *= threeD2.getDepthRatio() / 100f;
    }

    // Horizontal plots swap the x and y extents.

    if (!m_bVertical) {
      float temp = x;
      x = y;
      y = temp;
    }

    doWorldFillPlot(info, x, y, z);
  }

  private void preLayoutTitles(DrawingContext dc2) {
    xAxis.m_titleInfo.preLayout(dc2);
    yAxis.m_titleInfo.preLayout(dc2);
    zAxis.m_titleInfo.preLayout(dc2);
  }

  // Rebuilds the view transform from the rotation, elevation and distance settings.
  private void doUsePerspective() {
    // Rebuilds the view transform from the stored rotation, the distance setting and the current
    // box.
    Chart3DSettings threeD2 = getThreed3();
    Transform transform = getTransform();

    transform.clearModelStack();
    transform.calcRotationMatrix();

    Point3 tl = getMin();
    Point3 br = getMaxPoint();

    // compute distance from camera to the origin
    float size = br.x + br.z;
    // The distance setting is clamped to at least 1. For example, br.x=0.5, br.z=0.3 and distance
    // 50 give focus 2 and a camera distance of -1.6.
    float focus = 100f / Math.max(threeD2.getDistance(), 1);
    float distance = -(size * focus);

    transform.calcDistanceMatrix(0, 0, distance);
    transform.frustum(tl, br, focus);

    // The distance matrix is pushed before the rotation matrix.
    transform.pushDistanceMatrix();
    transform.pushRotationMatrix();
  }

  private void doWorldFillPlot(RenderContext info, float x, float y, float z) {
    // Sets a box centred on the origin, then repositions the walls and rebuilds the transform for
    // it.
    BoundingBox ia = getAxisRangeHolder();
    ia.setMin(-x, -y, -z);
    ia.setMax(x, y, z);
    setPainterRange(info);
    doUsePerspective();
  }
}
