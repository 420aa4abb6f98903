package R;

/**
 * A cell position: a zero-based row and column. It is the single corner, index 0, of a
 * {@link CopyableObject}.
 */
public class CellPosition implements CopyableObject
{
    /**
     * Public fields with no range check; the range methods treat them as zero-based.
     */
    public int row;
    public int col;

    public CellPosition()
    {
    }

    public CellPosition(final int row, final int col)
    {
        this.row = row;
        this.col = col;
    }

    public int getRow()
    {
        return this.row;
    }

    public int getCol()
    {
        return this.col;
    }

    public void setRow(final int row)
    {
        this.row = row;
    }

    public void setCol(final int col)
    {
        this.col = col;
    }

    /**
     * A position has only corner 0; any other index is an error.
     */
    public void setRow(final int n, final int row)
    {
        // The AssertionError is thrown explicitly, so it is raised whether or not assertions are
        // enabled.
        if (n != 0)
            throw new AssertionError();
        this.row = row;
    }

    public void setCol(final int n, final int col)
    {
        if (n != 0)
            throw new AssertionError();
        this.col = col;
    }
}
