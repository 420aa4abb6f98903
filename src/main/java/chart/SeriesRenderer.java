/*
 * Base renderer for one chart series: it keeps a list of DataPointInfo objects, one per plottable
 * data point, and provides the shared selection, label, image-map, clipping and fill helpers that
 * subclasses build on. init binds the renderer to a series and resizes and rebinds that list;
 * subclasses override layout, draw, hitTest and getImageMapPolygon(int) to give each point a
 * shape, while this class leaves them empty. Selection goes in two steps: a click on a point or
 * label first selects the whole series, and only when the series or one of its items is already
 * selected, or in interactive mode, does it select the single item.
 */
package chart;

import app.codec.ListBase;
import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.ImageMapElement;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.Region;

import com.mirafen.CellException;

public class SeriesRenderer implements SelectableItem {
    public ChartPainter m_painter;
    public Series m_series;
    /**
     * One DataPointInfo per plottable data point, created through createDataPointInfo so
     * subclasses supply their own info type; getSize and each per-index accessor read it.
     */
    private ListBase pointInfos;

    public void add2PlotPaintRect(MutableBounds target) {
        // Runs index from size - 1 down to 0: the test uses the old value and the decrement
        // happens before the body.
        for (int index = this.getSize(); 0 < index--; ) {
            this.getPointLabelInfo(index).add2PlotPaintRect(target);
        }
    }

    public boolean checkType(Series series1) {
        return true;
    }

    public void compareDataLabelGUISelection(SelectionEvent selectionevent, PointLabel datapointlabelinfo) {
        boolean useSeries = false;
        Object obj = selectionevent.getSelectedItem();

        // If interactive mode is on, or the series label or any of this series' point labels is
        // current, the clicked label itself becomes selected; otherwise the plot info handles
        // selecting the series.
        if (selectionevent.isInteractiveMode() || obj == this.m_series.getDataLabel()) {
            useSeries = true;
        } else {
            for (int index = 0; index < this.getSize(); index++) {
                if (obj == this.getDataPoint(index).getDataLabel()) {
                    useSeries = true;

                    break;
                }
            }
        }

        if (useSeries) {
            selectionevent.setNewSelectable(datapointlabelinfo);
        } else {
            this.getPlotInfo().selectSeriesInfo(selectionevent, this);
        }
    }

    public void compareGUISelection(SelectionEvent selectionevent, DataPointInfo datapointinfo) {
        boolean useSeries = false;

        // A null point info always falls through to selecting the whole series.
        if (datapointinfo != null) {
            Object obj = selectionevent.getSelectedItem();

            if (selectionevent.isInteractiveMode() || obj == this.m_series) {
                useSeries = true;
            } else {
                for (int index = 0; index < this.getSize(); index++) {
                    if (obj == this.getDataPoint(index)) {
                        useSeries = true;

                        break;
                    }
                }
            }
        }

        if (useSeries) {
            selectionevent.setNewSelectable(datapointinfo);
        } else {
            selectionevent.setNewSelectable(this);
        }
    }

    public DataPointInfo createDataPointInfo() {
        return new DataPointInfo(this);
    }

    public PointLabel createDataPointLabelInfo(DataPointInfo datapointinfo) {
        return new PointLabel(this.m_painter,
                                      datapointinfo);
    }

    public void draw(DrawingContext drawingcontext) {
    }

    void drawConnectorLines(DrawingContext drawingcontext,
                            SelectionEvent selectionevent) {
    }

    void drawOverlay(DrawingContext drawingcontext) {
    }

    public DataPoint getDataPoint(int index) {
        return (this.getPointInfo(index)).m_dataPoint;
    }

    public DataPoint getDataPointFromModel(int index) {
        return this.m_series.getDataPoint(index);
    }

    public ChartModel getChart() {
        return this.m_painter.getChart();
    }

    MutableBounds getClipRect() {
        return this.getPlotInfo().getSeriesPaintRect(this.m_series);
    }

    /**
     * Comes back empty when the count is 0. Otherwise getImageMapPolygon(int) must return a
     * polygon with at least one point for each index; the base version returns null, so subclasses
     * using the default count override it.
     */
    public Polygon getImageMapPolygon() {
        Polygon polygon1 = new Polygon();

        int count = this.getImageMapPolygonCount();

        // Each point polygon is joined to the outline through its first x at y = 0
        for (int polygonindex = 0; polygonindex < count; polygonindex++) {
            Polygon polygon2 = this.getImageMapPolygon(polygonindex);
            polygon1.addPoint(polygon2.xpoints[0],
                              0);
            polygon1.add(polygon2);
            // Worked example: a point polygon starting at (10, 40) emits (10, 0), its own points,
            // (10, 40) and (10, 0).
            polygon1.addPoint(polygon2.xpoints[0],
                              polygon2.ypoints[0]);
            polygon1.addPoint(polygon2.xpoints[0],
                              0);
        }

        return polygon1;
    }

    public Polygon getImageMapPolygon(int polygonindex) {
        return null;
    }

    /** The outline of a data point's shape (such as a pie slice). */
    public Polygon getDataPointPolygon(int index) {
        return getImageMapPolygon(index);
    }

    public int getImageMapPolygonCount() {
        return this.getSize();
    }

    public DataPointInfo getImageMapPointInfo(int index) {
        return this.getPointInfo(index);
    }

    public int getLayoutIndex() {
        return this.getPlotInfo().indexOfSeriesInfo(this);
    }

    public PieDelegate getPieDelegate() {
        return null;
    }

    public Plot getPlot() {
        return this.m_painter.getPlot();
    }

    public PlotGroup getPlotGroup() {
        return this.m_series.getPlotGroup();
    }

    public PlotInfo getPlotInfo() {
        return this.m_painter.getPlotInfo();
    }

    public ValueList getPlotValues() {
        return this.m_series.getPlotValues();
    }

    public ValueList getPlotValues(boolean usesInternalRep) {
        return this.m_series.getPlotValues(usesInternalRep);
    }

    public int getSize() {
        return this.pointInfos.getSize();
    }

    public int getPointCount() {
        return this.getSize();
    }

    public ListBase getPointInfoArray() {
        return this.pointInfos;
    }

    public DataPointInfo getPointInfo(int index) {
        return (DataPointInfo) this.pointInfos.getObject(index);
    }

    public PointLabel getPointLabelInfo(int index) {
        DataPointInfo datapointinfo = this.getPointInfo(index);

        // Returns null for a null info rather than failing.
        return datapointinfo != null ? datapointinfo.labelInfo : null;
    }

    public int getStartAngleForLayout() {
        // Subtracts 90 from the plot group's start angle, so a start angle of 30 becomes -60.
        return this.getPlotGroup().getStartAngle() - 90;
    }

    public void init(Series series) {
        this.init(series,
                  true);
    }

    public void init(Series series,
                     boolean createBlankDPs) {
        this.m_series = series;

        NestedArray dataPoints = this.m_series.getPlottableDataPoints(createBlankDPs);
        int oldSize = this.getSize(),
                newSize = dataPoints.getSize();

        // Existing infos are kept when the size changes; only indices added by growth get new ones
        // from createDataPointInfo.
        if (oldSize != newSize) {
            this.pointInfos.setSize(newSize,
                                    true);

            for (int index = oldSize; index < newSize; index++) {
                this.pointInfos.setObject(index,
                                          this.createDataPointInfo());
            }
        }

        boolean doDataLabelLines = this.getPlot().doDataLabelLines();

        // Each info, old or new, is rebound to the current data point, so reused infos never keep
        // a point from an earlier series.
        for (int index = 0; index < newSize; index++) {
            (this.getPointInfo(index)).setDataPoint((DataPoint) dataPoints.getObject(index),
                                                    doDataLabelLines);
        }
    }

    public boolean isFirstLayoutIndex() {
        return this.getLayoutIndex() == 0;
    }

    public boolean isImageMapForDataPoints() {
        return true;
    }

    public boolean isLastLayoutIndex() {
        // True when this renderer is the last series info held by the plot info.
        return this.getLayoutIndex() == this.getPlotInfo().getSize() - 1;
    }

    public boolean isPaintable() {
        return true;
    }

    public boolean isMissingDataPoints() {
        // True when the number of plottable points differs from the number of points the series
        // holds.
        return this.getSize() != this.m_series.getDataPointCount();
    }

    public boolean isSelectionDraggable() {
        return false;
    }

    public boolean isSelectionPaintable() {
        return true;
    }

    public void layout(DrawingContext drawingcontext) {
    }

    public void relayoutLabels() {
    }

    void setSeries(Series series1) {
        this.m_series = series1;
    }

    void addImageMap(DrawingContext drawingcontext) {
        // The series element gets the series index, name and combined outline; per-point entries
        // then go under it.
        ImageMapElement himapseries = drawingcontext.getImageMap().addChild(ImageMapElements.eSeriesElement);
        himapseries.setIndexAttribute(this.m_series.getIndex());
        himapseries.setNameAttribute(this.m_series.getName());
        himapseries.setCoordinates(this.getImageMapPolygon());

        if (this.isImageMapForDataPoints()) {
            // Making the series element current nests each point's entry inside it;
            // collapseImageMap after the loop is paired with this call.
            drawingcontext.setImageMap(himapseries);

            for (int index = 0, count = this.getImageMapPolygonCount(); index < count; ++index) {
                this.getImageMapPointInfo(index).addImageMap(drawingcontext,
                                                             this.getImageMapPolygon(index));
            }

            drawingcontext.collapseImageMap();
        }
    }

    public SelectionDraggable createSelectionDraggable(SelectionTool selectiontarget) {
        return null;
    }

    public SelectionDraggable createSelectionDraggable(SelectionTool selectiontarget,
            DataPointInfo datapointinfo) {
        return null;
    }

    public void delete() {
        // Deletion goes through the view source by the series' model index, not its layout index.
        this.m_painter.getView().getViewSource().deleteSeries(this.m_series.getIndex());
    }

    void hitTest(SelectionEvent selectionevent) {
    }

    void hitTestLabels(SelectionEvent selectionevent) {
        for (int index = 0; index < this.getSize(); index++) {
            PointLabel datapointlabelinfo = this.getPointLabelInfo(index);

            // Unlike the bar hit test, this does not stop at the first hit: each visible label
            // under the point is compared in order.
            if (datapointlabelinfo.isVisible() && datapointlabelinfo.contains(selectionevent.m_x,
                                                                              selectionevent.m_y)) {
                this.compareDataLabelGUISelection(selectionevent,
                                                  datapointlabelinfo);
            }
        }
    }

    void selectionChanged(SelectionEvent selectionevent) {
    }

    public void getSelectionRgn(Region localRgn) {
    }

    public void getSelectionRgn4DataPoint(Region localRgn,
                                          int index) {
    }

    public void getAPISelectionParams(int[] iParams) {
        // Callers must pass an array of at least one element; slot 0 gets the series' model index.
        iParams[0] = this.m_series.getIndex();
    }

    public SeriesFormat getSelectedFormat() throws CellException {
        return this.m_series.getFormat();
    }

    public Object getSelectedItem() {
        return this.m_series;
    }

    public String getSelectedTip() {
        // The 1-based series number is appended after a space, so series index 0 yields " 1".
        return this.m_painter.formatRscString(0x40000000,
                                            ' ' + String.valueOf(this.m_series.getIndex() + 1));
    }

    public short getSelectedType() {
        return 9;
    }

    public boolean isDataPointSelectionDraggable() {
        return false;
    }

    public void setSelectedFormat(SeriesFormat seriesformat) throws CellException {
        this.m_series.setFormat(seriesformat);
    }

    public SeriesRenderer(ChartPainter painter) {
        this.m_painter = painter;

        // The DataPointInfo class is looked up once and cached in the static field, and the list
        // is typed with it.
        Class pointInfoClass = this.pointInfoClass;

        if (pointInfoClass == null) {
            pointInfoClass = new DataPointInfo[0].getClass().getComponentType();
            this.pointInfoClass = pointInfoClass;
        }

        this.pointInfos = new ListBase(pointInfoClass);
    }

    SeriesRenderer() {
        // Leaves m_painter null; getChart, getPlot and getPlotInfo need it set before they are
        // used.
        this(null);
    }

    int countVisibleLabels() {
        int labelCount = 0;

        // Same reverse loop as add2PlotPaintRect; each point must have a label info, since
        // isVisible is called on every one.
        for (int index = this.getSize(); 0 < index--; ) {
            if (this.getPointLabelInfo(index).isVisible()) {
                labelCount++;
            }
        }

        return labelCount;
    }

    void ensurePolygons(NestedArray nestedarray,
                        int requiredCount) {
        int currentCount = nestedarray.getSize();

        // Growing adds a fresh Polygon at each new index, and shrinking only cuts the size;
        // existing polygons are kept either way. Example: going from 3 to 5 adds polygons at 3 and
        // 4.
        if (currentCount != requiredCount) {
            nestedarray.setSize(requiredCount,
                                true);
            for (int index = currentCount; index < requiredCount; index++) {
                nestedarray.setObject(index,
                                      new Polygon());
            }
        }
    }

    void beginClip(DrawingContext drawingcontext) {
        // A null context skips clipping, so endClip must be given the same context to keep
        // saveClip and restoreClip paired.
        if (drawingcontext != null) {
            drawingcontext.saveClip();
            drawingcontext.clip(this.getClipRect());
        }
    }

    void endClip(DrawingContext drawingcontext) {
        if (drawingcontext != null) {
            drawingcontext.restoreClip();
        }
    }

    void fillPoint(DrawingContext drawingcontext,
                   DataPoint datapoint) {
        drawingcontext.setFill(datapoint.getBackDrop().getFill().getBrush(datapoint.getAutoPaletteIndex()));

        // The brush is inverted after setFill, so the inversion applies to the brush just set for
        // this point.
        if (datapoint.doInvertNegative()) {
            drawingcontext.getCurrentBrush().invert();
        }
    }

    void fillSeries(DrawingContext drawingcontext,
                    Series series) {
        drawingcontext.setFill(series.getBackDrop().getFill().getBrush(series.getAutoPaletteIndex()));
    }

    void strokePoint(DrawingContext drawingcontext,
                     DataPoint datapoint) {
        this.m_painter.applyLineStyle(drawingcontext,
                                    datapoint.getBackDrop().getLineStyle(),
                                    datapoint.getAutoPaletteIndex(),
                                    datapoint.getAutoLineWidth());
    }

    void collectVisibleLabels(VisibleLabelSink visiblelabels) {
        ListBase datalabels = visiblelabels.getLabels();
        // Sized to the visible count first so that the loop fills slots 0 to count - 1 exactly.
        datalabels.setSize(this.countVisibleLabels(),
                           true);

        for (int index = 0, labelIndex = 0; index < this.getSize(); index++) {
            PointLabel datapointlabelinfo = this.getPointLabelInfo(index);

            if (datapointlabelinfo.isVisible()) {
                datalabels.setObject(labelIndex++,
                                     datapointlabelinfo);
            }
        }
    }

    static Class pointInfoClass;
}
