/*
 * Tracks the selection of one chart view in two stages. A hit test resets the point and mode, the
 * painter walks its items and names a pending item, and commitPending or commitSelection makes
 * that item the current selection. Handles are small squares collected in a Region and shown by
 * inverting pixels, so drawing them twice erases them; updateSelectionRects and setRectsEnabled
 * rely on that. API mode (0) picks an item by type, key and cursor instead of by point. Static
 * helpers build handle squares for points, lines, rectangles and polygons.
 */
package chart;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.NestedArray;
import app.codec.SharedCopyable;
import app.drawing.shapes.Drawing;
import app.drawing.shapes.ShapeSelection;
import app.geometry.DrawingContext;
import app.geometry.Line;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.PolylineShape;
import app.geometry.Region;

import com.mirafen.CellException;

public class SelectionEvent extends SharedCopyable implements Runnable {
    /**
     * The point being hit-tested; set by reset.
     */
    public int m_x;

    public int m_y;

    private ChartView view;

    private SelectableItem selection;

    private SelectableItem pendingItem;

    /**
     * The pending entry's selected object at commit time, so commitSelection can tell when nothing
     * changed.
     */
    private Object committedObject;

    /**
     * Handles currently inverted on screen; tempRects is scratch space for the difference when
     * they change.
     */
    private Region selectionRects;

    private Region tempRects;

    private short mode;

    private boolean rectsEnabled;

    private ShapeSelection selectionParams;

    /**
     * Shared output array: getSelectionCoords returns it, so a later call overwrites earlier
     * results.
     */
    private int[] selectionCoords = new int[2];

    /**
     * Type, key and cursor of the item an API selection looks for.
     */
    private int selectedTypeKey;

    private int cursor;

    private short selectedType;

    SelectionEvent(ChartView chartView) {
        view = chartView;
        selectionRects = new Region();
        tempRects = new Region();
        rectsEnabled = true;
    }

    public Copyable newSharedInstance(CopyContext c) {
        throw new UnsupportedOperationException("Need to implement this?");
    }

    public void copyShared(CopySource source, CopyContext c) {
        throw new UnsupportedOperationException("Need to implement this?");
    }

    /**
     * Pending goes back to the current item, so a following commitSelection sees no change as long
     * as that item's selected object is the same.
     */
    public void cancelPendingSelections() {
        setNewSelectable(selection);
    }

    /**
     * Matches when md has the wanted type and reports the wanted key and cursor. For example,
     * selectedType 3 with key 2 and cursor -1 matches a type 3 item whose parameters load as {2,
     * -1}, and that item becomes pending.
     */
    public boolean checkAPISelection(SelectableItem md) {
        if (md.getSelectedType() == selectedType) {
            loadSelectionCoords(md);
            if (selectionCoords[0] == selectedTypeKey
                    && selectionCoords[1] == cursor) {
                setNewSelectable(md);
                return true;
            }
        }
        return false;
    }

    /** Drops the selection of the shapes drawn on the chart. */
    public void clearDrawingSelections() {
        if (selectionParams != null)
            selectionParams.clearSelection();
    }

    /** The selection of the shapes drawn on the chart changed: the view shows it anew. */
    public void run() {
        view.invalidate();
    }

    public void clearSelections(boolean update) {
        setNewSelectable(null);
        commitSelection(update);
    }

    /**
     * After the deletion, the chart itself becomes the selection.
     */
    public void delete() {
        if (hasSelection()) {
            selection.delete();
            setChartSelection();
        }
    }

    public short getCurSelectedType() {
        return hasSelection() ? selection.getSelectedType() : 0;
    }

    /**
     * Returns the cursor for the handle under the point, or 0. With chartSelection only type 1 is
     * tested, otherwise only types 3 and 4. The handle's index in the region picks the cursor.
     */
    public short hitSizers(int x, int y, boolean chartSelection) {
        short type = getCurSelectedType();
        boolean doHitTest;
        if (chartSelection) {
            doHitTest = (type == 1);
        } else {
            doHitTest = (type == 3 || type == 4);
        }

        if (doHitTest) {
            int rectCount = selectionRects.getNrRects();
            for (short index = 0; index < rectCount; index++) {
                if (selectionRects.getRect(index).contains(x, y))
                    return ChartLimits.getCursor(index);
            }
        }
        return 0;
    }

    public boolean isChartSelection() {
        return getCurSelectedType() == 1;
    }

    /**
     * Selects the chart itself (type 1) through an API lookup with key and cursor -1.
     */
    public void setChartSelection() {
        try {
            setCurSelectedType((short) 1, -1, -1, false);
        } catch (Throwable t) {
        }
    }

    public boolean isAPIMode() {
        return mode == 0;
    }

    public boolean isSelection() {
        return getCurSelectedType() > 0;
    }

    public void setNewSelectable(SelectableItem item) {
        pendingItem = item;
    }

    void commitSelection(boolean final_selection) {
        // Nothing changed when the same item is committed and it still reports the same selected
        // object; the pending item is then dropped with no repaint or notification.
        if (selection == pendingItem && committedObject == getPendingItem()) {
            pendingItem = null;
            return; 
        }

        rectsEnabled = true;
        commitPending();
        // A final selection repaints the handles now; otherwise flag 2 defers that to the view's
        // next updateGUI.
        if (final_selection) {
            updateSelectionRects();
        } else {
            view.requestUpdate(2);
        }
        view.notifySelectionChanged();
    }

    /**
     * Rebuilds the handle region on each paint and inverts it clipped to the content area. When
     * handles are off or not paintable the region is emptied, so a later update starts from
     * nothing drawn.
     */
    void invertSelection(DrawingContext dc) {
        if (hasSelection()) {
            if (rectsEnabled && selection.isSelectionPaintable()) {
            	rebuildSelectionRects();
                MutableBounds clip = getPainter().getContentBounds();
                dc.invert(selectionRects, clip.x, clip.y, clip.width, clip.height);
            } else {
                selectionRects.clear();
            }
        }
    }

    SelectableItem getSelection() {
        return selection;
    }

    Object getSelectedItem() {
        return hasSelection() ? selection.getSelectedItem() : null;
    }

    int[] getSelectionCoords() {
        return loadSelectionCoords(selection);
    }

    String getSelectedTip() {
        return hasSelection() ? selection.getSelectedTip() : null;
    }

    ShapeSelection getSelectionParams() {
        if (selectionParams == null)
            selectionParams = new ShapeSelection(this);
        return selectionParams;
    }

    Object getPendingItem() {
        return hasPending() ? pendingItem.getSelectedItem() : null;
    }

    short getPendingType() {
        return hasPending() ? pendingItem.getSelectedType() : 0;
    }

    /**
     * Clears any pending item so each hit test starts fresh.
     */
    void reset(int x, int y, short mode) {
        m_x = x;
        m_y = y;
        this.mode = mode;
        pendingItem = null;
    }

    /**
     * && binds tighter than ||, so this reads as three current/pending pairs: 9 with 11, 10 with
     * 12, and 4 with 22.
     */
    boolean isConnectorSelection() {
        short current = getCurSelectedType();
        short pending = getPendingType();
        return current == 9
                && pending == 11
                || (current == 10 && pending == 12)
                || (current == 4 && pending == 22);
    }

    boolean isShapeSelection() {
        short type = getCurSelectedType();
        return type == 4
                || type == 22;
    }

    boolean isInteractiveMode() {
        return mode == 1;
    }

    /**
     * Makes the pending item current and remembers its selected object; the pending slot is
     * cleared.
     */
    void commitPending() {
        selection = pendingItem;
        committedObject = getPendingItem();
        pendingItem = null;
    }

    /**
     * Only handles that differ between the old and new region are inverted: unchanged ones stay
     * drawn, old ones are erased and new ones appear. For example, moving between two rectangles
     * that share two corners inverts the other twelve handles.
     */
    void updateSelectionRects() {
        tempRects.copy(selectionRects);
        rebuildSelectionRects();
        tempRects.xor(selectionRects);
        invertRects(tempRects);
        tempRects.clear();
    }

    /**
     * Type 0 clears the selection without repainting handles. Any other type is looked up in API
     * mode, with the painter hit-testing under a null context. With commit, the match becomes
     * current silently. Without commit, a missing match throws CellStringException and a found one
     * goes through commitSelection with its handles deferred.
     */
    public void setCurSelectedType(short type, int typeKey, int cursor, boolean commit) throws CellException {
        switch (type) {
        case 0:
            this.clearSelections(false);
            break;
        default:
            selectedType = type;
            selectedTypeKey = typeKey;
            this.cursor = cursor;
            reset(0, 0, (short) 0);
            getPainter().paintOrHitTest(null, this);
            if (commit) {
                this.commitPending();
            } else {
                if (!hasPending())
                    throw new CellStringException();
                this.commitSelection(false);
            }
        }
    }

    /**
     * Inversion undoes itself: enabling rebuilds and draws the handles, while disabling inverts
     * the same region again to erase it before emptying it.
     */
    void setRectsEnabled(boolean enabled) {
        rectsEnabled = enabled;
        if (enabled) {
            this.rebuildSelectionRects();
            invertRects(selectionRects);
        } else {
            invertRects(selectionRects);
            selectionRects.clear();
        }
    }

    int getSelectedTypeKey() {
        return selectedTypeKey;
    }

    int getCursorPosition() {
        return cursor;
    }

    short getRectCount() {
        return selectedType;
    }

    /**
     * A single handle on the middle vertex; 10 points give index 5.
     */
    public static void getSelRgn4MidPieSlice(Region rects, Polygon poly) {
        int midpoint = poly.npoints / 2;
        addPointRect(rects, poly.xpoints[midpoint], poly.ypoints[midpoint]);
    }

    /**
     * Adds handles at both ends of the first edge, at the last vertex, halfway between the first
     * and last vertex, and on the middle vertex. With first vertex (0,0) and last (10,4), the
     * halfway handle is at (5,2).
     */
    public static void getSelRgn4PieSlice(Region rects, Polygon poly) {
        int x = poly.xpoints[0];
        int y = poly.ypoints[0];
        addSegmentRects(rects, x, y, poly.xpoints[1], poly.ypoints[1], true, true);

        x = poly.xpoints[poly.npoints - 1];
        y = poly.ypoints[poly.npoints - 1];
        addPointRect(rects, x, y);

        addPointRect(rects, poly.xpoints[0] + (x - poly.xpoints[0]) / 2, poly.ypoints[0]
                + (y - poly.ypoints[0]) / 2);

        getSelRgn4MidPieSlice(rects, poly);
    }

    public static void getSelRgn4Polygon(Region rects, Polygon poly) {
        int index = poly.npoints;
        while (index-- > 0) {
            addPointRect(rects, poly.xpoints[index], poly.ypoints[index]);
        }
    }

    // 5x5 handle square centred on the point
    static void addPointRect(Region rects, int x, int y) {
        // The arguments read as left, top, right, bottom: point (10,10) gives the square from 8 to
        // 13 on both axes.
        int offset = 2;
        rects.addRect(x - offset, y - offset, x - offset + 5, y - offset + 5);
    }

    static void addLineRegion(Region rects, Line line, boolean selectMid,
            boolean selectEnds) {
        addSegmentRects(rects, line.x1, line.y1, line.x2, line.y2, selectMid,
                selectEnds);
    }

    static void addSegmentRects(Region rects, int x1, int y1, int x2, int y2,
            boolean selectMid, boolean selectEnds) {
        if (selectEnds) {
            addPointRect(rects, x1, y1);
            addPointRect(rects, x2, y2);
        }
        if (selectMid) {
            addPointRect(rects, x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2);
        }
    }

    /**
     * Handles go only on the first segment and, for three or more points, on the last one; the
     * shape needs at least two points.
     */
    static void addPolylineRegion(Region rects, PolylineShape poly, boolean selectMid, boolean selectEnds) {
        addSegmentRects(rects, poly.xpoints[0], poly.ypoints[0], poly.xpoints[1], poly.ypoints[1], selectMid, selectEnds);
        if (poly.npoints > 2) {
            addSegmentRects(rects, poly.xpoints[poly.npoints - 2], poly.ypoints[poly.npoints - 2], poly.xpoints[poly.npoints - 1], poly.ypoints[poly.npoints - 1], selectMid, selectEnds);
        }
    }

    static void addPolygonPoint(Region rects, Polygon poly) {
        // A vertex a quarter of the way round: 8 points give index 2, and 3 points give index 0.
        int index = poly.npoints * 25 / 100;
        addPointRect(rects, poly.xpoints[index], poly.ypoints[index]);
    }

    static void addRectRegion(Region rects, MutableBounds rect) {
        addRectCorners(rects, rect);
        addRectVerticalMid(rects, rect);
        addRectHorizontalMid(rects, rect);
    }

    /** The handles of a selected chart item: its corners and the middles of its sides. */
    static void addItemRegion(Region rects, MutableBounds item) {
        addRectRegion(rects, item);
    }

    static void addRectMid(Region rects, MutableBounds rect) {
    	addPointRect(rects, rect.midX(), rect.midY());
    }

    static void addRectCorners(Region rects, MutableBounds rect) {
        int x = rect.x;
        int y = rect.y;
        int right = rect.right() - 1;
        int bottom = rect.bottom() - 1;
        addPointRect(rects, x, y);
        addPointRect(rects, right, y);
        addPointRect(rects, x, bottom);
        addPointRect(rects, right, bottom);
    }

    static void addRectVerticalMid(Region rects, MutableBounds rect) {
        int midX = rect.midX();
        addPointRect(rects, midX, rect.y);
        addPointRect(rects, midX, rect.bottom() - 1);
    }

    /**
     * Shrinks the rectangle by 3 on every side, adds its eight handles, then grows it back; the
     * caller's rectangle is changed only during the call.
     */
    static void addRectInset(Region rects, MutableBounds rect) {
        int inset = 3;
        rect.grow(-inset, -inset);
        addRectRegion(rects, rect);
        rect.grow(inset, inset);
    }

    static void addRectHorizontalMid(Region rects, MutableBounds rect) {
        int midY = rect.midY();
        addPointRect(rects, rect.x, midY);
        addPointRect(rects, rect.right() - 1, midY);
    }

    /**
     * One centre handle per bounds object, walking the array from its end.
     */
    static void addObjectRects(Region rects, NestedArray objects) {
        int index = objects.getSize();
        while (index-- > 0) {
            addRectMid(rects, (MutableBounds) objects.getObject(index));
        }
    }

    private void rebuildSelectionRects() {
        selectionRects.clear();
        if (rectsEnabled && hasSelection())
            selection.getSelectionRgn(selectionRects);
    }

    private ChartPainter getPainter() {
        return view.getPainter();
    }

    /**
     * Draws straight to a borrowed device context outside of paint; nothing happens for an empty
     * region or when no context is available.
     */
    private void invertRects(Region rects) {
        if (rects.getNrRects() != 0 && view.ensureDC()) {
            view.dc.invert(rects);
            view.releaseDC();
        }
    }

    private boolean hasSelection() {
        return selection != null;
    }

    /**
     * Both entries default to -1, which stays the result for a null item or for one that writes
     * nothing.
     */
    private int[] loadSelectionCoords(SelectableItem md) {
        selectionCoords[1] = selectionCoords[0] = -1;
        if (md != null)
            md.getAPISelectionParams(selectionCoords);
        return selectionCoords;
    }

    private boolean hasPending() {
        return pendingItem != null;
    }

    public void drawingSelectionChanged() {
    }

    public Drawing getDrawing() {
        return view.getActiveDrawing();
    }
}
