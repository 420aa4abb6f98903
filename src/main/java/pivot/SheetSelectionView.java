/*
 * Routes mouse hits over a sheet view's pivot tables to a fixed set of tools and supplies the
 * cursors those tools show. The constructor builds every tool and cursor once; numbered tools
 * receive their number, and cursors are loaded from the pivot resources through the view adapter.
 * selectTool and findAuxHandler each let the superclass try first, then test their own tools in a
 * fixed order and write the winner into slot 0 of the caller's array. Copying through the copy
 * framework is not supported.
 */
package pivot;

import app.clipboard.model.DelegatingTool;
import app.clipboard.model.DropTargetMouser;
import app.clipboard.model.MouseTool;
import app.clipboard.model.ViewAdapter;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

import R.ObjectController;
import R.SheetView;

public class SheetSelectionView extends DelegatingTool {
    /**
     * Cursor handles come from adapter.createCursor in the constructor; getCursorForIndex hands
     * out the four numbered ones, with 0 meaning none.
     */
    private final transient short cursorDefault;
    private final transient short indexCursor1;
    private final transient short indexCursor2;
    private final transient short indexCursor3;
    private final transient short indexCursor4;
    private final transient short cursorSsView;
    private final ObjectController objectController;
    /**
     * Supplies the view adapter and resource group at construction and is returned by
     * getToolContext.
     */
    private final ToolContext toolContext;
    private final transient MouseTool selectionHandler;
    private final transient MouseTool rangeSelector1;
    private final transient MouseTool rangeSelector2;
    private final transient MouseTool rangeSelector3;
    private final transient MouseTool rangeHandler;
    private final transient MouseTool rangeDragTracker1;
    private final transient MouseTool rangeDragTracker2;
    private final transient MouseTool rangeDragTracker3;
    private final transient MouseTool rangeDragTracker4;
    private final transient MouseTool pivotDblClickTool1;
    private final transient MouseTool pivotDblClickTool2;
    private final transient MouseTool pivotDblClickTool3;
    private final transient MouseTool pivotDblClickTool4;
    private transient DropTargetMouser selectionModel;
    private final transient DropTargetMouser fieldDrag1;
    private final transient DropTargetMouser fieldDrag2;
    private final transient DropTargetMouser fieldDrag3;
    private final transient DropTargetMouser fieldDrag4;
    private final transient DropTargetMouser dropHitTest;
    /**
     * Field initializers run after super() returns and before the constructor body, so
     * PivotDropTarget receives this view before the tools, cursors and stored controller are
     * assigned.
     */
    private final transient DropTargetMouser dropTarget = new PivotDropTarget(this);

    public SheetSelectionView(ObjectController objectController, ToolContext toolContext) {
        super(objectController, toolContext);
        this.objectController = objectController;
        this.toolContext = toolContext;
        ViewAdapter adapter = toolContext.getAdapter();
        // Resources are looked up by the tool context's group and used only for the cursor lookups
        // below.
        PivotResources resources = PivotResources.getResources(toolContext.getGroup());
        this.selectionHandler = new SelectionHandler(this);
        // Range selectors take the numbers 1 to 3, while drag trackers, double-click tools and
        // field drags take 1 to 4, each passed as a short.
        this.rangeSelector1 = new PivotRangeSelector(this, (short) 1);
        this.rangeSelector2 = new PivotRangeSelector(this, (short) 2);
        this.rangeSelector3 = new PivotRangeSelector(this, (short) 3);
        this.rangeHandler = new RangeHandler(this);
        this.rangeDragTracker1 = new PivotRangeDragTracker(this, (short) 1);
        this.rangeDragTracker2 = new PivotRangeDragTracker(this, (short) 2);
        this.rangeDragTracker3 = new PivotRangeDragTracker(this, (short) 3);
        this.rangeDragTracker4 = new PivotRangeDragTracker(this, (short) 4);
        this.pivotDblClickTool1 = new PivotDblClickTool(this, (short) 1);
        this.pivotDblClickTool2 = new PivotDblClickTool(this, (short) 2);
        this.pivotDblClickTool3 = new PivotDblClickTool(this, (short) 3);
        this.pivotDblClickTool4 = new PivotDblClickTool(this, (short) 4);
        this.cursorDefault = adapter.createCursor(resources, 1073741882);
        this.indexCursor1 = adapter.createCursor(resources, 1073741879);
        this.indexCursor2 = adapter.createCursor(resources, 1073741880);
        this.indexCursor3 = adapter.createCursor(resources, 1073741878);
        this.indexCursor4 = adapter.createCursor(resources, 1073741881);
        this.cursorSsView = adapter.createCursor(resources, 1073741883);
        this.selectionModel = new PivotDropHandler(this);
        this.fieldDrag1 = new PivotFieldDrag(this, (short) 1);
        this.fieldDrag2 = new PivotFieldDrag(this, (short) 2);
        this.fieldDrag3 = new PivotFieldDrag(this, (short) 3);
        this.fieldDrag4 = new PivotFieldDrag(this, (short) 4);
        this.dropHitTest = new PivotDropHitTest(this);
    }

    /**
     * Both copy hooks are final and throw, so this tool cannot be duplicated through the copy
     * framework and subclasses cannot change that.
     */
    protected final Copyable copy(CopyContext copyContext) {
        throw new UnsupportedOperationException();
    }

    protected final void copyFrom(CopySource copySource, CopyContext copyContext) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the object controller passed to the constructor, whatever the method name suggests.
     */
    protected final ObjectController getSheetViewInfo() {
        return this.objectController;
    }

    protected final ToolContext getToolContext() {
        return this.toolContext;
    }

    protected final short getCursorDefault() {
        return this.cursorDefault;
    }

    protected final short getCursorSsView() {
        return this.cursorSsView;
    }

    protected DropTargetMouser getSelectionModel() {
        return this.selectionModel;
    }

    /**
     * The drop target of a drag from the view's pivot tables while it is over the view: the
     * target the view's tools find under the pointer, else the selection model.
     */
    DropTargetMouser getDropTarget() {
        return this.dropTarget;
    }

    protected boolean selectTool(MouseTool[] handlers) {
        // Only when the superclass finds no handler are the pivot tools tested, so a superclass
        // match always wins.
        boolean findHandler = super.selectTool(handlers);
        if (!findHandler) {
            findHandler = true;
            // The order of tests sets priority. The first handler whose hit() is true wins, even
            // if a later one would also match.
            // The winner is returned through slot 0 of the caller's array, so that array must
            // have at least one element.
            if (this.selectionHandler.hit()) {
                handlers[0] = this.selectionHandler;
            } else if (this.rangeSelector1.hit()) {
                handlers[0] = this.rangeSelector1;
            } else if (this.rangeSelector2.hit()) {
                handlers[0] = this.rangeSelector2;
            } else if (this.rangeSelector3.hit()) {
                handlers[0] = this.rangeSelector3;
            } else if (this.rangeHandler.hit()) {
                handlers[0] = this.rangeHandler;
            } else if (this.rangeDragTracker1.hit()) {
                handlers[0] = this.rangeDragTracker1;
            } else if (this.rangeDragTracker2.hit()) {
                handlers[0] = this.rangeDragTracker2;
            } else if (this.rangeDragTracker3.hit()) {
                handlers[0] = this.rangeDragTracker3;
            } else if (this.rangeDragTracker4.hit()) {
                handlers[0] = this.rangeDragTracker4;
            } else if (this.pivotDblClickTool1.hit()) {
                handlers[0] = this.pivotDblClickTool1;
            } else if (this.pivotDblClickTool2.hit()) {
                handlers[0] = this.pivotDblClickTool2;
            } else if (this.pivotDblClickTool3.hit()) {
                handlers[0] = this.pivotDblClickTool3;
            } else if (this.pivotDblClickTool4.hit()) {
                handlers[0] = this.pivotDblClickTool4;
            } else {
                // With no match the method returns false and leaves handlers untouched.
                findHandler = false;
            }
        }
        return findHandler;
    }

    protected boolean findAuxHandler(MouseTool[] handlers) {
        boolean findAuxHandler = super.findAuxHandler(handlers);
        SheetView ssView = this.objectController.getSSView();
        // Auxiliary tools are tested only when the sheet view is active or its selection display
        // setting equals 1; otherwise the superclass result is returned as is.
        if (!findAuxHandler && (ssView.isActive() || ssView.getSheetViewInfo().getShowSelections() == 1)) {
            findAuxHandler = true;
            // Field drag 4 is tested before 1 to 3, so where its hit area overlaps theirs it takes
            // priority, and the drop hit test comes last.
            if (this.fieldDrag4.hit()) {
                handlers[0] = this.fieldDrag4;
            } else if (this.fieldDrag1.hit()) {
                handlers[0] = this.fieldDrag1;
            } else if (this.fieldDrag2.hit()) {
                handlers[0] = this.fieldDrag2;
            } else if (this.fieldDrag3.hit()) {
                handlers[0] = this.fieldDrag3;
            } else if (this.dropHitTest.hit()) {
                handlers[0] = this.dropHitTest;
            } else {
                findAuxHandler = false;
            }
        }
        return findAuxHandler;
    }

    /**
     * Numbers 1 to 4 map to the cursors built for them; any other number, including 0 or a
     * negative, yields 0.
     */
    protected short getCursorForIndex(short index) {
        switch (index) {
            case 1:
                return this.indexCursor1;
            case 2:
                return this.indexCursor2;
            case 3:
                return this.indexCursor3;
            case 4:
                return this.indexCursor4;
            default:
                return (short) 0;
        }
    }
}
