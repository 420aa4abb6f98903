/*
 * Abstract base for a pivot field node that holds references to item stores and to neighbouring
 * group fields, and leaves item lookup, reset and ungrouping to subclasses. The shared copy and
 * the primary store are fixed at construction. The shared copy also serves as the derived field,
 * and the primary store serves as the base field. The secondary, tertiary and overlay stores are
 * optional, and copyShared carries them over as their destination copies. Several hooks do nothing
 * by default so that subclasses can override only the ones they need.
 */
package pivot;

import app.codec.CellFormat3;
import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.LocaleContext;
import app.codec.SharedCopyable;

import R.DataPointInfo;

public abstract class ViewNode extends SharedCopyable
{
   private int defaultFormat;
   /**
    * Also returned by getDerivedField; setOverlayStore marks it used or unused.
    */
   private final ItemRecord sharedCopy;
   private final ItemRecord primaryStore;
   private ItemRecord secondaryStore;
   private ItemRecord tertiaryStore;
   private ItemRecord overlayStore;
   /**
    * Links in the chain of group fields; copyShared does not carry these over, nor the default
    * format.
    */
   private ItemRecord previousField, nextField, linkedField;

   public ViewNode(ItemRecord sharedCopy, ItemRecord primaryStore)
   {
      this.sharedCopy = sharedCopy;
      this.primaryStore = primaryStore;
      this.secondaryStore = null;
      this.tertiaryStore = null;
   }

   @Override
   public void copyShared(CopySource source, CopyContext context)
   {
      ViewNode other = (ViewNode) source;
      super.copyShared(source, context);
      // Each optional store maps to its destination copy and null stays null; the two final stores
      // are not copied here.
      this.secondaryStore = other.secondaryStore != null ? (ItemRecord) other.secondaryStore.getDstCopy(context) : null;
      this.tertiaryStore = other.tertiaryStore != null ? (ItemRecord) other.tertiaryStore.getDstCopy(context) : null;
      this.overlayStore = other.overlayStore != null ? (ItemRecord) other.overlayStore.getDstCopy(context) : null;
   }

   abstract protected PivotItem2 getBaseItem(int idx);

   abstract protected PivotItem2 getBaseRecord(int idx);

   abstract protected int getNumBaseItems();

   abstract protected PivotItem2 getDerivedItem(int idx);

   abstract protected PivotItem2 getDerivedRecord(int idx);

   abstract protected int getNumDerivedItems();

   abstract protected PivotItem2 findDerivedItem(CellValue value, LocaleContext localeContext);

   /**
    * Add a label; does nothing by default.
    */
   protected void addLabel(PivotItem2 labelItem)
   {
   }

   protected void onItemAdded(PivotItem2 item, int copyTo)
   {
   }

   protected void onItemRemoved(PivotItem2 item, int copyTo)
   {
   }

   protected ItemRecord getSharedCopy()
   {
      return this.sharedCopy;
   }

   /** The field a grouping makes (a manual group's field). */
   protected ItemRecord getDerivedField()
   {
      return this.sharedCopy;
   }

   /** The field grouped. */
   protected ItemRecord getBaseField()
   {
      return this.primaryStore;
   }

   // The chain of group fields made on one field: base, its first group field, the next ...

   protected ItemRecord getPreviousField() { return previousField; }
   protected void setPreviousField(ItemRecord field) { previousField = field; }
   protected ItemRecord getNextField() { return nextField; }
   protected void setNextField(ItemRecord field) { nextField = field; }
   protected ItemRecord getLinkedField() { return linkedField; }
   protected void setLinkedField(ItemRecord field) { linkedField = field; }

   /** The index of the linked group field, 0 when there is none. */
   protected int getLinkedFieldIndex()
   {
      return linkedField != null ? linkedField.getIndex() : 0;
   }

   protected ItemRecord getPrimaryStore()
   {
      return this.primaryStore;
   }

protected ItemRecord getOverlayStore()
{
   return overlayStore;
}

   protected void setOverlayStore(ItemRecord overlayStore)
   {
      this.overlayStore = overlayStore;
      // The shared copy counts as used exactly while an overlay store is set.
      sharedCopy.setUsed(overlayStore != null);
   }

   protected int getDefaultFormat()
   {
      return defaultFormat;
   }

   protected void setDefaultFormat(int defaultFormat)
   {
      this.defaultFormat = defaultFormat;
   }

   protected boolean hasNoPrimaryStore()
   {
      // True when the node was constructed with a null primary store, in which case getBaseField
      // also returns null.
      return this.getPrimaryStore() == null;
   }

   protected ItemRecord getSecondaryStore()
   {
      return secondaryStore;
   }

   protected ItemRecord getTertiaryStore()
   {
      return tertiaryStore;
   }

   protected void setSecondaryStore(ItemRecord secondaryStore)
   {
      this.secondaryStore = secondaryStore;
   }

   protected void setTertiaryStore(ItemRecord tertiaryStore)
   {
      this.tertiaryStore = tertiaryStore;
   }

   abstract protected void resetEntries(boolean clearCriteria) throws PivotErrors;

   abstract protected void resetEntries2(boolean clearCriteria) throws PivotErrors;

   protected void onUpdate()
   {
   }

   protected void onRefresh()
   {
   }

   protected void onCleanup()
   {
   }

   abstract protected void finishRead();

   /**
    * Removes all groups.
    */
   abstract protected void ungroup();

   /**
    * Returns the default format for a value item.
    */
   protected CellFormat3 valueFormatOf(DataPointInfo factory)
   {
      // Subclasses may override this to supply another format.
      return factory.getDefaultValueFormat();
   }
}
