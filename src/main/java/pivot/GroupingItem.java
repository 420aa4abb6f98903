/*
 * Builds the derived items of a date grouping and maps each source record's date to one of them.
 * resetEntries fixes the range, checks it, and lays out the labels, with index 0 for dates before
 * the range and the last index for dates after it. finishRead and findDerivedItem then place a
 * date by arithmetic on those indexes. groupBy chooses the unit and is copied along with the
 * shared data. Any range error ungroups the field before it is thrown.
 */
package pivot;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.DateConverter;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

/**
 * A grouping of a field of dates between an initial and a final date: by days (buckets of the
 * increment's number of days, labelled "first date - last date"), by months (the month names) or
 * by years, with an item "&lt;start" before and "&gt;end" after the range for the dates outside it.
 */
public abstract class GroupingItem extends DerivedGroup
{
    /** Units of a date grouping, as the cache's rangePr writes them. */
    public static final int eDays = 3, eMonths = 4, eYears = 6;

    /**
     * A new grouping is by months until setGroupBy changes it.
     */
    private int groupBy = eMonths;

    public GroupingItem(ItemRecord record, ItemRecord source, int itemCapacity, int recordCapacity)
    {
        super(record, source, itemCapacity, recordCapacity);
    }

    /** The field grouped. */
    protected ItemRecord getRecord()
    {
        return getBaseField();
    }

    public int getGroupBy()
    {
        return groupBy;
    }

    public void setGroupBy(int groupBy)
    {
        this.groupBy = groupBy;
    }

    public void copyFrom(CopySource value, CopyContext context)
    {
        groupBy = ((GroupingItem) value).groupBy;
        copyShared(value, context);
    }

    public abstract void setInitialValue(int year, int month, int day, int hour, int minute, int second);

    public abstract void setFinalValue(int year, int month, int day, int hour, int minute, int second);

    private LocaleContext getLocale()
    {
        return getRecord().getCache().getGroup();
    }

    private TextBuffer dateText(double serial)
    {
        // Only the day part of the serial reaches the label; the time is set to midnight.
        DateConverter c = new DateConverter(serial);
        return new DateTimeValue(c.m_nYear, c.m_nMonth, c.m_nDay, 0, 0, 0).getValueAsCharBuffer(getLocale());
    }

    private void addItem(TextBuffer label)
    {
        PivotItem2 item = new SortableItem(label);
        item.setGroup(getLocale());
        addLabel(item);
    }

    /**
     * Makes the group items from the dates of the field: the initial and final dates are its
     * first and last unless given.
     */
    protected void resetEntries(boolean bForceBuild) throws PivotErrors
    {
        ItemRecord base = getRecord();
        // When either end is missing, the range is taken from the earliest and latest date items
        // of the base field, with their time of day dropped by floor.
        if (useDefaultInitialValue() || useDefaultFinalValue()) {
            double first = Double.MAX_VALUE, last = -Double.MAX_VALUE;
            for (int i = 0; i < base.getItemCount(); i++)
                if (base.getItem(i).isDate()) {
                    first = Math.min(first, base.getItem(i).getRawNumber());
                    last = Math.max(last, base.getItem(i).getRawNumber());
                }
            if (useDefaultInitialValue())
                setInitialValue(Math.floor(first));
            if (useDefaultFinalValue())
                setFinalValue(Math.floor(last));
        }
        double start = getInitialValue(), end = getFinalValue();
        if (start > end) {
            ungroup();
            throw new PivotErrors(PivotErrors.eEndingLessThanStart);
        }
        // The test is written as a negation so that a NaN increment is refused too; fewer than one
        // day per bucket cannot be grouped.
        if (groupBy == eDays && !(getIncrement() >= 1)) {
            ungroup();
            throw new PivotErrors(PivotErrors.eIncrementNotPositive);
        }
        clearGroups();
        TextBuffer label = new TextBuffer("<");
        label.append(dateText(start));
        addItem(label);
        // Months take the fixed 12 labels at indexes 1 to 12, whatever years the range spans.
        if (groupBy == eMonths) {
            app.codec.DateFormatInfo info = getLocale().getExtendedLocaleInfo();
            for (int m = 1; m <= 12; m++)
                addItem(new TextBuffer(info.getShortMonthName(m).toString()));
        }
        else if (groupBy == eYears) {
            for (int y = new DateConverter(start).m_nYear; y <= new DateConverter(end).m_nYear; y++)
                addItem(new TextBuffer(String.valueOf(y)));
        }
        else {
            double days = Math.floor(getIncrement());
            // Estimates the item count as buckets plus the two outer items and one more. For
            // example, start 100, end 109 and increment 5 give 9/5+3 = 4.8, well under the limit.
            if ((end - start) / days + 3 > 32500) {
                ungroup();
                throw new PivotErrors(PivotErrors.eTooManyItems);
            }
            // Each bucket covers days days from d, with its last date clipped to end; with the
            // numbers above this gives buckets for days 100 to 104 and 105 to 109.
            for (double d = start; d <= end; d += days) {
                label = new TextBuffer(dateText(d));
                if (days > 1) {
                    label.append(" - ");
                    label.append(dateText(Math.min(d + days - 1, end)));
                }
                addItem(label);
            }
        }
        label = new TextBuffer(">");
        label.append(dateText(end));
        addItem(label);
        // The base field's items are rebuilt after the new group items are in place.
        base.resetItems();
        base.finishItems();
    }

    protected void resetEntries2(boolean bForceBuild) throws PivotErrors
    {
        resetEntries(bForceBuild);
    }

    /** Maps every record's date to its group item; a record holding no date takes none. */
    protected void finishRead()
    {
        int n = getRecord().getCache().getRecordCount();
        allocateRecordItems(n);
        for (int i = 0; i < n; i++) {
            PivotItem2 item = getBaseRecord(i);
            setRecordItem(i, item.isDate() ? getDerivedItemForDate(item.getRawNumber()) : null);
        }
    }

    protected PivotItem2 findDerivedItem(CellValue value, LocaleContext context)
    {
        return value.isNumber() ? getDerivedItemForDate(value.m_nNumber) : null;
    }

    private PivotItem2 getDerivedItemForDate(double serial)
    {
        double start = getInitialValue(), end = getFinalValue();
        double day = Math.floor(serial);
        // Index 0 is the "<start" item and the last index is the ">end" item.
        if (day < start)
            return getDerivedItem(0);
        if (day > end)
            return getDerivedItem(getNumDerivedItems() - 1);
        DateConverter c = new DateConverter(serial);
        if (groupBy == eMonths)
            return getDerivedItem(c.m_nMonth);
        if (groupBy == eYears)
            return getDerivedItem(1 + c.m_nYear - new DateConverter(start).m_nYear);
        // Buckets start at index 1. Day 107 with start 100 and increment 5 gives 1 + (int)(7/5) =
        // 2, the 105-109 bucket.
        return getDerivedItem(1 + (int) ((day - start) / Math.floor(getIncrement())));
    }

    protected void ungroup()
    {
        // Drops the grouping: the base items are rebuilt, grouping is switched off and the field's
        // group is cleared.
        getRecord().resetItems();
        getRecord().setGroupingEnabled(false);
        getRecord().setGroup((ViewNode) null);
    }
}
