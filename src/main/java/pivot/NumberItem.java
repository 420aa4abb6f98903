/*
 * Holds one numeric pivot item: a double value plus a flag that records whether the value is a
 * whole number. The constructor, setValue and sharedCopy keep the flag in step with the value.
 * Both compare methods order items with Numbers.compare on the raw doubles. The value is exposed
 * as a boxed key, as a raw number, as locale-formatted text via appendNumber, or written into a
 * CellValue.
 */
package pivot;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

import app.math.Numbers;

public class NumberItem extends PivotItem2
{
    private double value;
    private int integerFlag;

    NumberItem (double newValue)
    {
        value = newValue;

        // IEEEremainder returns 0 for whole numbers, so 3.0 gives flag 1 and 2.5 gives flag 0; NaN
        // gives NaN, which is not equal to 0, so a NaN value also gets flag 0.
        if (Math.IEEEremainder (value, 1.0) != 0)
        {
            integerFlag = 0;
        }
        else
        {
            integerFlag = 1;
        }
    }

    /**
     * Overrides Copyable.
     */
    public Copyable sharedNewInstance (CopyContext context)
    {
        return new NumberItem (value);
    }

    /**
     * Overrides Copyable.
     */
    public void sharedCopy (CopySource source, CopyContext context)
    {
        NumberItem ni = (NumberItem)source;

        value = ni.value;
        integerFlag = ni.integerFlag;

        super.sharedCopy (source, context);
    }

    protected Object getKey ()
    {
        return new Double (value);
    }

    public int compare (CopySource source)
    {
        if (source instanceof NumberItem)
        {
            NumberItem numberItem = (NumberItem)source;
            // The values are compared directly, so small and very large differences keep their
            // order; the locale-aware compare below uses Numbers.compare too.
            return Numbers.compare (value, numberItem.value);
        }
        else
        {
            // Any copy source that is not a NumberItem gets a negative result, so this item is
            // ordered before it.
            return -1;
        }
    }

    protected boolean supportsAppend ()
    {
        return true;
    }

    protected double getRawNumber ()
    {
        return value;
    }

    protected TextBuffer getValueAsCharBuffer (LocaleContext context)
    {
        TextBuffer buf = new TextBuffer ();
        appendNumber (context, buf, value);
        return buf;
    }

    protected void getValueInValue (CellValue cvExtent)
    {
        cvExtent.setValue (value);
    }

    protected int getSortingPriority ()
    {
        return 1;
    }

    protected int compare (LocaleContext context,
        PivotItem2 pitm, boolean bCase, boolean bAscending)
    {
        // The cast is unchecked, so callers may pass only another NumberItem; any other PivotItem2
        // subclass throws ClassCastException here.
        NumberItem ni = (NumberItem)pitm;
        return Numbers.compare (value, ni.value);
    }

    protected void setValue (double d)
    {
        // The whole-number flag is recomputed exactly as in the constructor, so a reused item
        // never keeps the flag of its previous value.
        value = d;

        if (Math.IEEEremainder (value, 1.0) != 0)
        {
            integerFlag = 0;
        }
        else
        {
            integerFlag = 1;
        }
    }
}
