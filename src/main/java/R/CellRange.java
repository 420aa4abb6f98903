/*
 * Represents a rectangular block of sheet cells as inclusive, zero-based corners (row1, firstCol)
 * to (row2, lastCol), bounded by row 1048575 and column 16383. Most methods change this object in
 * place: set, intersect, union, add and subtract(CellPosition) overwrite the corners, while the
 * geometric queries only read them. Splitting is done by subtract, which writes up to four pieces
 * into a caller's array, and by fragment, which returns the pieces plus the overlap in a nested
 * Array. The rt methods expose the block to an R-tree in a long coordinate space built by
 * RangeIndex.
 */
package R;

import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.NestedArray;
import app.codec.TextBuffer;
import app.geometry.JdkAdapter;
import app.geometry.LongRect;
import app.geometry.RTree;
import com.mirafen.CellException;

public class CellRange extends CellRange2 implements Copyable, RangeIndex.Item, CopyableObject
{
    private int firstCol;
    private int lastCol;
    private int row1;
    private int row2;
    /**
     * Shared four-slot buffer for subtract(CellRange). Four is the most pieces subtract can
     * produce, and access is serialized by synchronizing on the array.
     */
    private static CellRange[] scratch = { new CellRange(), new CellRange(), new CellRange(), new CellRange() };
    
    /**
     * Shifts rows by n and columns by n2, except along an axis the range fully spans. A start
     * pushed below 0 is pulled back to 0 and the end is moved by the same amount, which keeps the
     * size: rows 2..5 shifted by -4 become -2..1, then 0..3. Ends above the sheet limit are not
     * clamped.
     */
    public void add(final int n, final int n2) {
        if (!this.isWholeCols()) {
            this.row1 += n;
            this.row2 += n;
            if (this.row1 < 0) {
                this.row2 += -this.row1;
                this.row1 = 0;
            }
        }
        if (!this.isWholeRows()) {
            this.firstCol += n2;
            this.lastCol += n2;
            if (this.firstCol < 0) {
                this.lastCol += -this.firstCol;
                this.firstCol = 0;
            }
        }
    }
    
    /**
     * A first of -1 selects every column, 0..16383. Otherwise an empty, reversed or out-of-sheet
     * span is passed to throwSXException before setCols stores it.
     */
    public void checkCols(int first, int last) throws CellException {
        if (first == -1) {
            first = 0;
            last = 16383;
        }
        if (first < 0 || first > last || last > 16383) {
            this.throwSXException((short)7);
        }
        this.setCols(first, last);
    }
    
    /**
     * Follows the same rules as checkCols, applied to rows, with -1 selecting 0..1048575.
     */
    public void checkRows(int first, int last) throws CellException {
        if (first == -1) {
            first = 0;
            last = 1048575;
        }
        if (first < 0 || first > last || last > 1048575) {
            this.throwSXException((short)7);
        }
        this.setRows(first, last);
    }
    
    @Override
    public boolean equals(final CellRange2 cellRange2) {
        // Casts the argument, so it must be a CellRange; only the four corners are compared.
        return this.equals((CellRange)cellRange2);
    }
    
    public boolean equals(final CellRange cellRange) {
        return this.row1 == cellRange.row1 && this.firstCol == cellRange.firstCol && this.row2 == cellRange.row2 && this.lastCol == cellRange.lastCol;
    }
    
    public boolean equals(final int n, final int n2, final int n3, final int n4) {
        return this.row1 == n && this.firstCol == n2 && this.row2 == n3 && this.lastCol == n4;
    }
    
    public void clear() {
    }
    
    public void shrink() {
    }
    
    protected CopySource cloneRange(final CopyContext copyContext) {
        // Builds the copy through newInstance and copy, so a subclass that overrides those gets a
        // copy of its own type and fields.
        final Copyable copyable = this.newInstance(copyContext);
        copyable.copy(this, copyContext);
        return copyable;
    }
    
    public final CopySource clone(final CopyContext copyContext) {
        return this.cloneRange(copyContext);
    }
    
    @Override
    public Copyable newInstance(final CopyContext copyContext) {
        return new CellRange();
    }
    
    @Override
    public void copy(final CopySource copySource, final CopyContext copyContext) {
        final CellRange cellRange = (CellRange)copySource;
        this.row1 = cellRange.row1;
        this.firstCol = cellRange.firstCol;
        this.row2 = cellRange.row2;
        this.lastCol = cellRange.lastCol;
    }
    
    @Override
    public int compare(final CopySource copySource, final CopyContext copyContext) {
        final CellRange cellRange = (CellRange)copySource;
        // Reports only equal (0) or different (1). It gives no ordering, so it cannot be used for
        // sorting.
        return (this.row1 == cellRange.row1 && this.firstCol == cellRange.firstCol && this.row2 == cellRange.row2 && this.lastCol == cellRange.lastCol) ? 0 : 1;
    }
    
    /**
     * Clamps each corner into the sheet on its own and does not reorder the corners, so a range
     * with row1 > row2 stays reversed until normalize is called.
     */
    public void constrain() {
        if (this.row1 < 0) {
            this.row1 = 0;
        }
        else if (this.row1 > 1048575) {
            this.row1 = 1048575;
        }
        if (this.row2 < 0) {
            this.row2 = 0;
        }
        else if (this.row2 > 1048575) {
            this.row2 = 1048575;
        }
        if (this.firstCol < 0) {
            this.firstCol = 0;
        }
        else if (this.firstCol > 16383) {
            this.firstCol = 16383;
        }
        if (this.lastCol < 0) {
            this.lastCol = 0;
        }
        else if (this.lastCol > 16383) {
            this.lastCol = 16383;
        }
    }
    
    /**
     * Returns true only when there is at least one area and every area lies inside this range. n
     * doubles as the result flag and is zeroed at the first area that falls outside, so an owner
     * with no areas also yields false.
     */
    public boolean contains(final RangeOwner rangeOwner) {
        int n = rangeOwner.getAreaCount();
        for (int i = 0; i < n; ++i) {
            if (!this.contains(rangeOwner.getAreaConst(i))) {
                n = 0;
                break;
            }
        }
        return n > 0;
    }
    
    public boolean contains(final CellRange2 cellRange2) {
        return this.contains((CellRange)cellRange2);
    }
    
    public boolean contains(final CellRange cellRange) {
        return this.contains(cellRange.row1, cellRange.firstCol, cellRange.row2, cellRange.lastCol);
    }
    
    public boolean contains(final CellPosition cellPosition) {
        return this.contains(cellPosition.row, cellPosition.col);
    }
    
    /**
     * Testing the two opposite corners is enough, because one rectangle lies inside another
     * exactly when both of its corners do. Arguments are in row, column, row, column order.
     */
    public boolean contains(final int n, final int n2, final int n3, final int n4) {
        return this.contains(n, n2) && this.contains(n3, n4);
    }
    
    public boolean contains(final int n, final int n2) {
        return contains(this.row1, this.firstCol, this.row2, this.lastCol, n, n2);
    }
    
    public static boolean contains(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // Point (n5, n6) is inside rows n..n3 and columns n2..n4, with all bounds inclusive.
        return n5 >= n && n5 <= n3 && n6 >= n2 && n6 <= n4;
    }
    
    public boolean isContainedBy(final int n, final int n2, final int n3, final int n4) {
        return this.row1 >= n && this.firstCol >= n2 && this.row2 <= n3 && this.lastCol <= n4;
    }
    
    public boolean isContainedBy(final CellRange2 cellRange2) {
        return this.isContainedBy((CellRange)cellRange2);
    }
    
    public boolean isContainedBy(final CellRange cellRange) {
        return this.row1 >= cellRange.row1 && this.firstCol >= cellRange.firstCol && this.row2 <= cellRange.row2 && this.lastCol <= cellRange.lastCol;
    }
    
    public boolean isWithinRows(final int n, final int n2) {
        return this.row1 >= n && this.row2 <= n2;
    }
    
    public boolean isWithinCols(final int n, final int n2) {
        return this.firstCol >= n && this.lastCol <= n2;
    }
    
    @Override
    public void copy(final CellRange2 cellRange2) {
        this.copy((CellRange)cellRange2);
    }
    
    public void copy(final CellRange cellRange) {
        this.row1 = cellRange.row1;
        this.firstCol = cellRange.firstCol;
        this.row2 = cellRange.row2;
        this.lastCol = cellRange.lastCol;
    }
    
    public boolean equals(final CellPosition cellPosition) {
        // Matches only a one-cell range sitting at that position.
        return cellPosition.row == this.row1 && this.row1 == this.row2 && cellPosition.col == this.firstCol && this.firstCol == this.lastCol;
    }
    
    public final int getCol1() {
        return this.firstCol;
    }
    
    public final int getCol2() {
        return this.lastCol;
    }
    
    public int getNrCols() {
        // Bounds are inclusive, so columns 3..5 give 5 - 3 + 1 = 3.
        return this.lastCol - this.firstCol + 1;
    }
    
    public int getNrRows() {
        return this.row2 - this.row1 + 1;
    }
    
    public final int getRow1() {
        return this.row1;
    }
    
    public final int getRow2() {
        return this.row2;
    }
    
    public boolean intersect(final CellRange2 cellRange2) {
        return this.intersect(this, (CellRange)cellRange2);
    }
    
    public boolean intersect(final CellRange cellRange) {
        return this.intersect(this, cellRange);
    }
    
    public boolean intersect(final CellRange2 cellRange2, final CellRange2 cellRange3) {
        return this.intersect((CellRange)cellRange2, (CellRange)cellRange3);
    }
    
    public boolean intersect(final CellRange cellRange, final CellRange cellRange2) {
        return this.intersect(cellRange, cellRange2.row1, cellRange2.firstCol, cellRange2.row2, cellRange2.lastCol);
    }
    
    /**
     * Overwrites this range with the overlap, taking the larger start and the smaller end on each
     * axis; for example, rows 0..9 and 5..20 give 5..9. With no overlap the corners cross,
     * isInvalid makes the result false, and this range is still overwritten. Each line reads only
     * the field it writes, so passing this as cellRange works.
     */
    public boolean intersect(final CellRange cellRange, final int row1, final int firstCol, final int row2, final int lastCol) {
        this.firstCol = ((cellRange.firstCol <= firstCol) ? firstCol : cellRange.firstCol);
        this.lastCol = ((cellRange.lastCol >= lastCol) ? lastCol : cellRange.lastCol);
        this.row1 = ((cellRange.row1 <= row1) ? row1 : cellRange.row1);
        this.row2 = ((cellRange.row2 >= row2) ? row2 : cellRange.row2);
        return !this.isInvalid();
    }
    
    public static boolean intersects(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        // The rectangles (n,n2)-(n3,n4) and (n5,n6)-(n7,n8), given as inclusive (row, col)
        // corners, overlap when on both axes neither one starts past the other's end.
        return n <= n7 && n3 >= n5 && n2 <= n8 && n4 >= n6;
    }
    
    public boolean intersects(final int n, final int n2, final int n3, final int n4) {
        return intersects(this.row1, this.firstCol, this.row2, this.lastCol, n, n2, n3, n4);
    }
    
    public boolean intersects(final CellRange2 cellRange2) {
        return this.intersects((CellRange)cellRange2);
    }
    
    public boolean intersects(final CellRange cellRange) {
        return this.intersects(cellRange.row1, cellRange.firstCol, cellRange.row2, cellRange.lastCol);
    }
    
    public boolean isInvalid() {
        // Returns true for reversed corners or for any corner outside rows 0..1048575 or columns
        // 0..16383.
        return this.row1 < 0 || this.row1 > this.row2 || this.row2 > 1048575 || this.firstCol < 0 || this.firstCol > this.lastCol || this.lastCol > 16383;
    }
    
    public boolean isMultipleLevels() {
        // Returns true only for blocks of at least 2 by 2 cells.
        return this.getNrRows() > 1 && this.getNrCols() > 1;
    }
    
    public boolean isSingleCell() {
        return this.row1 == this.row2 && this.firstCol == this.lastCol;
    }
    
    public boolean isSingleCol() {
        return this.firstCol == this.lastCol;
    }
    
    public boolean isSingleRow() {
        return this.row1 == this.row2;
    }
    
    public boolean isWholeCols() {
        // A range covering all 1048576 rows is a set of whole columns; add and
        // subtract(CellPosition) leave its rows untouched.
        return this.getNrRows() == 1048576;
    }
    
    public boolean isWholeRows() {
        // Covering all 16384 columns means the range is a set of whole rows.
        return this.getNrCols() == 16384;
    }
    
    public boolean isWholeSheet() {
        return this.isWholeCols() & this.isWholeRows();
    }
    
    public void normalize() {
        if (this.row1 > this.row2) {
            this.swapRows();
        }
        if (this.firstCol > this.lastCol) {
            this.swapCols();
        }
    }
    
    public void set(final int n, final int n2) {
        this.row2 = n;
        this.row1 = n;
        this.lastCol = n2;
        this.firstCol = n2;
    }
    
    public void set(final int row1, final int firstCol, final int row2, final int lastCol) {
        this.row1 = row1;
        this.firstCol = firstCol;
        this.row2 = row2;
        this.lastCol = lastCol;
    }
    
    public void set(final CellPosition cellPosition, final CellPosition cellPosition2) {
        this.row1 = cellPosition.row;
        this.firstCol = cellPosition.col;
        this.row2 = cellPosition2.row;
        this.lastCol = cellPosition2.col;
    }
    
    public void set(final CellPosition cellAddress) {
        this.row1 = (this.row2 = cellAddress.getRow());
        this.firstCol = (this.lastCol = cellAddress.getCol());
    }
    
    public void setCol1(final int firstCol) {
        this.firstCol = firstCol;
    }
    
    public void setCol2(final int lastCol) {
        this.lastCol = lastCol;
    }
    
    public void setCols(final int firstCol) {
        this.lastCol = firstCol;
        this.firstCol = firstCol;
    }
    
    public void setCols(final int firstCol, final int lastCol) {
        this.firstCol = firstCol;
        this.lastCol = lastCol;
    }
    
    public final void setRow1(final int row1) {
        this.row1 = row1;
    }
    
    public final void setRow2(final int row2) {
        this.row2 = row2;
    }
    
    public void setRows(final int row1) {
        this.row2 = row1;
        this.row1 = row1;
    }
    
    public void setRows(final int row1, final int row2) {
        this.row1 = row1;
        this.row2 = row2;
    }
    
    public CellRange[] subtract(final CellRange2 cellRange2) {
        return this.subtract((CellRange)cellRange2);
    }
    
    public CellRange[] subtract(final CellRange cellRange) {
        // Computes into the shared scratch slots while holding their lock, then copies each piece
        // out so the returned ranges do not alias scratch.
        synchronized (CellRange.scratch) {
            final int subtract = this.subtract(cellRange, CellRange.scratch);
            final CellRange[] array = new CellRange[subtract];
            for (int i = 0; i < subtract; ++i) {
                array[i] = new CellRange(CellRange.scratch[i]);
            }
            return array;
        }
    }
    
    public int subtract(final CellRange2 cellRange2, final CellRange2[] array) {
        return this.subtract((CellRange)cellRange2, (CellRange[])array);
    }
    
    /**
     * Cuts the given range out of this one, writes the remainder into array and returns how many
     * slots were filled; array needs at least four non-null entries. The pieces are a full-width
     * band above the cut, left and right pieces spanning the cut's rows, and a full-width band
     * below. For example, rows 0..9, cols 0..9 minus rows 3..5, cols 2..4 gives 0..2/0..9,
     * 3..5/0..1, 3..5/5..9 and 6..9/0..9, so 4. With no overlap, slot 0 holds this range and 1 is
     * returned; a cut covering this range entirely returns 0.
     */
    public int subtract(final CellRange cellRange, final CellRange[] array) {
        int n = 1;
        final CellRange cellRange2 = new CellRange(this);
        array[0].copy(this);
        // The pieces are measured against a copy of this range, not against slot 0, which is
        // shortened to the band above the cut before the band below is computed.
        final CellRange cellRange3 = new CellRange();
        if (cellRange3.intersect(cellRange2, cellRange)) {
            if (cellRange2.getRow1() < cellRange3.getRow1()) {
                array[0].setRow2(cellRange3.getRow1() - 1);
            }
            else {
                // There is no band above the cut, so slot 0 is discarded and reused by the next
                // piece.
                n = 0;
            }
            if (cellRange2.getCol1() < cellRange3.getCol1()) {
                array[n++].set(cellRange3.getRow1(), cellRange2.getCol1(), cellRange3.getRow2(), cellRange3.getCol1() - 1);
            }
            if (cellRange2.getCol2() > cellRange3.getCol2()) {
                array[n++].set(cellRange3.getRow1(), cellRange3.getCol2() + 1, cellRange3.getRow2(), cellRange2.getCol2());
            }
            if (cellRange2.getRow2() > cellRange3.getRow2()) {
                array[n++].set(cellRange3.getRow2() + 1, cellRange2.getCol1(), cellRange2.getRow2(), cellRange2.getCol2());
            }
        }
        return n;
    }
    
    /**
     * Makes the range relative to cellPosition by subtracting its offset, skipping any axis the
     * range fully spans. Results are not clamped and can go negative.
     */
    public void subtract(final CellPosition cellPosition) {
        if (!this.isWholeCols()) {
            this.row1 -= cellPosition.row;
            this.row2 -= cellPosition.row;
        }
        if (!this.isWholeRows()) {
            this.firstCol -= cellPosition.col;
            this.lastCol -= cellPosition.col;
        }
    }
    
    public CellRange(final int n, final int n2) {
        this.row1 = n;
        this.row2 = n;
        this.firstCol = n2;
        this.lastCol = n2;
    }
    
    public CellRange(final CellPosition cellPosition) {
        this.row1 = (this.row2 = cellPosition.row);
        this.firstCol = (this.lastCol = cellPosition.col);
    }
    
    public CellRange() {
    }
    
    protected CellRange(final CellRange cellRange, final CopyContext copyContext) {
        super(cellRange, copyContext);
    }
    
    public CellRange(final CellRange2 cellRange2) {
        this((CellRange)cellRange2);
    }
    
    public CellRange(final CellRange cellRange) {
        this.row1 = cellRange.row1;
        this.firstCol = cellRange.firstCol;
        this.row2 = cellRange.row2;
        this.lastCol = cellRange.lastCol;
    }
    
    public CellRange(final int n, final int n2, final int n3, final int n4) {
        this.row1 = n;
        this.firstCol = n2;
        this.row2 = n3;
        this.lastCol = n4;
    }
    
    /**
     * Swaps rows with columns corner by corner. No range check is made, so a row beyond 16383
     * becomes an out-of-sheet column.
     */
    public void transpose() {
        final int row1 = this.row1;
        this.row1 = this.firstCol;
        this.firstCol = row1;
        final int row2 = this.row2;
        this.row2 = this.lastCol;
        this.lastCol = row2;
    }
    
    @Override
    public void union(final CellRange2 cellRange2) {
        this.union(this, cellRange2);
    }
    
    public void union(final int n, final int n2, final int n3, final int n4) {
        this.union(this, n, n2, n3, n4);
    }
    
    public void union(final CellRange2 cellRange2, final CellRange2 cellRange3) {
        this.union((CellRange)cellRange2, (CellRange)cellRange3);
    }
    
    public void union(final CellRange cellRange, final CellRange cellRange2) {
        this.union(cellRange, cellRange2.getRow1(), cellRange2.getCol1(), cellRange2.getRow2(), cellRange2.getCol2());
    }
    
    /**
     * Stores the bounding box of cellRange and the given corners, taking the smaller starts and
     * the larger ends. For example, rows 2..4 with rows 7..8 give 2..8, which includes the rows in
     * between.
     */
    public void union(final CellRange cellRange, final int row1, final int firstCol, final int row2, final int lastCol) {
        this.firstCol = ((cellRange.getCol1() >= firstCol) ? firstCol : cellRange.getCol1());
        this.lastCol = ((cellRange.getCol2() <= lastCol) ? lastCol : cellRange.getCol2());
        this.row1 = ((cellRange.getRow1() >= row1) ? row1 : cellRange.getRow1());
        this.row2 = ((cellRange.getRow2() <= row2) ? row2 : cellRange.getRow2());
    }
    
    void swapRows() {
        final int row1 = this.row1;
        this.row1 = this.row2;
        this.row2 = row1;
    }
    
    void swapCols() {
        final int firstCol = this.firstCol;
        this.firstCol = this.lastCol;
        this.lastCol = firstCol;
    }
    
    @Override
    public void putCellInRange(final CellPosition cellPosition) {
        if (cellPosition.getRow() < this.row1) {
            cellPosition.setRow(this.row1);
        }
        else if (cellPosition.getRow() > this.row2) {
            cellPosition.setRow(this.row2);
        }
        if (cellPosition.getCol() < this.firstCol) {
            cellPosition.setCol(this.firstCol);
        }
        else if (cellPosition.getCol() > this.lastCol) {
            cellPosition.setCol(this.lastCol);
        }
    }
    
    @Override
    public String toString() {
        final TextBuffer textBuffer = new TextBuffer();
        // Formats the corners through CellRefs.formatArea with every flag false.
        CellRefs.formatArea(this.row1, this.firstCol, this.row2, this.lastCol, false, false, false, false, false, textBuffer);
        return textBuffer.toString();
    }
    
    @Override
    public void rtOnAdd(final RTree rTree) {
    }
    
    @Override
    public void rtOnRemove(final RTree rTree) {
    }
    
    /**
     * The four edge methods map cell indices into the RangeIndex coordinate space, in which the rt
     * methods compute areas and overlaps.
     */
    protected long left() {
        return RangeIndex.makeLeft(this.firstCol);
    }
    
    protected long top() {
        return RangeIndex.makeTop(this.row1);
    }
    
    protected long right() {
        return RangeIndex.makeRight(this.lastCol);
    }
    
    protected long bottom() {
        return RangeIndex.makeBottom(this.row2);
    }
    
    @Override
    public RTree.Node rtGetNode() {
        return null;
    }
    
    @Override
    public RTree.Item.EType rtGetType() {
        return null;
    }
    
    @Override
    public long rtGetUnionArea(final RTree.Item item) {
        final CellRange rangeDirect = ((RangeIndex.Item)item).getRangeDirect();
        final long min = Math.min(this.left(), rangeDirect.left());
        final long min2 = Math.min(this.top(), rangeDirect.top());
        return (Math.max(this.right(), rangeDirect.right()) - min) * (Math.max(this.bottom(), rangeDirect.bottom()) - min2);
    }
    
    @Override
    public long rtGetIntersectionArea(final RTree.Item item) {
        final CellRange rangeDirect = ((RangeIndex.Item)item).getRangeDirect();
        final long max = Math.max(this.left(), rangeDirect.left());
        final long max2 = Math.max(this.top(), rangeDirect.top());
        final long min = Math.min(this.right(), rangeDirect.right());
        final long min2 = Math.min(this.bottom(), rangeDirect.bottom());
        // Returns 0 when the boxes are apart. Boxes that meet only along an edge give a zero-width
        // product, so they also yield 0.
        if (min < max || min2 < max2) {
            return 0L;
        }
        return (min - max) * (min2 - max2);
    }
    
    @Override
    public long rtGetArea() {
        return (this.right() - this.left()) * (this.bottom() - this.top());
    }
    
    @Override
    public void rtGetRect(final LongRect longRect) {
        longRect.left = this.left();
        longRect.top = this.top();
        longRect.right = this.right();
        longRect.bottom = this.bottom();
    }
    
    @Override
    public long rtGetUnionArea(final LongRect longRect) {
        final long min = Math.min(this.left(), longRect.left);
        final long min2 = Math.min(this.top(), longRect.top);
        return (Math.max(this.right(), longRect.right) - min) * (Math.max(this.bottom(), longRect.bottom) - min2);
    }
    
    @Override
    public void rtUnion(final LongRect longRect) {
        longRect.left = Math.min(longRect.left, this.left());
        longRect.top = Math.min(longRect.top, this.top());
        longRect.right = Math.max(longRect.right, this.right());
        longRect.bottom = Math.max(longRect.bottom, this.bottom());
    }
    
    @Override
    public boolean rtIntersects(final LongRect longRect) {
        // Uses strict comparisons, so a box that touches only along an edge does not count as
        // intersecting.
        return longRect.left < this.right() && longRect.top < this.bottom() && longRect.right > this.left() && longRect.bottom > this.top();
    }
    
    @Override
    public boolean rtIsContainedBy(final LongRect longRect) {
        return longRect.left <= this.left() && longRect.top <= this.top() && longRect.right >= this.right() && longRect.bottom >= this.bottom();
    }
    
    @Override
    public boolean rtContains(final JdkAdapter longPoint) {
        // Left and top edges are inclusive; right and bottom edges are exclusive.
        return longPoint.x >= this.left() && longPoint.x < this.right() && longPoint.y >= this.top() && longPoint.y < this.bottom();
    }
    
    public final void nearestInRange(final CellPosition cellPosition) {
        cellPosition.row = Math.max(this.row1, Math.min(this.row2, cellPosition.row));
        cellPosition.col = Math.max(this.firstCol, Math.min(this.lastCol, cellPosition.col));
    }
    
    @Override
    public CellRange getRangeDirect() {
        return this;
    }
    
    /**
     * Splits this range around the given rectangle and returns pieces that together tile it. The
     * rectangle is first clipped to this range, and with no overlap the array is empty. Left and
     * right pieces span all of this range's rows, top and bottom pieces span only the overlap's
     * columns, and the overlap itself is added last. For example, rows 0..9, cols 0..9 split by
     * rows 3..5, cols 2..4 gives 0..9/0..1, 0..9/5..9, 0..2/2..4, 6..9/2..4 and 3..5/2..4.
     */
    public Array fragment(final int n, final int n2, final int n3, final int n4) {
        final Array array = new Array();
        final CellRange cellRange = new CellRange(n, n2, n3, n4);
        if (cellRange.intersect(this)) {
            if (cellRange.getCol1() > this.getCol1() && cellRange.getCol1() <= this.getCol2()) {
                array.add(new CellRange(this.getRow1(), this.getCol1(), this.getRow2(), cellRange.getCol1() - 1));
            }
            if (cellRange.getCol2() >= this.getCol1() && cellRange.getCol2() < this.getCol2()) {
                array.add(new CellRange(this.getRow1(), cellRange.getCol2() + 1, this.getRow2(), this.getCol2()));
            }
            if (cellRange.getRow1() > this.getRow1() && cellRange.getRow1() <= this.getRow2()) {
                array.add(new CellRange(this.getRow1(), cellRange.getCol1(), cellRange.getRow1() - 1, cellRange.getCol2()));
            }
            if (cellRange.getRow2() >= this.getRow1() && cellRange.getRow2() < this.getRow2()) {
                array.add(new CellRange(cellRange.getRow2() + 1, cellRange.getCol1(), this.getRow2(), cellRange.getCol2()));
            }
            if (this.contains(cellRange)) {
                array.add(new CellRange(cellRange));
            }
        }
        return array;
    }
    
    public int getCellCount() {
        // Returns two, the count of corner indices (0 and 1) used by getRow, getCol, setRow and
        // setCol.
        return 2;
    }
    
    public void setRow(final int n, final int n2) {
        // Index 0 sets the first row and 1 sets the last; any other index throws AssertionError.
        switch (n) {
            case 0: {
                this.row1 = n2;
                break;
            }
            case 1: {
                this.row2 = n2;
                break;
            }
            default: {
                throw new AssertionError();
            }
        }
    }
    
    public void setCol(final int n, final int n2) {
        switch (n) {
            case 0: {
                this.firstCol = n2;
                break;
            }
            case 1: {
                this.lastCol = n2;
                break;
            }
            default: {
                throw new AssertionError();
            }
        }
    }
    
    public int getRow(final int n) {
        // Unlike setRow, any index other than 0 reads the last row instead of failing.
        return (n == 0) ? this.row1 : this.row2;
    }
    
    public int getCol(final int n) {
        return (n == 0) ? this.firstCol : this.lastCol;
    }
    
    /**
     * Growable list of CellRange built on NestedArray.
     */
    public static class Array extends NestedArray
    {
        private CellRange[] items;
        
        public Copyable newInstance(final CopyContext copyContext) {
            return new Array();
        }
        
        @Override
        protected void setArray(final Object[] items) {
            super.setArray(items);
            // Keeps a typed reference to the backing storage each time it is replaced, so get can
            // index it without a cast.
            this.items = (CellRange[])items;
        }
        
        public CellRange get(final int n) {
            return this.items[n];
        }
        
        public Array() {
            super(CellRange.class);
        }
    }
}
