/*
 * Holds the line segments of one chart element, draws them with the element's line style and
 * hit-tests them for selection. Segments live in a list of Line objects sized by setSegmentCount
 * and filled by setSegmentPoints. When polyline mode is on, the same points also go into a
 * PolylineShape that is drawn in one call rather than segment by segment. The ChartElement given
 * to setSegmentLine supplies visibility, pen and format, so it must be set before drawing or
 * selecting. Another SelectableItem can take over selection, type and tip.
 */
package chart;

import com.mirafen.CellException;
import app.codec.ListBase;
import app.geometry.DrawingContext;
import app.geometry.Line;
import app.geometry.PolylineShape;
import app.geometry.Region;

public class LinePainterBase implements SelectableItem {

    public LinePainterBase(ChartPainter chartpainter, Class itemClass) {
        m_painter = chartpainter;
        segments = new ListBase(itemClass);
    }

    public LinePainterBase(ChartPainter chartpainter) {
        this(chartpainter, segmentClass());
    }

    public LinePainterBase(ChartPainter chartpainter, Class itemClass, int tip, short type, boolean start, boolean end) {
        this(chartpainter, itemClass);
        tipId = tip;
        selectedType = type;
        startCap = start;
        endCap = end;
    }

    public LinePainterBase(ChartPainter chartpainter, int tip, short type, boolean start, boolean end) {
        this(chartpainter, segmentClass(), tip, type, start, end);
    }

    /**
     * Looks up the Line class once and caches it in the static lineClass for the constructors
     * without an item class.
     */
    private static Class segmentClass() {
        return lineClass != null ? lineClass : (lineClass = new Line[0].getClass().getComponentType());
    }

    public void delete() {
        getSegmentLine().delete();
    }

    /** Drops the segments; with polyline on they are also recorded and drawn as one polyline. */
    void initSegments(boolean polyline) {
        segments.clear();
        setApiParams(polyline);
    }

    /** The resource of the tip shown when the line is selected. */
    void setLineResource(int tip) {
        tipId = tip;
    }

    void setSegmentLine(ChartElement chartelement) {
        segmentLine = chartelement;
    }

    /**
     * When separated is false, the item also takes over hit results, type and tip through
     * getSelectable. When it is true, the item only answers getAPISelectionParams.
     */
    void setAPISelectable(SelectableItem selectableitem, boolean separated) {
        apiSelectable = selectableitem;
        if (!separated)
            clearSelectable = selectableitem;
    }

    public int getSegmentCount() {
        return segments.getSize();
    }

    /**
     * When the count grows, the new slots are filled with fresh Line objects. The polyline point
     * count is reset on every call, so this must run before the segment points are set again.
     */
    void setSegmentCount(int i) {
        int j = getSegmentCount();
        if (j != i) {
            segments.setSize(i, true);
            for (int k = j; k < i; k++)
                segments.setObject(k, new Line());

        }
        if (hasApiParams())
            apiSelectionParams.npoints = 0;
    }

    ChartElement getSegmentLine() {
        return segmentLine;
    }

    boolean isSegmentVisible() {
        return getSegmentLine().isVisible();
    }

    /**
     * The first segment adds both its start and end points, and later segments add only their end,
     * assuming each segment starts where the previous one ended. So n segments give n + 1 polyline
     * points; for example, 3 segments give 4.
     */
    void setSegmentPoints(int i, int j, int k, int l, int i1) {
        getSegment(i).set(j, k, l, i1);
        if (hasApiParams()) {
            if (i == 0)
                apiSelectionParams.addPoint(j, k);
            apiSelectionParams.addPoint(l, i1);
        }
    }

    public void selectPen(DrawingContext dc) {
        dc.setPen(getSegmentLine().getLineStyle());
    }

    public Line getSegment(int i) {
        return (Line) segments.getObject(i);
    }

    public void clear() {
        segments.clear();
    }

    public void getSelectionRgn(Region r) {
        int i;
        // Adds each segment's region, with start and end caps as configured, walking from the last
        // segment to the first.
        for(i = getSegmentCount(); i --> 0;)
            SelectionEvent.addLineRegion(r, getSegment(i), startCap, endCap);

    }

    void checkAPISelection(SelectionEvent selectionevent) {
        selectionevent.checkAPISelection(getSelectable());
    }

    /**
     * A null context means hit-testing. In API mode the selectable is checked directly; otherwise
     * the first visible segment that contains the event point is selected and the search stops.
     * With a context, visible lines are drawn as one polyline in polyline mode, or segment by
     * segment otherwise.
     */
    void draw(DrawingContext dc, SelectionEvent selectionevent) {
        if (dc == null) {
            if (selectionevent.isAPIMode()) {
                checkAPISelection(selectionevent);
            } else if (isSegmentVisible()) {
                int i = getSegmentCount();
                for (int j = 0; j < i; j++) {
                    if (getSegment(j).contains(selectionevent.m_x, selectionevent.m_y)) {
                        selectionevent.setNewSelectable(getSelectable());
                        return;
                    }
                }
            }
        } else if (isSegmentVisible()) {
            selectPen(dc);
            if (hasApiParams()) {
                dc.polyLine(apiSelectionParams.xpoints, apiSelectionParams.ypoints, apiSelectionParams.npoints);
            } else {
                int k = getSegmentCount();
                for (int l = 0; l < k; l++)
                    dc.drawSegment(getSegment(l));

                return;
            }
        }
    }

    public boolean isSelectionPaintable() {
        return isSegmentVisible();
    }

    public boolean isSelectionDraggable() {
        return false;
    }

    /**
     * Type and tip come from the takeover selectable when one is set, and otherwise from the
     * values given at construction or through setLineResource.
     */
    public short getSelectedType() {
        return clearSelectable != null ? clearSelectable.getSelectedType() : selectedType;
    }

    public String getSelectedTip() {
        return clearSelectable != null ? clearSelectable.getSelectedTip() : m_painter.getRscString(tipId);
    }

    public Object getSelectedItem() {
        return getSegmentLine();
    }

    public SeriesFormat getSelectedFormat() {
        return getSegmentLine().getFormat();
    }

    public void setSelectedFormat(SeriesFormat seriesformat) throws CellException {
        getSegmentLine().setFormat(seriesformat);
    }

    protected void setApiParams(boolean flag) {
        if (flag) {
            if (apiSelectionParams == null)
                apiSelectionParams = new PolylineShape();
        } else {
            apiSelectionParams = null;
        }
    }

    private final boolean hasApiParams() {
        return apiSelectionParams != null;
    }

    protected SelectableItem getSelectable() {
        return clearSelectable != null ? clearSelectable : this;
    }

    public SelectionDraggable createSelectionDraggable(SelectionTool selectiontarget) {
        return null;
    }

    public void getAPISelectionParams(int params[]) {
        if (apiSelectable != null)
            apiSelectable.getAPISelectionParams(params);
    }

    public ChartPainter m_painter;

    private ChartElement segmentLine;

    private SelectableItem apiSelectable;

    private SelectableItem clearSelectable;

    private short selectedType;

    protected boolean startCap;

    protected boolean endCap;

    private int tipId;

    protected ListBase segments;

    private PolylineShape apiSelectionParams;

    static Class lineClass;
}
