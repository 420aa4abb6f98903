/*
 * Collects the values of one numeric pivot field as doubles, with NaN marking a blank entry, and
 * keeps bit flags describing what was added. makeItemList turns the stored values into items on an
 * ItemRecord; unless forced, it stops once the distinct count passes 32500. setFlags then copies
 * the flag bits onto the record. getItemFromRecord allocates nothing: it returns one reused
 * NumberItem whose value is overwritten on each call, or a shared BlankItem for NaN, so a returned
 * item is valid only until the next call.
 */
package pivot;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DoubleList;
import app.codec.ModelBase;

/**
 * An item list that stores double type data.
 */
public class NumberItemList extends ItemListBase
{
    // special form of double array list
    private DoubleList values;
    /**
     * Reused for every non-blank lookup in getItemFromRecord; its value changes on each call.
     */
    private NumberItem numberItem;
    /**
     * The single instance returned for every blank (NaN) entry.
     */
    private BlankItem jdkAdapter;

    // flag values for field record
    private int flags;

    // Has the base field number of items been exceeded?
    private boolean overLimit;

    NumberItemList ()
    {
        values = new ItemRecord.CacheDoubleArray ();
        numberItem = new NumberItem (Double.NaN);
        jdkAdapter = new BlankItem ();
        // Starts with bit 2 (only integers) set; addValue clears it at the first fractional value,
        // so an empty or all-integer list keeps it.
        flags = 2;
    }

    /**
     * Overrides Copyable.
     */
    public Copyable newSharedInstance (CopyContext context)
    {
        NumberItemList nic = new NumberItemList ();
        nic.copyShared (this, context);
        return nic;
    }

    /**
     * Overrides Copyable.
     */
    public void copyShared (CopySource source, CopyContext context)
    {
        NumberItemList nic = (NumberItemList)source;

        // The reusable lookup items are not copied, because the new instance's constructor already
        // made its own.
        values.copy (nic.values, context);
        flags = nic.flags;
        overLimit = nic.overLimit;

        super.copyShared (source, context);
    }

    public int compare (CopySource source, CopyContext context)
    {
        if (!(source instanceof NumberItemList))
        {
            return 1;
        }

        NumberItemList numberItemList = (NumberItemList)source;

        boolean bValuesEqual =
            values.equals (numberItemList.values);
        // Lists match only when their values are equal and both are on the same side of the item
        // limit; the result is 0 or 1, never negative, so it reports equality rather than order.
        return (bValuesEqual && (overLimit == numberItemList.overLimit)) ? 0 : 1;
    }

    protected void add ()
    {
        // NaN is the blank marker, so makeItemList and getItemFromRecord both treat this entry as
        // blank.
        values.add (Double.NaN);
        // has blanks
        flags |= 4;
    }

    protected void addValue (double value)
    {
        values.add (value);
        // For example, 4.0 sets bit 1 and leaves bit 2 alone, while 4.5 clears bit 2, which then
        // stays cleared for the rest of the list.
        if (Math.IEEEremainder (value, 1.0) == 0.0)
        {
            flags |= 1;
        }
        else
        {
            // not only integers
            flags &= ~2;
        }

        // has numbers
        flags |= 8;
    }

    protected boolean makeItemList (ItemRecord rec, boolean bForce)
    {
        // Once the limit has been hit, an unforced build returns false at once without touching
        // rec.
        if (overLimit && !bForce)
        {
            return false;
        }

        int n = values.getSize ();
        rec.allocateItems (n);

        for (int i = 0; i < n; i++)
        {
            double dValue = values.getValue (i);
            if (Double.isNaN (dValue))
            {
                rec.addBlankItem (true);
            }
            else
            {
                rec.addNumberItem (dValue, true);
            }

            // Checked after each add: when the 32501st distinct item appears, the partial items
            // are cleared and overLimit is remembered, so later unforced calls fail straight away.
            if (!bForce && rec.getDistinctItemCount () > 32500)
            {
                rec.clearItems ();
                overLimit = true;
                return false;
            }
        }

        return true;
    }

    protected PivotItem2 getItemFromRecord (int index)
    {
        // An out-of-range index gives null rather than an exception.
        if (index < 0 || index >= values.getSize ())
        {
            return null;
        }

        double dValue = values.getValue (index);

        if (Double.isNaN (dValue))
        {
            return jdkAdapter;
        }
        else
        {
            numberItem.setValue (dValue);
            return numberItem;
        }
    }

    protected int getSize ()
    {
        return values.getSize ();
    }

    protected void preAllocate (int n)
    {
        values.preAllocate (n);
    }

    protected void releaseItem ()
    {
    }

    protected void setFlags (ItemRecord rec)
    {
        // An empty list leaves every flag on rec unchanged.
        if (values.getSize () > 0)
        {
            rec.setHasDates (false);
            rec.setHasBlanks ((flags & 4) != 0);
            rec.setHasBooleans (false);

            if ((flags & 8) != 0)
            {
                rec.setHasText (false);
                rec.setHasNumbers (true);
                rec.setOnlyIntegers ((flags & 2) != 0);
            }
            else
            {
                // With values present but bit 8 unset, only blanks were added, so the record is
                // marked as text and its number flag is left as it was.
                rec.setHasText (true);
                rec.setOnlyIntegers (false);
            }
        }
    }

    public class UnitTestInterface extends ModelBase
    {
    }
}
