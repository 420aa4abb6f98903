/*
 * Lays out, draws and hit-tests a chart's plot area through one SeriesRenderer per drawable
 * series, kept in m_seriesInfos in plot order. requestInit marks the list stale; checkInit then
 * rebuilds it once and refreshes the data label lines. layoutAndDraw runs the subclass layout only
 * while the painter's layoutPending is set, then clears it. The drawing methods share one shape:
 * with a DrawingContext they paint, and with a null context they serve a selection, either by API
 * lookup or by hit testing. Subclasses supply the type checks, renderer creation, layout,
 * paintability and element drawing.
 */
package chart;

import app.codec.ListBase;
import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.ImageMapElement;
import app.geometry.MutableBounds;
import com.mirafen.CellException;

public abstract class PlotInfo extends ChartItem {
  public PlotInfo(ChartPainter painter) {
    super(painter);
    Class rendererClass;
    // The SeriesRenderer class is taken once from an empty array's component type and cached in
    // the static field for later instances.
    if ((rendererClass = PlotInfo.seriesRendererClass) == null) PlotInfo.seriesRendererClass = rendererClass = new SeriesRenderer[]{}.getClass().getComponentType();
    this.m_seriesInfos = new ListBase(rendererClass);
    this.paintBounds = new MutableBounds();
    this.labelSink = new VisibleLabelSink();
    this.m_dataLabelLinesInfo = new PolylineList(this.m_painter, 1073741844, (short)13, true, false);
    // Renderers are built on the first checkInit, not here.
    this.requestInit();
  }
  private VisibleLabelSink labelSink;
  /**
   * Walks the renderers from last to first, each one widening the rectangle by its own paint area.
   */
  public void add2PlotPaintRect(MutableBounds rect) {
    int index=this.getSize();
    while (0<index--) this.getSeriesInfo(index).add2PlotPaintRect(rect);
  }
  abstract public boolean checkType(short type);
  /**
   * The flag is cleared only after init returns, so an init that throws is retried on the next
   * call. The data label lines are refreshed on every call.
   */
  public void checkInit() {
    if (this.initPending) {
      this.init();
      this.initPending=false;
    }
    this.updateDataLabelLines();
  }
  public void checkDataPointLabelsSelectionAPI(SelectionEvent selection) {
    // Rect count 10 routes the selection to the selected series' label sink, which collects its
    // visible labels only when the sink is accepted. Rect count 12 routes it to the selected
    // point's label, and other counts are ignored.
    switch(selection.getRectCount()) {
      case 10: 
      {
        SeriesRenderer seriesInfo=this.getSelectedSeriesInfo(selection);
        this.labelSink.setSeriesInfo(seriesInfo);
        if (selection.checkAPISelection(this.labelSink)) seriesInfo.collectVisibleLabels(this.labelSink);
        break;
      }
      case 12: 
      selection.checkAPISelection(this.getPointSelectionInfo(selection).labelInfo);
      break;
      default: 
      break;
    }
  }
  public void checkDataLabelLinesSelectionAPI(SelectionEvent selection) {
    this.m_dataLabelLinesInfo.checkAPISelection(selection);
  }
  public void checkSeriesSelectionAPI(SelectionEvent selection) {
    switch(selection.getRectCount()) {
      case 9: 
      selection.checkAPISelection(this.getSelectedSeriesInfo(selection));
      break;
      case 11: 
      selection.checkAPISelection(this.getPointSelectionInfo(selection));
      break;
      default: 
      break;
    }
  }
  public boolean do3Dimensional() {
    return this.getPlot().do3Dimensional();
  }
  abstract public SeriesRenderer createSeriesInfo(short type);
  public boolean doInvalidateAfterOnScreenDrag() {
    return true;
  }
  abstract public void drawElements (DrawingContext context,SelectionEvent selection);
  public ChartModel getChart() {
    return this.m_painter.getChart();
  }
  public short getChartType() {
    return this.getChart().getChartType();
  }
  protected AxisLabelStyle getLabel() {
    return null;
  }
  public Plot getPlot() {
    return this.m_painter.getPlot();
  }
  protected BackDrop getBackDrop() {
    return this.getPlot().getBackDrop();
  }
  protected AutoLayoutRect getModelLocation() {
    return this.getPlot().getLocation();
  }
  /** The plot takes its size from the model too when it is laid out by hand. */
  boolean isSizeFixed() {
    return false;
  }
  public PlotGroup getPrimaryPlotGroup() {
    return this.getPlot().getPrimaryPlotGroup();
  }
  public int getSize() {
    return this.m_seriesInfos.getSize();
  }
  public ChartView getView() {
    return this.m_painter.getView();
  }
  /**
   * Reuses the renderer in slot drawn when it accepts the series type. Otherwise it replaces it
   * and, if something of selection type 9 is selected, marks the painter's selection stale. The
   * list is grown to the series count up front and trimmed to drawn at the end, so skipped series
   * leave no gaps: with four series where the second gets no renderer, slots 0 to 2 are filled and
   * the size becomes 3. Slots therefore need not match series indexes, which is why lookups search
   * by series.
   */
  public void init() {
    Plot plot=this.getPlot();
    this.m_bVertical=plot.isVertical();
    this.m_dataLabelLinesInfo.setSegmentLine(plot.getDataLabelLines());
    NestedArray plottableSeries=plot.getPlottableSeries(false);
    Object selected=this.m_painter.getSelectedObject((short)9);
    int count=plottableSeries.getSize(), drawn=0;
    this.m_seriesInfos.setSize(count,true);
    for (int index=0; index<count; index++) {
      Series series=(Series)plottableSeries.getObject(index);
      SeriesRenderer seriesInfo=this.getSeriesInfo(drawn);
      if (seriesInfo==null || !seriesInfo.checkType(series)) {
        if (selected!=null) {
          this.m_painter.selectionStale=true;
        }
        seriesInfo=this.createSeriesInfo(series.getType());
        // a series of a type with no renderer (5, 13 the surface) gets none and is not drawn
        if (seriesInfo==null) continue;
        this.m_seriesInfos.setObject(drawn,seriesInfo);
      }
      seriesInfo.init(series);
      drawn++;
    }
    this.m_seriesInfos.setSize(drawn,true);
  }
  public void preLayoutAutoFirst(DrawingContext context) {
    // The margin per axis is the sum of the painter's two offsets, taken off by growing by the
    // negative amounts.
    int dx=this.m_painter.m_iX72+this.m_painter.m_iX144;
    int dy=this.m_painter.m_iY72+this.m_painter.m_iY144;
    this.setBounds(this.m_painter);
    this.grow(-dx,-dy);
    if (this.m_painter.hasLabelBlock()) {
      ElementGroup labels=this.m_painter.getLabelBlock();
      // The label block is laid out first so its item heights are known. The heights of items 2
      // and 1 move the plot down, and item 0's height is taken off the plot's height.
      labels.layoutAll(context);
      SelectionLabel label2=labels.getItem(2);
      SelectionLabel label0=labels.getItem(0);
      SelectionLabel label1=labels.getItem(1);
      this.moveY(label2.height);
      this.moveY(label1.height);
      this.height-=label0.height;
    }
  }
  public void preLayoutAutoLast(DrawingContext context) {}
  abstract public boolean isPaintable();
  abstract public void layout(DrawingContext context);
  public void view2Model() {
    Plot plot=this.getPlot();
    // Auto layout resets the growth factors to 1, while manual layout scales them by the change in
    // model size. For example, a width going from 200 to 300 with growth 1.2 gives 300/200 × 1.2 =
    // 1.8, and an unchanged size leaves the factors alone.
    if (this.m_painter.m_bAutoLayout) {
      plot.setPlotGrowth(1,1);
      super.view2Model();
    } else {
       {
        AutoLayoutRect location=this.getModelLocation();
        double oldWidth=location.width;
        double oldHeight=location.height;
        super.view2Model();
        double newWidth=location.width;
        double newHeight=location.height;
        if (oldWidth != newWidth || oldHeight != newHeight) plot.setPlotGrowth(newWidth/oldWidth*plot.getPlotGrowthX(),newHeight/oldHeight*plot.getPlotGrowthY());
      }
    }
  }
  void drawWithImageMap(DrawingContext context) {
    // Renderers add their entries under a new plot node made current for the loop, followed by
    // collapseImageMap.
    ImageMapElement node=context.getImageMap().addChild(ImageMapElements.ePlotElement);
    node.setCoordinates(this);
    context.setImageMap(node);
    this.drawSeriesElements(context);
    context.collapseImageMap();
  }
  void drawSeriesElements(DrawingContext context) {
    int count=this.getSize();
    for (int index=0; index<count; index++) {
      SeriesRenderer seriesInfo=this.getSeriesInfo(index);
      if (seriesInfo.isPaintable()) seriesInfo.addImageMap(context);
    }
  }
  /**
   * Lays out only and draws nothing. The inner rectangle from getSeriesPaintRect(null) is written
   * into axis location 0, and layoutPending is cleared so the next call skips layout.
   */
  void layoutAndDraw(DrawingContext context) {
    this.checkInit();
    if (this.m_painter.layoutPending)
    {
      this.layout(context);
      this.applyPlotRect(this.getSeriesPaintRect((Series)null),this.getPlot().getAxisLocation(0));
      this.m_painter.layoutPending=false;
    }
  }
  /**
   * Keeps the laid-out inner plot (the area inside the axes) in the model as the location of
   * the axes, in model units, so that a saved chart keeps it.
   */
  void applyPlotRect(MutableBounds inner,AutoLayoutRect axisLocation) {
    this.toModelRect(inner,axisLocation);
  }
  /**
   * A null context means a selection pass. In API mode, an API selection the plot itself does not
   * take is passed to its elements after init. Otherwise the plot is hit-tested only when its
   * paint area is visible. With a context, layout runs first, and painting is skipped for a plot
   * that is not paintable or not visible.
   */
  void paintSeries(DrawingContext context,SelectionEvent selection) {
    if (context == null) {
      if (selection.isAPIMode()) {
        if (!selection.checkAPISelection(this)) {
          this.checkInit();
          this.drawElements(context,selection);
        }
      } else if (this.m_painter.isVisible(this.computePaintRect((DrawingContext)null))) {
        this.selectIfContains(selection);
        if (this.isPaintable()) this.drawElements(context,selection);
      }
    } else {
      this.layoutAndDraw(context);
      if (this.isPaintable()) if (this.m_painter.isVisible(this.computePaintRect((DrawingContext)null))) this.drawElements(context,selection);
    }
  }
  void drawDataPointLabels(DrawingContext context,SelectionEvent selection) {
    if (context == null) {
      if (selection.isAPIMode()) {
        this.checkDataPointLabelsSelectionAPI(selection);
      } else {
        int count=this.getSize();
        for (int index=0; index<count; index++) {
          SeriesRenderer seriesInfo=this.getSeriesInfo(index);
          if (seriesInfo.isPaintable()) seriesInfo.hitTestLabels(selection);
        }
      }
    } else {
      int count=this.getSize();
      for (int index=0; index<count; index++) {
        SeriesRenderer seriesInfo=this.getSeriesInfo(index);
        if (seriesInfo.isPaintable()) {
          int pointCount=seriesInfo.getSize();
          for (int pointIndex=0; pointIndex<pointCount; pointIndex++) seriesInfo.getPointLabelInfo(pointIndex).draw(context);
        }
      }
    }
  }
  void drawDataLabelLines(DrawingContext context,SelectionEvent selection) {
    this.m_dataLabelLinesInfo.paintOrHitTest(context,selection);
  }
  /**
   * API mode has nothing to do here; only hit testing and painting go through the renderers.
   */
  void drawDataPoints(DrawingContext context,SelectionEvent selection) {
    if (context == null) {
      if (!selection.isAPIMode()) {
        int count=this.getSize();
        for (int index=0; index<count; index++) {
          SeriesRenderer seriesInfo=this.getSeriesInfo(index);
          if (seriesInfo.isPaintable()) seriesInfo.selectionChanged(selection);
        }
      }
    } else {
      int count=this.getSize();
      for (int index=0; index<count; index++) {
        SeriesRenderer seriesInfo=this.getSeriesInfo(index);
        if (seriesInfo.isPaintable()) seriesInfo.drawOverlay(context);
      }
    }
  }
  void drawSeriesSelection(DrawingContext context,SelectionEvent selection) {
    if (context == null) {
      if (selection.isAPIMode()) {
        this.checkSeriesSelectionAPI(selection);
      } else {
        int count=this.getSize();
        for (int index=0; index<count; index++) {
          SeriesRenderer seriesInfo=this.getSeriesInfo(index);
          if (seriesInfo.isPaintable()) seriesInfo.hitTest(selection);
        }
      }
    } else {
      int count=this.getSize();
      for (int index=0; index<count; index++) {
        SeriesRenderer seriesInfo=this.getSeriesInfo(index);
        // Each paintable renderer draws inside its own clip, which ends before the next renderer
        // begins.
        if (seriesInfo.isPaintable()) {
          seriesInfo.beginClip(context);
          seriesInfo.draw(context);
          seriesInfo.endClip(context);
        }
      }
    }
  }
  void drawSeriesInfos(DrawingContext context,SelectionEvent selection) {
    int count=this.getSize();
    // Connector lines are drawn or hit-tested for every renderer, paintable or not.
    for (int index=0; index<count; index++) this.getSeriesInfo(index).drawConnectorLines(context,selection);
  }
  int indexOfSeriesInfo(SeriesRenderer seriesInfo) {
    return this.m_seriesInfos.find(seriesInfo);
  }
  // Lays out through the view's pending drawing context when a layout is due, otherwise without one.
  MutableBounds getPaintRect(MutableBounds rect) {
    // The result is copied out because computePaintRect returns the shared paintBounds, which the
    // next call overwrites. A context gained from ensureDC is released right after use.
    boolean useCurrent=true;
    if (this.m_painter.layoutPending) {
      ChartView view=this.getView();
      if (view.ensureDC()) {
        rect.copy(this.computePaintRect(view.dc));
        view.releaseDC();
        useCurrent=false;
      }
    }
    if (useCurrent) rect.copy(this.computePaintRect((DrawingContext)null));
    return rect;
  }
  MutableBounds asPaintRect() {
    return this;
  }
  MutableBounds getSeriesPaintRect(Series series) {
    return this;
  }
  SeriesRenderer getSeriesInfo(int index) {
    return (SeriesRenderer)this.m_seriesInfos.getObject(index);
  }
  /**
   * Matches by object identity and returns null when no renderer holds the series.
   */
  SeriesRenderer findSeriesInfo(Series series) {
    int index=this.getSize();
    while (0<index--) {
      SeriesRenderer seriesInfo=this.getSeriesInfo(index);
      if (seriesInfo.m_series==series) return seriesInfo;
    }
    return null;
  }
  /**
   * Sums the visible label counts over all renderers.
   */
  int getSeriesCountSum() {
    int sum=0;
    int index=this.getSize();
    while (0<index--) sum+=this.getSeriesInfo(index).countVisibleLabels();
    return sum;
  }
  public void delete() {
    this.getPlot().delete();
  }
  public SeriesFormat getSelectedFormat() {
    return this.getPlot().getFormat();
  }
  public Object getSelectedItem() {
    return this.getPlot();
  }
  public String getSelectedTip() {
    return this.m_painter.getRscString(1073741834);
  }
  public short getSelectedType() {
    return (short)3;
  }
  boolean isOverlapped() {
    return false;
  }
  public boolean isSelectionDraggable() {
    return !this.m_painter.getChart().isPivotGraph();
  }
  void requestInit() {
    this.initPending=true;
  }
  public void setSelectedFormat(SeriesFormat format) throws CellException {
    this.getPlot().setFormat(format);
  }
  void layoutSeries(DrawingContext context) {
    int count=this.getSize();
    for (int index=0; index<count; index++) {
      SeriesRenderer seriesInfo=this.getSeriesInfo(index);
      if (seriesInfo.isPaintable()) seriesInfo.layout(context);
    }
  }
  /**
   * The shared label sink is pointed at the renderer before it collects labels, and is then
   * offered as the new selectable.
   */
  void selectSeriesInfo(SelectionEvent selection,SeriesRenderer seriesInfo) {
    this.labelSink.setSeriesInfo(seriesInfo);
    seriesInfo.collectVisibleLabels(this.labelSink);
    selection.setNewSelectable(this.labelSink);
  }
  void setAutoLocationAndSize(boolean auto) {
    AutoLayoutRect location=this.getModelLocation();
    location.setAutoLocation(auto);
    location.setAutoSize(auto);
  }
  void setAutoSizing(boolean auto) {
    this.setAutoLocationAndSize(auto);
  }
  /**
   * Plottable points use the renderer's stored info; other points get a fresh DataPointInfo built
   * for this call.
   */
  private DataPointInfo getPointSelectionInfo(SelectionEvent selection) {
    SeriesRenderer seriesInfo=this.getSelectedSeriesInfo(selection);
    int pointIndex=selection.getCursorPosition();
    DataPoint dataPoint=seriesInfo.m_series.getDataPoint(pointIndex);
    if (dataPoint.isPlottable()) return seriesInfo.getPointInfo(pointIndex);
    DataPointInfo pointInfo=new DataPointInfo();
    pointInfo.init(seriesInfo,dataPoint);
    return pointInfo;
  }
  /**
   * Shared result buffer for computePaintRect; its contents are overwritten on each call.
   */
  private MutableBounds paintBounds;
  /**
   * Starts from the item's base paint rect and widens it by every renderer. With a context and
   * validateData returning 1, it lays out and widens again, so the rect reflects the new layout.
   */
  private MutableBounds computePaintRect(DrawingContext context) {
    super.getPaintRect(this.paintBounds);
    this.add2PlotPaintRect(this.paintBounds);
    if (context != null) {
      if (this.getChart().validateData() == 1) {
        this.layoutAndDraw(context);
        this.add2PlotPaintRect(this.paintBounds);
      }
    }
    return this.paintBounds;
  }
  /**
   * Looks up the renderer by the series index carried in the selection. If none matches, it
   * returns a new renderer for the plot's series with that ID, without adding it to the list.
   */
  private SeriesRenderer getSelectedSeriesInfo(SelectionEvent selection) {
    int count=this.getSize();
    int seriesIndex=selection.getSelectedTypeKey();
    int index=0;
    while (index<count) {
      SeriesRenderer seriesInfo=this.getSeriesInfo(index);
      if (seriesInfo.m_series.getIndex() == seriesIndex) return seriesInfo;
      index+=1;
    }
    SeriesRenderer seriesInfo=new SeriesRenderer();
    seriesInfo.setSeries(this.getPlot().getSeriesFromID(seriesIndex));
    return seriesInfo;
  }
  /**
   * The lines are reloaded from this plot when the plot uses data label lines, and cleared
   * otherwise.
   */
  private void updateDataLabelLines() {
    if (this.getPlot().doDataLabelLines()) this.m_dataLabelLinesInfo.loadLabels(this);
    else {
      this.m_dataLabelLinesInfo.clear();
    }
  }
  public boolean m_bVertical;
  public ListBase m_seriesInfos;
  /**
   * Set by requestInit, including from the constructor, and cleared by checkInit after init.
   */
  private boolean initPending;
  public PolylineList m_dataLabelLinesInfo;
  static Class seriesRendererClass;
}
