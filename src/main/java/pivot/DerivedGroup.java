package pivot;

/**
 * A grouping of a cache field: its derived items (the group labels) and, for every source record,
 * the derived item its value falls in. The base field's own items stay as they are.
 */
public abstract class DerivedGroup extends ValueSeries
{
    public DerivedGroup(ItemRecord base, ItemRecord source, int itemCapacity, int recordCapacity)
    {
        super(base, source, itemCapacity, recordCapacity);
    }

    /** The field grouped. */
    protected ItemRecord getBaseField()
    {
        return getSharedCopy();
    }

    /** The field the base items are read from when it is not the base field. */
    protected ItemRecord getSourceField()
    {
        return getPrimaryStore();
    }

    protected boolean usesBaseField()
    {
        // With no primary store, the base items are read from the base field itself.
        return hasNoPrimaryStore();
    }

    protected void clearGroups()
    {
        clearDerivedItems();
    }

    protected void allocateDerivedItems(int size)
    {
        preAllocateDerivedItems(size);
    }

    /** Drops the slots of derived items that were given up. */
    protected void updateDerivedItems()
    {
        compactDerivedItems();
    }

    protected void allocateRecordItems(int size)
    {
        // This only sets the record count; the records are filled with setRecordItem afterwards.
        setDerivedRecordCount(size);
    }

    protected void setRecordItem(int record, PivotItem2 item)
    {
        setDerivedRecord(record, item);
    }
}
