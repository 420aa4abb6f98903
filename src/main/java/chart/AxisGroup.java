/*
 * Lays out and paints the axes of one value-axis area of a chart: a crossing axis built from the
 * plot's first X axis, a value axis, and an optional second value axis over the same area. preInit
 * must run first, because it creates or swaps the crossing axis and initialises every axis.
 * computeLayout then shrinks the shared bounds by the axes' insets, and applyLayout fixes the
 * extent along the stacking direction and moves each axis line to where the other axis crosses it.
 * The drawing methods visit the axes in a fixed order and skip the second value axis when it is
 * absent. The predicates decide, from the scales of the crossing axis, which side labels and axis
 * lines go on.
 */
package chart;

import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.IntPoint;
import app.geometry.Line;
import app.geometry.MutableBounds;

class AxisGroup extends TickLabelBase {
   /**
    * Source of the plot info, plot area, document and global rectangles that this group reads.
    */
   ChartPainter plot;
   /**
    * Null until preInit runs; it is a category or a value layout, depending on the first X axis.
    */
   AxisLayoutBase primaryAxis;
   AxisLayoutBase secondaryAxis;
   /**
    * Null while the second value axis is disabled, and hasTertiary tests exactly this.
    */
   AxisLayoutBase tertiaryAxis;
   /**
    * Stock label group bound to the value axis created in the constructor.
    */
   private StockChartGroup primaryLabels;
   private StockChartGroup tertiaryLabels;
   /**
    * Area inside the axes, rebuilt by layoutAll and narrowed by applyLayout; the axis segments are
    * placed on its edges.
    */
   MutableBounds bounds;
   /** The outer edge the labels go to when they sit low or high rather than next to the axis. */
   MutableBounds labelBounds;
   /** The value axis the second value axis of the area lies over. */
   AxisLayoutBase firstAxis;

   AxisGroup(ChartPainter plot) {
      this.plot = plot;
      this.secondaryAxis = this.createAxis(true);
      this.primaryLabels = this.createStockGroup(this.secondaryAxis);
      this.bounds = new MutableBounds();
      // Shares the same object as bounds, so any change to bounds also shows through labelBounds.
      this.labelBounds = this.bounds;
      this.firstAxis = this.secondaryAxis;
   }

   void addToPlotRect(MutableBounds rect) {
      this.primaryAxis.add2PlotPaintRect(rect);
      this.secondaryAxis.add2PlotPaintRect(rect);
      if (this.hasTertiary()) {
         this.tertiaryAxis.add2PlotPaintRect(rect);
      }

   }

   /**
    * When hasPrimaryAxis is set, only the crossing axis's title is added; otherwise the titles of
    * the value axes are added, and each title is added only if visible.
    */
   void collectTitles(NestedArray list, boolean hasPrimaryAxis) {
      if (hasPrimaryAxis) {
         if (this.primaryAxis.m_titleInfo.isVisible()) {
            list.add(this.primaryAxis.m_titleInfo);
         }
      } else {
         if (this.secondaryAxis.m_titleInfo.isVisible()) {
            list.add(this.secondaryAxis.m_titleInfo);
         }

         if (this.hasTertiary() && this.tertiaryAxis.m_titleInfo.isVisible()) {
            list.add(this.tertiaryAxis.m_titleInfo);
         }
      }

   }

   /**
    * Order matters for overdraw: the value axis is drawn first, then the crossing axis, then the
    * second value axis.
    */
   void drawAxes(DrawingContext dc, SelectionEvent selectionInfo) {
      this.secondaryAxis.drawAxis(dc, selectionInfo);
      this.primaryAxis.drawAxis(dc, selectionInfo);
      if (this.hasTertiary()) {
         this.tertiaryAxis.drawAxis(dc, selectionInfo);
      }

   }

   /**
    * The back pass draws the gridlines and the axis lines that go behind the series; the front
    * pass draws the axes with their ticks and the other axis lines.
    */
   void drawAxes(DrawingContext dc, SelectionEvent selectionInfo, boolean back) {
      if (back) {
         this.drawGrid(dc, selectionInfo);
         this.drawAxisLines(dc, selectionInfo, true);
      } else {
         this.drawAxes(dc, selectionInfo);
         this.drawAxisLines(dc, selectionInfo, false);
      }
   }

   /** Fills the area inside the axes with the plot's background. */
   void drawBackground(DrawingContext dc, SelectionEvent selectionInfo) {
      // A null context skips painting, as in the other drawing methods here.
      if (dc != null) {
         BackDrop backDrop = this.getChartModel().getBackDrop();
         dc.setNullPen();
         dc.setFill(backDrop.getFill().getBrush());
         ChartPainter.drawRect(dc, this.bounds, false);
      }
   }

   /** Frames the area inside the axes with the plot's border. */
   void drawPlotFrame(DrawingContext dc, SelectionEvent selectionInfo) {
      if (dc != null) {
         dc.setPen(this.getChartModel().getBackDrop().getLineStyle());
         dc.setNullFill();
         ChartPainter.drawRect(dc, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height, true);
      }
   }

   void drawLabels(DrawingContext dc, SelectionEvent selectionInfo) {
      this.secondaryAxis.drawLabels(dc, selectionInfo);
      this.primaryAxis.drawLabels(dc, selectionInfo);
      if (this.hasTertiary()) {
         this.tertiaryAxis.drawLabels(dc, selectionInfo);
      }

   }

   void drawAxisLines(DrawingContext dc, SelectionEvent selectionInfo, boolean bDrawZeroLine) {
      this.secondaryAxis.drawAxisLines(dc, selectionInfo, bDrawZeroLine);
      this.primaryAxis.drawAxisLines(dc, selectionInfo, bDrawZeroLine);
      if (this.hasTertiary()) {
         this.tertiaryAxis.drawAxisLines(dc, selectionInfo, bDrawZeroLine);
      }

   }

   /**
    * With a null context, the begin and end grid brackets are skipped, but each axis still gets
    * its drawGrid call.
    */
   void drawGrid(DrawingContext dc, SelectionEvent selectionInfo) {
      if (dc != null) {
         this.getChartModel().beginGrid(dc, this.bounds);
      }

      this.secondaryAxis.drawGrid(dc, selectionInfo);
      this.primaryAxis.drawGrid(dc, selectionInfo);
      if (this.hasTertiary()) {
         this.tertiaryAxis.drawGrid(dc, selectionInfo);
      }

      if (dc != null) {
         this.getChartModel().endGrid(dc, this.bounds);
      }

   }

   void drawLabelPainters(DrawingContext dc, SelectionEvent selectionInfo) {
      this.primaryLabels.draw(dc, selectionInfo);
      if (this.hasTertiary()) {
         this.tertiaryLabels.draw(dc, selectionInfo);
      }

   }

   /**
    * For the crossing axis this gives the value axis; for any other axis, including the second
    * value axis, it gives the crossing axis.
    */
   AxisLayoutBase otherAxis(AxisLayoutBase axis) {
      return axis != this.primaryAxis ? this.primaryAxis : this.secondaryAxis;
   }

   /**
    * The cast requires the plot info to be a MultiAxisSeries.
    */
   MultiAxisSeries getChartModel() {
      return (MultiAxisSeries)this.plot.getPlotInfo();
   }

   /**
    * Position of this group among the model's value axis series, used by isAdjacentAxis.
    */
   int getAxisIndex() {
      return this.getChartModel().indexOfYAxisSeries(this);
   }

   PlotArea getPlotArea() {
      return this.plot.getPlotArea();
   }

   void getInsets(DrawingContext dc, ImageObserver obs) {
      this.primaryAxis.m_titleInfo.getInsets(dc, obs);
      this.secondaryAxis.m_titleInfo.getInsets(dc, obs);
      if (this.hasTertiary()) {
         this.tertiaryAxis.m_titleInfo.getInsets(dc, obs);
      }

   }

   void preInit(Axis yAxis) {
      PlotArea plotArea = this.getPlotArea();
      Axis xAxis = plotArea.getXAxis(0);
      // The crossing axis is rebuilt only when it is missing or its type no longer matches the X
      // axis scale type, so an existing layout is otherwise reused.
      if (this.primaryAxis == null || !this.primaryAxis.checkType(xAxis.getScaleType())) {
         this.primaryAxis = this.createAxis(xAxis.isValueScale());
      }

      this.primaryAxis.preInit(xAxis);
      this.secondaryAxis.preInit(yAxis);
      if (this.hasTertiary()) {
         // The second value axis takes its settings from the plot area's Y axis at index 1.
         this.tertiaryAxis.preInit(plotArea.getYAxis(1));
      }

      // All preInit calls finish before any init, and each label group is updated after its axis
      // is initialised.
      this.primaryAxis.init();
      this.secondaryAxis.init();
      this.primaryLabels.update();
      if (this.hasTertiary()) {
         this.tertiaryAxis.init();
         this.tertiaryLabels.update();
      }

   }

   boolean hasLength() {
      return this.primaryAxis.getLength2D() > 0 && this.secondaryAxis.getLength2D() > 0;
   }

   /**
    * Label position type 1 follows the reverse order of the crossing axis, type 2 follows its
    * opposite, and any other type falls back to isDefaultReverse. For example, the crossing axis
    * with type 2 and a value scale that is not reversed gives true.
    */
   boolean isReverseOrder(AxisLayoutBase axis) {
      boolean rev = false;
      switch(axis.getLabelPositionType()) {
      case 1:
         rev = axis == this.primaryAxis ? this.secondaryAxis.m_scale.isReverseOrder() : this.primaryAxis.m_scale.isReverseOrder();
         break;
      case 2:
         rev = axis == this.primaryAxis ? !this.secondaryAxis.m_scale.isReverseOrder() : !this.primaryAxis.m_scale.isReverseOrder();
         break;
      default:
         rev = this.isDefaultReverse(axis);
      }

      return rev;
   }

   /**
    * For the second value axis, with the dual-axes overlap feature on, the result is the opposite
    * of the crossing axis's reverse order; without that feature, it is the opposite of
    * isReversedCrossed on the crossing axis.
    */
   boolean isDefaultReverse(AxisLayoutBase axis) {
      boolean rev = false;
      if (axis == this.primaryAxis) {
         rev = this.isReversedCrossed(this.secondaryAxis);
      } else if (axis == this.secondaryAxis) {
         rev = this.isReversedCrossed(this.primaryAxis);
      } else {
         if (this.plot.getDocument().getExtendedFeatures().isAllowDualYAxesOverlap()) {
            rev = !this.primaryAxis.m_scale.isReverseOrder();
         } else {
            rev = !this.isReversedCrossed(this.primaryAxis);
         }
      }

      return rev;
   }

   /** The second value axis lies over the first one in the same area. */
   boolean isOverlapping(AxisLayoutBase axis) {
      return axis == this.tertiaryAxis;
   }

   /** An axis of an area other than the first of a plot with several value axis areas. */
   boolean isAdjacentAxis(AxisLayoutBase axis) {
      // Always false with a single value axis; the crossing axis counts only when this group is
      // not the first one, i.e. its index is above 0.
      return this.getChartModel().getYAxisCount() > 1 && (axis != this.primaryAxis || this.getAxisIndex() > 0);
   }

   /** The labels go on the far side (right of a vertical axis, above a horizontal one). */
   boolean isLabelsSwitched(AxisLayoutBase axis) {
      return this.isReverseOrder(axis);
   }

   /** The axis line sits on the far side of the area, where the crossing axis puts it. */
   boolean isTickSwitched(AxisLayoutBase axis) {
      return this.isDefaultReverse(axis);
   }

   boolean isPrimary(AxisLayoutBase axis) {
      return axis == this.primaryAxis;
   }

   boolean isTertiary(AxisLayoutBase axis) {
      return axis == this.tertiaryAxis;
   }

   void layout(DrawingContext dc) {
      this.primaryAxis.layout(dc);
      this.secondaryAxis.layout(dc);
      this.primaryLabels.drawLines(dc);
      if (this.hasTertiary()) {
         this.tertiaryAxis.layout(dc);
         this.tertiaryLabels.drawLines(dc);
      }

   }

   /**
    * Runs layoutAll three times so that each pass sees the insets gathered so far. The value axes
    * first add their insets to rectPlot; after that the crossing axis is scaled against the
    * narrowed bounds.
    */
   void computeLayout(DrawingContext dc, IntPoint range) {
      boolean vertical = this.getChartModel().m_bVertical;
      ImageObserver rectPlot = this.plot.getGlobalRect();
      ImageObserver rectOld = this.plot.getGlobalRect();
      this.layoutAll(dc, rectPlot);
      this.secondaryAxis.initScale(dc);
      this.secondaryAxis.getInsets(dc, rectPlot);
      if (this.hasTertiary()) {
         this.tertiaryAxis.initScale(dc);
         this.tertiaryAxis.getInsets(dc, rectPlot);
      }

      this.layoutAll(dc, rectPlot);
      this.primaryAxis.initScale(dc);
      int dx;
      // In a vertical chart, rectOld collects only the crossing axis's insets. The amounts by
      // which those exceed rectPlot on the left and right are trimmed off the crossing axis
      // segment, and its scale is rebuilt.
      if (vertical) {
         this.primaryAxis.getInsets(dc, rectOld);
         dx = Math.max(0, rectOld.left - rectPlot.left);
         int dx1 = Math.max(0, rectOld.right - rectPlot.right);
         if (dx > 0 || dx1 > 0) {
            this.primaryAxis.m_segment.x1 += dx;
            this.primaryAxis.m_segment.x2 -= dx1;
            this.primaryAxis.initScale(dc);
         }
      }

      this.primaryAxis.getInsets(dc, rectPlot);
      this.layoutAll(dc, rectPlot);
      // Pairs with the two getGlobalRect calls above.
      this.plot.releaseGlobalRects(2);
      // Narrows range to the overlap with these bounds. For example, range (0,500) with bounds x
      // 20 and right edge 480 becomes (20,480), so across several groups the range ends up as the
      // common extent.
      if (vertical) {
         range.x = Math.max(range.x, this.bounds.x);
         range.y = Math.min(range.y, this.bounds.right());
      } else {
         range.x = Math.max(range.x, this.bounds.y);
         range.y = Math.min(range.y, this.bounds.bottom());
      }

   }

   /**
    * Takes the common range from computeLayout. For example, (20,480) in a vertical chart sets
    * bounds.x to 20 and width to 460. layoutAll runs with null so that the other bounds are kept.
    */
   void applyLayout(DrawingContext dc, IntPoint range) {
      Line pSegment = this.primaryAxis.m_segment;
      Line sSegment = this.secondaryAxis.m_segment;
      if (this.getChartModel().m_bVertical) {
         this.bounds.x = range.x;
         this.bounds.width = range.y - range.x;
         this.layoutAll(dc, (ImageObserver)null);
         // Each axis line is pinned at the coordinate where the other axis reports its
         // intersection, which overrides the edge position that layoutAxisSegment set.
         pSegment.y1 = pSegment.y2 = this.secondaryAxis.getPointOfIntersection();
         sSegment.x1 = sSegment.x2 = this.primaryAxis.getPointOfIntersection();
      } else {
         this.bounds.y = range.x;
         this.bounds.height = range.y - range.x;
         this.layoutAll(dc, (ImageObserver)null);
         pSegment.x1 = pSegment.x2 = this.secondaryAxis.getPointOfIntersection();
         sSegment.y1 = sSegment.y2 = this.primaryAxis.getPointOfIntersection();
      }

   }

   /**
    * By default a vertical axis sits on the left edge and a horizontal one on the bottom edge. A
    * tick-switched axis moves to the right or top edge. Far edges are pulled in by the border pen
    * offset so that the line stays inside the frame.
    */
   private void layoutAxisSegment(DrawingContext dc, AxisLayoutBase axis) {
      MultiAxisSeries model = this.getChartModel();
      BorderStyle borderStyle = model.getBackDrop().getLineStyle();
      int x1;
      int y1;
      int x2;
      int y2;
      int left;
      if (axis.m_bVertical) {
         left = axis.m_bTickSwitched ? this.bounds.right() - dc.getLineOffsetX(borderStyle) : this.bounds.x;
         x1 = x2 = left;
         y1 = this.bounds.y;
         y2 = this.bounds.bottom() - dc.getLineOffsetY(borderStyle);
      } else {
         left = axis.m_bTickSwitched ? this.bounds.y : this.bounds.bottom() - dc.getLineOffsetY(borderStyle);
         y1 = y2 = left;
         x1 = this.bounds.x;
         x2 = this.bounds.right() - dc.getLineOffsetX(borderStyle);
      }

      axis.m_segment.set(x1, y1, x2, y2);
   }

   /**
    * A non-null insets value resets bounds to this group's own rectangle and shrinks it by the
    * insets; with null, bounds are kept as they are and only the segments are recomputed.
    */
   private void layoutAll(DrawingContext dc, ImageObserver insets) {
      if (insets != null) {
         this.bounds.setBounds(this);
         this.bounds.inset(insets);
      }

      this.layoutAxisSegment(dc, this.primaryAxis);
      this.layoutAxisSegment(dc, this.secondaryAxis);
      if (this.hasTertiary()) {
         this.layoutAxisSegment(dc, this.tertiaryAxis);
      }

   }

   /**
    * Enabling an axis that already exists keeps the current axis and labels; disabling drops both,
    * so a later enable starts fresh.
    */
   void setSecondaryEnabled(boolean enable) {
      if (enable) {
         if (!this.hasTertiary()) {
            this.tertiaryAxis = this.createAxis(true);
            this.tertiaryLabels = this.createStockGroup(this.tertiaryAxis);
         }
      } else {
         this.tertiaryAxis = null;
         this.tertiaryLabels = null;
      }

   }

   boolean hasTertiary() {
      return this.tertiaryAxis != null;
   }

   private AxisLayoutBase createAxis(boolean forValues) {
      return forValues ? new LinearAxisLayout(this) : new CategoryAxis(this);
   }

   private StockChartGroup createStockGroup(AxisLayoutBase stockAxis) {
      return new StockChartGroup(stockAxis);
   }

   /**
    * True when exactly one of reverse order and cross-at-maximum is set. For example, both set
    * gives false and only reverse gives true.
    */
   private boolean isReversedCrossed(AxisLayoutBase axis) {
      boolean reverse = axis.m_scale.isReverseOrder();
      boolean maxAxis = axis.m_scale.isCrossMax();
      return (reverse || maxAxis) && reverse != maxAxis;
   }
}
