/*
 * Keeps a derived pivot field whose items group the items of a base field, using an int array that
 * maps each base item index to a derived item index. The mapping is either supplied through
 * setMapping and applied by finishRead, or rebuilt from the derived entries by resetEntries2. Both
 * paths then append one derived item per table record by looking the base record's index up in the
 * mapping. ungroup splices the field out of the previous, next and linked chain that finishRead
 * joins.
 */
package pivot;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.CopyUtil;
import app.codec.LocaleContext;
import app.codec.ChartPainter;
import app.codec.StringComparator;
import app.codec.TextBuffer;

import app.pivot.resources.PivotResources;

public class MappedSheetView extends ViewNode {
    // For each base item index, the index of the derived item that holds it.
    private transient int[] mapping;

    MappedSheetView(ItemRecord derived, ItemRecord base) {
        super(derived, base);
    }

    public Copyable newSharedInstance(CopyContext copyContext) {
        // The copy is built on the destination copies of both fields, and its mapping stays null
        // until copyShared fills it from the source.
        return new MappedSheetView((ItemRecord) getDerivedField().getDstCopy(copyContext), (ItemRecord) getBaseField().getDstCopy(copyContext));
    }

    public void copyShared(CopySource copySource, CopyContext copyContext) {
        mapping = CopyUtil.clone(((MappedSheetView) copySource).mapping);
        super.copyShared(copySource, copyContext);
    }

    protected PivotItem2 getBaseItem(int i) {
        return getBaseField().getItem(i);
    }

    protected PivotItem2 getBaseRecord(int i) {
        return getBaseField().getRecord(i);
    }

    protected int getNumBaseItems() {
        return getBaseField().getItemCount();
    }

    protected PivotItem2 getDerivedItem(int i) {
        return getDerivedField().getItem(i);
    }

    protected PivotItem2 getDerivedRecord(int i) {
        return getDerivedField().getRecord(i);
    }

    protected int getNumDerivedItems() {
        return getDerivedField().getItemCount();
    }

    protected void setMapping(int[] newMapping) {
        mapping = newMapping;
    }

    protected int[] getMapping() {
        return mapping;
    }

    protected PivotItem2 findDerivedItem(CellValue obj, LocaleContext localeContext) {
        return null;
    }

    /**
     * Expects the mapping to be set already, with a slot for every base item, since the loop reads
     * mapping[i] for each index below getAllItemCount.
     */
    protected void finishRead() {
        ItemRecord derived = getDerivedField();
        int linkedIndex = getLinkedFieldIndex();
        // A positive linked index joins this derived field to the linked field in both directions;
        // zero or less leaves the chain alone.
        if (linkedIndex > 0) {
            ItemRecord linked = derived.getPivotTable().getField(linkedIndex);
            setNextField(linked);
            setLinkedField(linked);
            linked.getViewNode().setPreviousField(derived);
        }
        ItemRecord base = getBaseField();
        int count = base.getAllItemCount();
        // Each base item joins the derived item its mapping points to, and derived items that are
        // not GroupItems take no members. Example: mapping {0, 0, 1} adds base items 0 and 1 to
        // derived item 0.
        for (int i = 0; i < count; i++) {
            PivotItem2 item = derived.getItem(this.mapping[i]);
            if (item instanceof GroupItem) {
                ((GroupItem) item).addMember(base.getItem(i));
            }
        }
        int recordCount = derived.getPivotTable().getRecordCount();
        // The base record's index selects a mapping slot, which selects the derived item; with
        // mapping {0, 0, 1}, a record whose base index is 2 gets derived item 1.
        for (int record = 0; record < recordCount; record++) {
            derived.addRecord(derived.getItem(this.mapping[base.getRecord(record).getLegacyNewIndex()]));
        }
    }

    // Returns the first numbered default name not already used by a derived item.
    protected TextBuffer createUniqueName() {
        int itemCount = getDerivedField().getItemCount();
        StringComparator stringComparator = ChartPainter.getStringComparator(getDerivedField().getPivotTable().getLocale());
        TextBuffer textBuffer = new TextBuffer(PivotResources.getResources(getDerivedField().getPivotTable().getLocale()).getString(1073741867));
        int i = 1;
        nextCandidate:
        while (true) {
            // The number i goes into the localized pattern, and a match restarts the scan over all
            // items with i one higher, so names for 1 and 2 already in use give the name for 3.
            TextBuffer textBuffer2 = new TextBuffer(PivotResources.formatString(textBuffer.toString(), Integer.toString(i)));
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                PivotItem2 item = getDerivedField().getItem(itemIndex);
                // Date-time items are skipped, so their text never blocks a candidate.
                if (!(item instanceof DateTimeValue)) {
                    TextBuffer valueAsCharBuffer = item.getValueAsCharBuffer(getDerivedField().getPivotTable().getLocale());
                    if (stringComparator.compare(textBuffer2.m_chars, textBuffer2.m_nLength, valueAsCharBuffer.m_chars, valueAsCharBuffer.m_nLength, true) == 0) {
                        i++;
                        continue nextCandidate;
                    }
                }
            }
            return textBuffer2;
        }
    }

    protected void resetEntries(boolean flag) {
        ItemRecord derived = getDerivedField();
        ItemRecord base = getBaseField();
        int baseItem = getNumBaseItems();
        // Copies, in ordered sequence, only those base items whose uninitialized index flag is
        // set.
        for (int i = 0; i < baseItem; i++) {
            PivotItem2 item = base.getOrderedItem(i);
            if (item.isUninitializedIndexFlag()) {
                derived.addItem(item);
            }
        }
    }

    protected void resetEntries2(boolean flag) {
        // The array is recreated at full base size, so base items that no entry names keep the
        // default 0 and map to derived entry 0.
        this.mapping = new int[getBaseField().getAllItemCount()];
        ItemRecord derived = getDerivedField();
        ItemRecord base = getBaseField();
        int entryCount = derived.getEntryCount();
        for (short s = 0; s < entryCount; s = (short) (s + 1)) {
            PivotItem2 entry = derived.getEntry(s);
            if (entry instanceof GroupItem) {
                GroupItem groupItem = (GroupItem) entry;
                int memberCount = groupItem.getMemberCount();
                for (int i = 0; i < memberCount; i++) {
                    // Every member of a group maps to the group's entry index, and a base item
                    // named by two entries ends with the later one.
                    this.mapping[base.findItem(groupItem.getMember(i)).getLegacyNewIndex()] = s;
                }
            } else {
                this.mapping[base.findItem(entry).getLegacyNewIndex()] = s;
            }
        }
        // Records are rebuilt only after the mapping is complete, since each record's derived item
        // is read from it.
        derived.clearRecords();
        int recordCount = derived.getPivotTable().getRecordCount();
        for (int record = 0; record < recordCount; record++) {
            derived.addRecord(derived.getItem(this.mapping[base.getRecord(record).getLegacyNewIndex()]));
        }
    }

    protected void ungroup() {
        ItemRecord derived = getDerivedField();
        ItemRecord previous = getPreviousField();
        ViewNode previousNode = previous.getViewNode();
        ItemRecord next = getNextField();
        // The previous node's linked and next references now skip this derived field.
        previousNode.setLinkedField(next);
        previousNode.setNextField(next);
        if (next != null) {
            next.getViewNode().setPreviousField(previous);
        } else if (previous == getBaseField()) {
            previous.setViewNode((ViewNode) null);
        }
        derived.getPivotTable().removeField(derived);
    }
}
