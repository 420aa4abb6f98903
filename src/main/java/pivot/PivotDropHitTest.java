package pivot;

import R.CellRange;
import R.GridTarget;

class PivotDropHitTest extends GridTarget {
    PivotDropHitTest( SheetSelectionView owner ) {
      super( owner, owner.getSheetViewInfo(), owner.getCursorSsView() );
    }

    /**
     * True when a pivot range of this book is dragged over a cell within its column
     * span, at or above its last row.
     */
    @Override
    public boolean hit()
    {
        // The drag source is checked against this book, so a range dragged from another book never
        // counts as a hit.
        Object source = tool.getDragSource();
        if (source instanceof PivotDragSource) {
            if (((PivotDragSource) source).getPivotRange().getBook() == getBook()) {
                PivotTable range = ((PivotDragSource) source).getPivotRange();
                CellRange r = range.getBounds();
                int row = m_cell.getRow(), col = m_cell.getCol();
                // There is no lower row bound, so any row at or above the bottom of the range
                // within its columns counts, including rows above the range.
                if (col >= r.getCol1() && col <= r.getCol2() && row <= r.getRow2()) {
                    return true;
                }
            }
        }
        return false;
    }
}
