package R;

/**
 * A cell reference with numbered corners whose rows and columns can be set by index: a cell has
 * one corner (index 0), a range two (0 is the top-left, 1 the bottom-right).
 */
public interface CopyableObject
{
    /** Sets the row of corner n. */
    void setRow(int n, int row);

    /** Sets the column of corner n. */
    void setCol(int n, int col);
}
