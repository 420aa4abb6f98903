package pivot;

import app.ui.DragEvent;
import app.clipboard.model.SavedState;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;

import R.CellRange;
import R.BookEdit;
import R.GridTarget;

import com.mirafen.CellException;

/**
 * Drop target for moving a pivot field into one area of a pivot range. The area is fixed by the
 * cursor type given at construction, and the highlight shows where the field would land.
 */
class PivotFieldDrag extends GridTarget {

    private transient final String resourceText = PivotResources.getResources(getSSView().getGroup()).getString(1073741824);

    // tracking variables
    PivotDragSource draggedSource;

    private SheetSelectionView view;
    private short areaType;

    private PivotTable pivotRange;
    private int dropIndex = -1;
    private CellRange dropArea = new CellRange();
    private ImageObserver pixelRect = new ImageObserver();

    PivotFieldDrag(SheetSelectionView view, short cursorType) {
        super(view, view.getSheetViewInfo(), view.getCursorForIndex(cursorType));

        this.view = view;
        areaType = cursorType;
    }

    /**
     * Accepts only a pivot field dragged from a pivot range in this same book, and only if the
     * field applies to this area. The source, the range and the field are cached here for the
     * later feedback methods.
     */
    public boolean hit() {
        Object object = tool.getDragSource();

        if(!(object instanceof PivotDragSource) || ((PivotDragSource)object).getPivotRange().getBook()!=getBook())
            return false;
        draggedSource = (PivotDragSource)object;
        pivotRange = draggedSource.getPivotRange();
        PivotArea area = pivotRange.getArea(areaType);
        AxisField field = draggedSource.getField();
        if (field == null || !field.appliesTo(area)) return false;

        // a drop on the area's own selection is always accepted
        int row = m_cell.getRow();
        int col = m_cell.getCol();
        if (area.getSelectionArea().contains(row, col))
            return true;
        // Walks the layouts from last to first, so where layouts overlap the one with the higher
        // index decides.
        for (int t = area.getLayoutInfoCount(); t-- > 0;) {
            PivotArea.LayoutInfo linfo = area.getLayoutInfo(t);
            if (linfo != null && linfo.getCellRange().contains(row, col)) {
                // In area type 4 with layout 1, only the top-left cell accepts a drop; the rest of
                // that layout rejects it.
                if (areaType == 4 && t==1) {
                    // only the top-left cell of this layout accepts a drop
                    CellRange range = linfo.getCellRange();
                    return (range.getRow1()==row && range.getCol1()==col);
                }
                return true;
            }
            // for area type 3, also accept a drop above the pivot range within its columns
            if (areaType == 3 && col >= pivotRange.getBounds().getCol1()
                    && col <= pivotRange.getBounds().getCol2() && row < pivotRange.getBounds().getRow1()) return true;
        }
        // Inside the outer area, areas 1 and 2 each accept one triangle, cut by the diagonal of
        // the pixel rectangle. A pixel rectangle with zero height would divide by zero here.
        if (area.getOuterArea().contains(row, col)) {

            switch (areaType) {

                case 1 :
                    // only the lower-left half of the range above the selection accepts a drop
                    getSSView().rangeToPixels(m_cell.getPane(), area.getOuterArea().getRow1(),
                            area.getOuterArea().getCol1(), area.getSelectionArea().getRow1()-1,
                            area.getOuterArea().getCol2(), pixelRect);
                    int x = getX()-pixelRect.left;
                    int y = getY()-pixelRect.top;
                    // The point is rejected when it lies right of the diagonal. For example, with
                    // width 100 and height 50 and the pointer at y 10, any x above 20 is rejected.
                    if (x > pixelRect.getWidth() * y / pixelRect.getHeight()) return false;
                    break;

                case 2 :
                    // only the upper-right half of the range left of the selection accepts a drop
                    getSSView().rangeToPixels(m_cell.getPane(), area.getOuterArea().getRow1(),
                            area.getOuterArea().getCol1(), area.getOuterArea().getRow2(),
                            area.getSelectionArea().getCol1()-1, pixelRect);
                    x = getX()-pixelRect.left;
                    y = getY()-pixelRect.top;
                    if (x < pixelRect.getWidth() * y / pixelRect.getHeight()) return false;
                    break;

                default:
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets dropIndex to the insertion slot between the area's items, from 0 to itemCount, or -1
     * when nothing matches. It returns whether the index changed, so the caller can skip
     * redrawing.
     */
    private boolean updateDropIndex() {
        int saveIndex = dropIndex;

        int row = m_cell.getRow();
        int col = m_cell.getCol();
        PivotArea area = pivotRange.getArea(areaType);
        AxisField dragged = draggedSource.getField();
        dropIndex = -1;

        // Pass 0 matches only an exact hit on a layout. Pass 1 clamps the cell into each layout so
        // one always matches. The loops stop at the first index found.
        for (int t=0; dropIndex<0 && t<2; t++) {
            // when we're outside the relevant Layout, we're moving perpendicularly to it
            // when we're inside the relevant Layout, we find the place after/between/before the items
            for (int l=0; dropIndex<0 && l<area.getLayoutInfoCount(); l++) {
                PivotArea.LayoutInfo linfo = area.getLayoutInfo(l);
                if (linfo == null) continue;
                CellRange range = linfo.getCellRange();
                if (t>0) { // kind of dirty to iterate twice: we first check in "strict" mode, where only
                           // a position exactly on a layout matches.
                           // only if no match we restart with "loose" mode where the position is
                           // clamped into each layout, so that we'll always match.
                    row = Math.min(range.getRow2(), Math.max(range.getRow1(), row));
                    col = Math.min(range.getCol2(), Math.max(range.getCol1(), col));
                }
                if (!range.contains(row, col)) continue;
                if (!linfo.isVisible()) continue;
                if (area.getFieldCount() <= 0) continue;
                if (linfo.isRowDirection()) {
                    // The fractional row plus 0.5 rounds to the nearest item boundary. For
                    // example, rowEx 5.6 with range row1 3 and step 1 gives 6-3, which is slot 3.
                    row = (int)(m_cell.getRowEx()+0.5) - range.getRow1();
                    dropIndex = Math.max(0, Math.min(area.getFieldCount(), row/linfo.getRowStep()));
                    // Next to the dragged field's own slots, the index is moved so that dropping
                    // just beside the field maps to its current position, not one slot off.
                    if (isOnField()) {
                        double offset = m_cell.getRowEx()-range.getRow1();
                        if (offset < dropIndex * linfo.getRowStep()) dropIndex = Math.max(0, dropIndex-1);
                        else if (offset>(dragged.getPosition()+1) * linfo.getRowStep())
                            dropIndex = Math.min(area.getFieldCount(), dragged.getPosition()+2);
                    }
                } else {
                    col = (int)(m_cell.getColEx()+0.5) - range.getCol1();
                    dropIndex = Math.max(0, Math.min(area.getFieldCount(), col/linfo.getColStep()));
                    if (isOnField()) {
                        double offset = m_cell.getColEx()-range.getCol1();
                        if (offset < dropIndex * linfo.getColStep()) dropIndex = Math.max(0, dropIndex-1);
                        else if (offset>(dragged.getPosition()+1) * linfo.getColStep())
                            dropIndex = Math.min(area.getFieldCount(), dragged.getPosition()+2);
                    }
                }
            }
        }
        return dropIndex != saveIndex;
    }

    /**
     * True when the dragged field already sits in this area and dropIndex is directly before or
     * after it, so the drop would leave the order unchanged.
     */
    private boolean isOnField() {
        if (pivotRange.getArea(areaType) != draggedSource.getArea()) return false;
        int position = draggedSource.getField().getPosition();
        return dropIndex==position || dropIndex==position+1;
    }

    private void updateDropArea() {
        PivotArea area = pivotRange.getArea(areaType);
        PivotArea.LayoutInfo linfo = area.getLayoutInfo(0);
        // Returns early when area type 3 has no first layout, and keeps the previous highlight.
        // For other area types a missing layout would fail on the next line.
        if (area.getType() == 3 && linfo == null) return;
        int pos = isOnField() ? draggedSource.getField().getPosition() : dropIndex;
        if (pos < 0 || !linfo.isVisible()) dropArea.copy(area.getSelectionArea());
        else {
            dropArea.copy(linfo.getCellRange());
            if (linfo.isRowDirection()) {
                dropArea.setRow1(dropArea.getRow1() + pos * linfo.getRowStep());
                // An insertion point gives an empty range, with row2 one less than row1, so only
                // the gap is highlighted. When the drop is on the field itself, the range grows by
                // one step to cover the whole field.
                dropArea.setRow2(dropArea.getRow1()-1);
                if (isOnField()) dropArea.setRow2(dropArea.getRow2() + linfo.getRowStep());
            } else {
                dropArea.setCol1(dropArea.getCol1() + pos * linfo.getColStep());
                dropArea.setCol2(dropArea.getCol1()-1);
                if (isOnField()) dropArea.setCol2(dropArea.getCol2() + linfo.getColStep());
            }
        }
    }

    public void beginFocus(DragEvent event) {
        // start the session
        super.beginFocus(event);

        // first feedback
        updateDropIndex();
        updateDropArea();
        // Inverting is its own undo, so each invert() must be paired with another call on the same
        // dropArea. That is why the area is drawn only after it has been updated.
        invert();
    }

    public boolean move() {
        // update feedback
        super.move();
        if (updateDropIndex()) {
            // The old highlight is erased before dropArea changes; erasing it afterwards would
            // leave stale marks on the screen.
            invert();
            updateDropArea();
            invert();
        }
        return true;
    }

   /**
    * The dragged field goes to this area at the slot found, as one undoable edit, and the table
    * is laid out again (last when no slot was found); a drop beside the field's own place leaves
    * it there. A change the table refuses (PivotErrors) is shown and taken back.
    */
   public void drop() {
        if (isOnField())
            return;
        SavedState fields = pivotRange.getFieldsEdit();
        BookEdit edit = tool.wantsUndoableEdit() ? BookEdit.getSheetEdit(getSSView(), resourceText) : null;
        if (edit != null)
            edit.setSecondaryUndo(pivotRange.getFieldsEdit());
        PivotUpdate update = PivotUpdate.start(pivotRange, pivotRange.getBook());
        try {
            // no slot found (an area without fields, or off its fields): the field goes last
            PivotArea area = pivotRange.getArea(areaType);
            area.insertField(draggedSource.getArea(), draggedSource.getField(), dropIndex < 0 ? area.getFieldCount() : dropIndex);
            pivotRange.invalidate();
            update.apply();
        }
        catch (CellException e) {
            fields.undo();
            if (edit != null) {
                edit.die();
                edit = null;
            }
            getSSView().showError(e);
        }
        finally {
            update.finish();
        }
        if (edit != null)
            tool.fireUndoableEdit(edit);
    }

    public void endFocus(DragEvent event) {
        // clear the screen before terminating the session
        invert();

        // end the session
        super.endFocus(event);
    }

    public void invert(DrawingContext context) {
        getSSView().invertDropRange(m_cell.getPane(), context, dropArea);
    }

    public void invert() {
        getSSView().invertDropRange(m_cell.getPane(), dropArea);
    }

}
