/*
 * Abstract base for pivot item lists: subclasses build items from an ItemRecord, return an item by
 * name index, report their size, preallocate, release items and set flags; newSharedInstance here
 * returns null.
 */
package pivot;

import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.SharedCopyable;

/** The base class for pivot item lists */

abstract class ItemListBase extends SharedCopyable
{  
    public Copyable newSharedInstance(CopyContext context)
    {
        return null;
    }
    protected abstract void add();
    protected abstract boolean makeItemList(ItemRecord field, boolean isMember);
    protected abstract PivotItem2 getItemFromRecord(int nameIndex);
    protected abstract int getSize();
    protected abstract void preAllocate(int initialIndex);
    protected abstract void releaseItem();
    protected abstract void setFlags(ItemRecord field);
}
