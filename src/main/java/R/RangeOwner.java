package R;

/**
 * Holds a list of cell ranges (areas), for example the areas of a selection.
 */
public interface RangeOwner
{
    /** Number of areas. */
    int getAreaCount();

    /** The area at index, not to be changed by the caller. */
    CellRange2 getAreaConst(int index);
}
