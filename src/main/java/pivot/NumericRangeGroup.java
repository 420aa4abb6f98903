/*
 * Groups a numeric base field into fixed-width ranges between an initial and a final value, with
 * one extra bucket below the start and one above the end. resetEntries2 builds the labels
 * ('<start', one 'low-high' label per increment, then '>end') through the base field's
 * addGroupItem. It either builds from scratch or, when not forced, adds new buckets around the
 * existing ones and reuses their indices. getDerivedItemForValue maps a number to a bucket index;
 * finishRead uses it for every base record, and findDerivedItem uses it for a single cell value.
 * If grouping is disabled, restricted or locked, or the range is invalid, ungroup resets the items
 * and detaches the group.
 */
package pivot;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

import app.math.Numbers;

/**
 * A class to implement numeric grouping.
 */
public class NumericRangeGroup extends DerivedGroup
{
    /** Value that is used as the start of the range. */
    private double initialValue;

    /** Value that is used as the end of the range. */
    private double finalValue;

    /**
     * Constructor
     *
     * @param field            Base field
     * @param nNumDerivedItems Number of derived items
     * @param nNumRecords      Number of base records
     */
    public NumericRangeGroup (ItemRecord field, int nNumDerivedItems,
        int nNumRecords)
    {
        super (field, null, nNumDerivedItems, nNumRecords);
        // Grouping is switched on at construction; ungroup switches it off again, and
        // resetEntries2 will not build while it is off.
        getBaseField ().setGroupingEnabled (true);
    }

    /**
     * Overrides Copyable.
     */
    public Copyable newSharedInstance (CopyContext context)
    {
        // The copy is sized from the source's derived item count and the copied base field's
        // record count; the range bounds are filled in afterwards by copyShared.
        NumericRangeGroup group =
            new NumericRangeGroup (
                (ItemRecord) getBaseField ().getDstCopy (context),
                getNumDerivedItems (), getBaseField ().getCache ().getRecordCount ());
        return group;
    }

    /**
     * Overrides Copyable.
     */
    public void copyShared (CopySource source, CopyContext context)
    {
        NumericRangeGroup group = (NumericRangeGroup)source;
        initialValue = group.initialValue;
        finalValue = group.finalValue;
        super.copyShared (source, context);
    }

    public final double getInitialValue ()
    {
        return initialValue;
    }

    public void setInitialValue (double d)
    {
        initialValue = d;
    }

    public final double getFinalValue ()
    {
        return finalValue;
    }

    public void setFinalValue (double d)
    {
        finalValue = d;
    }

    protected PivotItem2 findDerivedItem (CellValue cValue, LocaleContext context)
    {
        // Non-numeric cells belong to no range bucket and yield null.
        if (!cValue.isNumber ())
        {
            return null;
        }
        double d = cValue.m_nNumber;
        return getDerivedItemForValue (d);
    }

    private void appendNumber (TextBuffer buffer, double number)
    {
        // Whole numbers that fit in an int are written without a decimal part, so 5.0 becomes '5';
        // anything else, such as 2.5 or 1e12, goes through the cache formatter with its decimal
        // separator.
        if (Math.IEEEremainder (number, 1.0) == 0.0 && number <= Integer.MAX_VALUE && number >= Integer.MIN_VALUE)
        {
            buffer.append (String.valueOf ((int)number));
        }
        else
        {
            // append the number as a double.  WE will need that precision
            getBaseField ().getCache ().getFormatter ().append (number, buffer,
                getBaseField ().getCache ().getFormatter ().getBasicLocaleInfo ().m_ctDecimalSeparator);
        }
    }

    protected void resetEntries (boolean bForceBuild)
    throws PivotErrors
    {
        // Entries are built by resetEntries2.
    }
    
    protected void resetEntries2 (boolean bForceBuild)
    throws PivotErrors
    {
        // Ungrouping instead of throwing lets a field that may not be grouped quietly return to
        // its plain items.
        if (!getBaseField ().isGroupingEnabled () || getBaseField ().isGroupingRestricted () || getBaseField ().isGroupingLocked ())
        {
            // not allowed to group!
            ungroup ();
            return;
        }

        // get the current values.
        double pivotStartValue = getInitialValue ();
        // The bounds as they were before any default is applied are kept so the incremental build
        // can tell which buckets already exist.
        double pivotEndValue = getFinalValue ();

        // if one of these are default values then get the datafield values.
        double startValue = Double.MAX_VALUE;
        double endValue = -Double.MAX_VALUE;
        if (useDefaultInitialValue () || useDefaultFinalValue ())
        {
            int nCount = getBaseField ().getItemCount ();
            for (int nField = 0; nField < nCount; nField++)
            {
                double d = getBaseField ().getItem (nField).getRawNumber ();
                if (d < startValue)
                {
                    startValue = d;
                }
                if (d > endValue)
                {
                    endValue = d;
                }
            }
        }

        // if these are default values then update the values.
        if (useDefaultInitialValue ())
        {
            setInitialValue (startValue);
        }
        if (useDefaultFinalValue ())
        {
            setFinalValue (endValue);
        }

        // set up group.
        if (bForceBuild)
        {
            clearGroups ();
        }

        // A relative tolerance of 1e-14, scaled by highValue in the comparisons below, so that an
        // edge equal to highValue up to rounding does not start another bucket.
        double increment = getIncrement ();
        double fudgeSize = .000000000000010;
        double lowValue = getInitialValue ();
        double highValue = getFinalValue ();
        if (lowValue > highValue)
        {
            ungroup ();
            throw new PivotErrors (PivotErrors.eEndingLessThanStart);
        }

        // Allocation size is one slot per whole increment plus three more; for example, 0 to 100
        // by 10 gives 10 + 3 = 13.
        int nLabelSize = (int)((highValue - lowValue) / increment) + 2 + 1;

        // An increment of 0 over a non-empty range divides to Infinity, which casts to
        // Integer.MAX_VALUE and is rejected here.
        if (nLabelSize > 32500)
        {
            // We can't have more than 32500 labels.
            ungroup ();
            throw new PivotErrors (PivotErrors.eTooManyItems);
        }

        allocateDerivedItems (nLabelSize);

        TextBuffer buffer = new TextBuffer ();
        // The '<start' bucket is added on a full build, or on an incremental build only when the
        // start bound has moved; the index argument is -1 on a full build and 0 otherwise.
        if (bForceBuild || pivotStartValue != lowValue)
        {
            buffer.append ('<');
            appendNumber (buffer, getInitialValue ());
            getBaseField ().addGroupItem (buffer, (bForceBuild) ? -1 : 0, false);
        }

        // start our index count here
        int nLowIndex = (bForceBuild) ? -1 : getNumDerivedItems () - 1;

        // the numbers don't match up
        if (!bForceBuild)
        {
            // The new and old start are compared, so a move that is not
            // a whole multiple of the increment makes the existing buckets unusable and forces a
            // full rebuild.
            double fDiff = (lowValue - pivotStartValue);
            // For example, with increment 10, moving the start from 0 to -20 gives -20 % 10 == 0
            // and keeps the buckets, while moving it to -15 gives -5 and forces a rebuild.
            if (fDiff % getIncrement () != 0.0)
            {
                // this looks awry; re-work
                bForceBuild = true;
                // updateDerivedItems runs first; from here on the code takes the full-build path,
                // with nLowIndex set to -1.
                updateDerivedItems ();
                nLowIndex = -1;
            }
        }

        // Starting parameters...
        double dIntermediateLowValue = lowValue;
        // Multiplier for the next bucket edge; each edge is computed as lowValue + n * increment
        // rather than by repeated addition, so rounding error does not build up.
        int nIntermediateValue = 1;

        if (!bForceBuild)
        {
            // New buckets below the old start take indices from 1 upward, right after the '<start'
            // slot.
            int nIntermediateIndex = 1;
            // labels below the original start value
            while (dIntermediateLowValue < pivotStartValue
                    && dIntermediateLowValue < ((1 - fudgeSize) * highValue))
            {
                double dIntermediateHighValue = lowValue + (nIntermediateValue * increment);
                buffer.clear ();
                appendNumber (buffer, dIntermediateLowValue);
                buffer.append ('-');
                // For an integer-only field with a whole increment, a label such as 0-10 becomes
                // 0-9 so neighbouring labels do not overlap; the bucket ending at highValue
                // (within the tolerance) keeps its full end, as in 90-100.
                if (getBaseField ().isIntegerOnly ()
                        && Math.IEEEremainder (increment, 1.0) == 0.0
                        && (dIntermediateHighValue < (1 - fudgeSize) * highValue
                                || dIntermediateHighValue > (1 + fudgeSize) * highValue))
                {
                    // integer labels end one below the next start
                    dIntermediateHighValue -= 1.0;
                }
                appendNumber (buffer, dIntermediateHighValue);
                getBaseField ().addGroupItem (buffer, nIntermediateIndex++, false);
                dIntermediateLowValue = lowValue + (nIntermediateValue * increment);
                nIntermediateValue++;
            }

            // When the new start lies above the old one, the index skips the old buckets below it;
            // for example, old start 0, new start 20 and increment 10 give 1 + (20 - 0) / 10 = 3,
            // so the existing 20-30 bucket is reused.
            if (dIntermediateLowValue > pivotStartValue)
            {
                if (dIntermediateLowValue > pivotEndValue)
                {
                    // The new start lies past the old end, so no existing bucket is reused and the
                    // middle loop is skipped.
                    nIntermediateIndex = -1;
                }
                else
                {
                    nIntermediateIndex +=
                        (int)((dIntermediateLowValue - pivotStartValue) /
                            increment);
                }
            }

            // and the high
            if (nIntermediateIndex > 0 && dIntermediateLowValue < ((1 - fudgeSize) * highValue))
            {
                // Buckets inside the old range are added again at their existing indices, with the
                // last argument true.
                while (dIntermediateLowValue < pivotEndValue && dIntermediateLowValue <= highValue)
                {
                    double dIntermediateHighValue = lowValue + (nIntermediateValue * increment);

                    // While the final bound is unchanged this never breaks early; otherwise it
                    // stops before the bucket that reaches the old or new end and leaves that
                    // bucket to the loop after this block.
                    if ((dIntermediateHighValue >= highValue 
                            || dIntermediateHighValue >= pivotEndValue)
                            &&  
                            highValue != pivotEndValue)
                    {
                        break;
                    }
                    // Add an item within the original range.
                    buffer.clear ();
                    appendNumber (buffer, dIntermediateLowValue);
                    buffer.append ('-');
                    if (getBaseField ().isIntegerOnly ()
                            && Math.IEEEremainder (increment, 1.0) == 0.0
                            && (dIntermediateHighValue < (1 - fudgeSize) * highValue
                                    || dIntermediateHighValue > (1 + fudgeSize) * highValue))
                    {
                        // integer labels end one below the next start
                        dIntermediateHighValue -= 1.0;
                    }
                    appendNumber (buffer, dIntermediateHighValue);
                    getBaseField ().addGroupItem (buffer, nIntermediateIndex++, true);

                    dIntermediateLowValue = lowValue + (nIntermediateValue * increment);
                    nIntermediateValue++;
                }
            }

            // If the end moved, the '>end' bucket is added as new (-1); otherwise it reuses the
            // last existing derived item.
            nLowIndex =
                (highValue != pivotEndValue) ? -1 : getNumDerivedItems () - 1;
        }

        // Add an item for each remaining group.
        while (dIntermediateLowValue < ((1 - fudgeSize) * highValue))
        {
            // This loop produces every bucket on a full build, and on an incremental build any
            // left above the reused ones; it stops once the low edge reaches highValue within the
            // tolerance.
            double dIntermediateHighValue =
                lowValue + (nIntermediateValue * increment);

            buffer.clear ();
            appendNumber (buffer, dIntermediateLowValue);
            buffer.append ('-');
            if (getBaseField ().isIntegerOnly ()
                    && Math.IEEEremainder (increment, 1.0) == 0.0
                    && (dIntermediateHighValue < (1 - fudgeSize) * highValue
                            || dIntermediateHighValue > (1 + fudgeSize) * highValue))
            {
                // integer labels end one below the next start
                dIntermediateHighValue -= 1.0;
            }
            appendNumber (buffer, dIntermediateHighValue);
            getBaseField ().addGroupItem (buffer, -1, false);

            dIntermediateLowValue = lowValue + (nIntermediateValue * increment);
            nIntermediateValue++;
        }

        // Add the final group for values above the range.
        buffer.clear ();
        buffer.append ('>');
        // dIntermediateLowValue now holds the last edge, which is at or just past the final value:
        // 0 to 100 by 10 gives '>100', and so does 0 to 95 by 10.
        appendNumber (buffer, dIntermediateLowValue);
        getBaseField ().addGroupItem (buffer, nLowIndex, true);

        // A full build resets the base field's items, while an incremental build updates the
        // derived items it extended.
        if (bForceBuild)
        {           
            getBaseField ().resetItems ();
        }
        else
        {
            updateDerivedItems ();
        }
       
        getBaseField ().finishItems ();
    }

    protected void finishRead ()
    {
        int nSize = getBaseField ().getCache ().getRecordCount ();
        // Each base record is mapped once, by its raw number, to one of the buckets already
        // allocated, and the result is stored at the record's index.
        allocateRecordItems (nSize);
        for (int i = 0; i < nSize; i++)
        {
            double number = getBaseRecord (i).getRawNumber ();
            PivotItem2 itm = getDerivedItemForValue (number);
            setRecordItem (i, itm);
        }
    }

    /**
     * Returns the Derived PivotItem for the value.
     *
     * @param dValue Base Field value to check for grouping
     * @return       Derived PivotItem
     */
    protected PivotItem2 getDerivedItemForValue (double dValue)
    {
        // Index 0 is the '<start' bucket and the last index is the '>end' bucket.
        if (dValue < getInitialValue ())
        {
            return getDerivedItem (0);
        }
        if (dValue > getFinalValue ())
        {
            return getDerivedItem (getNumDerivedItems () - 1);
        }
        // A value exactly equal to the final value goes into the last range bucket rather than
        // into '>end'.
        if (dValue == getFinalValue ())
        {
            return getDerivedItem (getNumDerivedItems () - 2);
        }
        // Numbers.fudgeSlow with 14 is applied to the quotient before truncation; for example,
        // start 0, increment 10 and value 25 give 2.5, so the index is 1 + 2 = 3, the 20-30
        // bucket.
        double dSegments = Numbers.fudgeSlow ((dValue - getInitialValue ()) / getIncrement (), 14);

        return getDerivedItem (1 + (int)dSegments);
    }

    protected void ungroup ()
    {
        ((usesBaseField ()) ? getBaseField () : getSourceField ()).resetItems ();

        // Grouping is switched off once the items are reset, so a later resetEntries2 returns
        // early until grouping is enabled again.
        getBaseField ().setGroupingEnabled (false);
        getBaseField ().setGroup ((ViewNode)null);
    }
}
