package pivot;

import R.Sheet;

import com.mirafen.CellException;

/**
 * A pivot table on a sheet, as the range API hands it out (R.Selection.getPivotRangeRange) and
 * the cache manager sees it (PivotTable is the one kind).
 */
public abstract class PivotRange extends app.codec.CopyIndexedObject
{
    /**
     * The sheet the table's cells stand on; getTableArea and getFirstDataCol give positions on it.
     */
    public abstract Sheet getSheet();

    /** The locale group of its book (error tokens, number text). */
    public abstract app.codec.LocaleContext getWorkbook();

    /** The field of the cache field at index. */
    public abstract PivotField getField(int index);

    /**
     * The bound for getField: indexes run from 0 to this count less one.
     */
    public abstract int getFieldCount();

    /** Throws when the table no longer stands soundly on its sheet. */
    public abstract void validate() throws CellException;

    /** Whether its columns fit their contents after each layout. */
    public abstract boolean isAutoFit();

    /** The table without its page fields. */
    public abstract PivotArea getTableArea();

    /**
     * The column where the data cells start; the widths passed to adjustColWidths count from it.
     */
    public abstract int getFirstDataCol();

    /** Adjusts the widths (twips) that fit the contents of the columns from the first data column on. */
    public abstract void adjustColWidths(int[] widths);
}
