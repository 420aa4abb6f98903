package pivot;

import app.codec.CellValue;
import app.codec.TextBuffer;

/**
 * What names a data cell of a pivot table: its data field, and the fields and items of the lines
 * it stands on (PivotHeaders).
 */
public interface PivotSource
{
    TextBuffer getSummaryName();

    /**
     * The bound for getFieldName, getItemValue and isDateTime: indexes run from 0 to this count
     * less one.
     */
    int getNameCount();

    TextBuffer getFieldName(int index);

    CellValue getItemValue(int index);

    boolean isDateTime(int index);

    boolean isBadRef();
}
