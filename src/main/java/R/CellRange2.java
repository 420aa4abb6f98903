package R;

import app.codec.AdapterBase;
import app.codec.CopyContext;

/**
 * Base of a rectangle of cells, rows getRow1()..getRow2() and columns getCol1()..getCol2(), zero
 * based and inclusive. {@link CellRange} holds the bounds and does the work.
 */
public abstract class CellRange2 extends AdapterBase
{
    protected CellRange2()
    {
    }

    /**
     * Passes the prototype and the copy context on to AdapterBase.
     */
    protected CellRange2(final CellRange2 proto, final CopyContext context)
    {
        super(proto, context);
    }

    /**
     * All four bounds are zero-based and inclusive: a single cell has row1 == row2 and col1 ==
     * col2.
     */
    public abstract int getRow1();

    public abstract int getCol1();

    public abstract int getRow2();

    public abstract int getCol2();

    public abstract int getNrRows();

    public abstract int getNrCols();

    /** True when both have the same bounds. */
    public abstract boolean equals(CellRange2 range);

    /** Takes the bounds of range. */
    public abstract void copy(CellRange2 range);

    /** Grows this to the smallest range covering this and range. */
    public abstract void union(CellRange2 range);

    /** True when every cell of range lies in this. */
    public abstract boolean contains(CellRange2 range);

    /**
     * row and col are zero-based, in the same terms as the bounds.
     */
    public abstract boolean contains(int row, int col);

    /**
     * The corners are given in the same order as getRow1, getCol1, getRow2, getCol2.
     */
    public abstract boolean contains(int row1, int col1, int row2, int col2);

    /** True when the ranges share at least one cell. */
    public abstract boolean intersects(CellRange2 range);

    /**
     * Same as intersects(CellRange2) but with the other range given by its corners.
     */
    public abstract boolean intersects(int row1, int col1, int row2, int col2);

    /** Moves the position to the nearest cell inside this range. */
    public abstract void putCellInRange(CellPosition position);
}
