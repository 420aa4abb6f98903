/*
 * Represents an empty source cell as a pivot item. All blank items share one key and compare equal
 * to each other. Their text and cell value come out empty.
 */
package pivot;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

/**
 * The pivot item of an empty source cell: it shows as empty text and sorts after all other items.
 */
public class BlankItem extends PivotItem2
{
    BlankItem()
    {
    }

    public Copyable sharedNewInstance(CopyContext context)
    {
        return new BlankItem();
    }

    /**
     * The class object itself is the key, so all blank items of a field fall on one entry.
     */
    protected Object getKey()
    {
        return BlankItem.class;
    }

    /**
     * Against any other kind of source it returns 1, placing the blank after it.
     */
    public int compare(CopySource source)
    {
        return (source instanceof BlankItem) ? 0 : 1;
    }

    protected TextBuffer getValueAsCharBuffer(LocaleContext context)
    {
        return new TextBuffer();
    }

    protected void getValueInValue(CellValue value)
    {
        value.clear();
    }

    protected int getSortingPriority()
    {
        return 6;
    }

    protected int compare(LocaleContext context, PivotItem2 item, boolean bCase, boolean bAscending)
    {
        return 0;
    }
}
