package pivot;

/**
 * A pivot table on a sheet, as the range API hands it out (R.Selection.getPivotRangeRange). The
 * table's members come with the pivot tables themselves.
 */
public abstract class PivotRange
{
}
