package R;

import app.geometry.RTree;

/**
 * Maps cell ranges into the coordinates of an {@link RTree}: x is the column and y the row. A
 * range's rectangle is half open, so its right and bottom edges lie one past its last column and
 * row, and two ranges overlap in the tree exactly when they share a cell.
 */
public class RangeIndex
{
    /**
     * An R-tree item that stands for a cell range.
     */
    public interface Item extends RTree.Item
    {
        /** The range itself, not a copy. */
        CellRange getRangeDirect();
    }

    public static long makeLeft(final int col)
    {
        return col;
    }

    public static long makeTop(final int row)
    {
        return row;
    }

    public static long makeRight(final int col)
    {
        return (long)col + 1L;
    }

    public static long makeBottom(final int row)
    {
        return (long)row + 1L;
    }

    private RangeIndex()
    {
    }
}
