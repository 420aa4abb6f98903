/*
 * Holds one logical value as a pivot item. It gives the item's text, its cell value, a key for
 * finding equal items, and its order among items of other kinds.
 */
package pivot;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

/**
 * Pivot item holding a logical value; FALSE sorts before TRUE.
 */
public class BooleanItem extends PivotItem2
{
    private final boolean value;

    BooleanItem(boolean value)
    {
        this.value = value;
    }

    public Copyable sharedNewInstance(CopyContext context)
    {
        return new BooleanItem(value);
    }

    protected Object getKey()
    {
        return Boolean.valueOf(value);
    }

    boolean booleanValue()
    {
        return value;
    }

    public int compare(CopySource source)
    {
        // Booleans compare as 0 and 1, so FALSE against TRUE gives -1.
        if (source instanceof BooleanItem)
            return (value ? 1 : 0) - (((BooleanItem) source).value ? 1 : 0);
        // Against another kind, a boolean comes after numbers and sortable items (1) and before
        // any other kind (-1).
        return (source instanceof NumberItem || source instanceof SortableItem) ? 1 : -1;
    }

    protected TextBuffer getValueAsCharBuffer(LocaleContext context)
    {
        return new TextBuffer(value ? CellValue.s_true : CellValue.s_false);
    }

    protected void getValueInValue(CellValue cv)
    {
        cv.setValue(value);
    }

    protected int getSortingPriority()
    {
        return 3;
    }

    protected int compare(LocaleContext context, PivotItem2 item, boolean bCase, boolean bAscending)
    {
        // The cast assumes item is a BooleanItem; any other type throws ClassCastException.
        return (value ? 1 : 0) - (((BooleanItem) item).value ? 1 : 0);
    }
}
