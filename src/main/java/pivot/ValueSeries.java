/*
 * Abstract ViewNode that keeps derived items and derived records in two PivotItem2 arrays. It
 * reads base items from a primary store, or from its shared copy when it has none. Subclasses
 * supply the initial and final values, while this class holds the increment and two flags, both
 * true at construction, that select default initial and final values. copyShared copies these
 * settings and both arrays from another ValueSeries.
 */
package pivot;

import app.codec.CopyContext;
import app.codec.CopySource;

public abstract class ValueSeries extends ViewNode
{
    private final PivotItem2.Array derivedItems;
    private boolean defaultInitialValue;
    private boolean defaultFinalValue;
    private final PivotItem2.Array derivedRecords;
    private double increment;

    public ValueSeries(ItemRecord base, ItemRecord itemRecord, int itemCapacity, int recordCapacity) {
        super(base, itemRecord);
        derivedItems = new PivotItem2.Array();
        derivedItems.safePreAllocate(itemCapacity);
        derivedRecords = new PivotItem2.Array();
        // Only the record array allows duplicates; the item array keeps its default behaviour, and
        // findDerivedItem searches it with findEquals.
        derivedRecords.allowDups();
        derivedRecords.safePreAllocate(recordCapacity);
        defaultInitialValue = true;
        defaultFinalValue = true;
    }

    @Override
    public void copyShared(CopySource copySource, CopyContext copier) {
        // The source must be a ValueSeries or this cast throws ClassCastException. The derived
        // items are copied before the parent's shared state, and the records are copied with
        // shallowCopy after it.
        ValueSeries valueSeries = (ValueSeries) copySource;
        defaultInitialValue = valueSeries.defaultInitialValue;
        defaultFinalValue = valueSeries.defaultFinalValue;
        increment = valueSeries.increment;
        derivedItems.copy(valueSeries.derivedItems,copier);
        super.copyShared(copySource, copier);
        derivedRecords.shallowCopy(valueSeries.derivedRecords,copier);
    }

    public void addLabel(PivotItem2 field){
    derivedItems.add(field);}

    protected void setDerivedItem(PivotItem2 field, int offset){
    derivedItems.setObject(offset,field);}

    protected void insertDerivedItem( PivotItem2 field,  int offset){
    derivedItems.insert(field,offset);}

    protected void compactDerivedItems(){
    derivedItems.compact(0);}

    protected PivotItem2 getBaseItem(int offset){
        // Reads from the shared copy when there is no primary store, and from the primary store
        // otherwise; getBaseRecord and getNumBaseItems choose their source the same way.
        return hasNoPrimaryStore() ?
                getSharedCopy().getItem(offset) : getPrimaryStore().getItem(offset);
    }

    protected PivotItem2 getBaseRecord(int offset){
        return hasNoPrimaryStore() ?
                getSharedCopy().getRecord(offset) : getPrimaryStore().getRecord(offset);
    }

    protected int getNumBaseItems(){
        return hasNoPrimaryStore()?getSharedCopy().getItemCount():
                getPrimaryStore().getItemCount();
    }

    protected PivotItem2 getDerivedItem(int offset){
        return derivedItems.getItem(offset);}

    protected PivotItem2 findDerivedItem(PivotItem2 field){
        // findEquals gives a negative offset when no equal item exists, and that case returns
        // null.
        int offset = derivedItems.findEquals(field);
        return offset>=0?getDerivedItem(offset):null;
    }

    protected PivotItem2 getDerivedRecord(int offset){
        return derivedRecords.getItem(offset);}

    protected int getNumDerivedItems(){
        return derivedItems.getSize();}

    protected void clearDerivedItems(){
        derivedItems.clear();
    }

    protected void preAllocateDerivedItems(int size){
        derivedItems.safePreAllocate(size);}

    protected void setDerivedRecordCount(int size){
        // Resizes the record array to size, passing false as setSize's second argument;
        // setDerivedRecord then fills slots by offset.
        derivedRecords.setSize(size,false);}

    protected void setDerivedRecord(int offset, PivotItem2 field){
        derivedRecords.setObject(offset,field);}

    protected void useIdentityIndex(){
        derivedItems.setNewIndexToIdentity();}

    protected void useUnusedIndex(){
    derivedItems.setNewIndexToUnused();}

    public boolean useDefaultInitialValue()
    {
        return defaultInitialValue;
    }

    public void setUseDefaultInitialValue( boolean b)
    {
        defaultInitialValue = b;
    }

    public boolean useDefaultFinalValue()
    {
        return defaultFinalValue;
    }

    public void setUseDefaultFinalValue( boolean b)
    {
        defaultFinalValue = b;
    }

    public double getIncrement()
    {
        return increment;
    }

    public void setIncrement( double n)
    {
        // increment is 0.0 until it is set here or copied in copyShared.
        increment = n;
    }

    protected abstract double getInitialValue();

    protected abstract double getFinalValue();

    protected abstract void setInitialValue( double n);

    protected abstract void setFinalValue( double n);
}
