package pivot;

/**
 * Goes through the lines of a pivot table that a view's selection takes, line by line, with the
 * items of each (PivotIterator).
 */
interface PivotCellIterator
{
}
