package pivot;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.LocaleContext;
import app.codec.TextBuffer;
import app.codec.StringComparator;

/**
 * Pivot table item holding a text value.
 */

public class SortableItem extends PivotItem2
{
    /**
     * The data used to compare with other items.
     */
    private final TextBuffer compare;

    /**
     * Whether this is a calculated item.
     */
    private boolean calculated;

    /**
     * Construct from a value.
     *
     * @param value            value
     */
    SortableItem(TextBuffer value)
    {
        // Keeps a private copy of the text, so later changes to the caller's value do not reach
        // this item.
        compare = new TextBuffer(value);
        calculated = false;
    }

    /**
     * Construct from another item.
     *
     * @param value            item to copy
     * @param copyContext        copy context
     */
    SortableItem(SortableItem value, CopyContext copyContext)
    {
        super(value, copyContext);
        // The copy gets its own text as well; calculated is filled in by sharedCopy, not here.
        compare = new TextBuffer(value.compare);
    }

    /**
     * Creates and returns a new instance of this copyable object.
     *
     * @param copyContext        copy context, (see CopyContext)
     */
    public Copyable sharedNewInstance(CopyContext copyContext)
    {
        return new SortableItem(this, copyContext);
    }

    /**
     *  Copies information from the source <code>object</code>
     *  to the target (shared) copy of this object.
     *
     * @param value        value
     * @param copyContext        copy context, (see CopyContext)
     */
    public void sharedCopy(CopySource value, CopyContext copyContext)
    {
        // Taken from the source before the superclass copy runs.
        calculated = ((SortableItem) value).calculated;
        super.sharedCopy(value, copyContext);
    }

    /**
     * Returns the key associated with this object.
     */
    protected Object getKey()
    {
        return compare;
    }

    /**
     * Implements the ItemValue compare.
     *
     * @param other            object to compare with this
     */
    public int compare(CopySource other)
    {
        // Text items compare by their text; against other kinds, text sorts after number items and
        // before everything else.
        if (other instanceof SortableItem)
        {
            SortableItem sortableItem = (SortableItem) other;
            return compare.compare(sortableItem.compare);
        }
        return (other instanceof NumberItem) ? 1 : -1;
    }

    /**
     *  Returns the text of this item.
     *
     * @param localeContext            locale context
     */
    protected TextBuffer getValueAsCharBuffer(LocaleContext localeContext)
    {
        return compare;
    }

    /**
     *  Returns the text of this item.
     */
    protected TextBuffer getKeyText()
    {
        return compare;
    }

    /**
     * Stores the text of this item into the given value.
     *
     * @param value        value
     */
    protected void getValueInValue(CellValue value)
    {
        value.setCharBuffer(compare);
    }

    /**
     * Returns the sorting priority.
     */
    protected int getSortingPriority()
    {
        // Fixed rank of text items among item kinds when sorting.
        return 2;
    }

    /**
     *  Compares the text of this item with the text of another one.
     *
     * @param localeContext        locale context, (see LocaleContext)
     * @param compareItem        item to be compared with, (see PivotItem2)
     * @param ignoreSubtotals        not used by this item
     * @param sortOrder        passed on to the text compare
     */
    protected int compare(LocaleContext localeContext, PivotItem2 compareItem, boolean ignoreSubtotals, boolean sortOrder)
    {
        // Assumes the other item is a SortableItem; any other kind throws ClassCastException.
        return compare.compare(localeContext, ((SortableItem) compareItem).compare, sortOrder);
    }

    /**
     * Returns whether this is a calculated item.
     */
    public boolean isCalculated()
    {
        return calculated;
    }

    /**
     * Sets whether this is a calculated item.
     *
     * @param value            true is a calculated item
     */
    protected void setCalculated(boolean value)
    {
        calculated = value;
    }


    /**
     * Key wrapper so the map matches text by the supplied comparator instead of TextBuffer
     * identity.
     */
    private static class HashKey {
        private final TextBuffer text;
        private final int hash;
        private final StringComparator compare;

        public boolean equals(Object other) {
            // Casts without checking, so the table must only ever hold HashKey keys.
            HashKey hashKey = (HashKey) other;
            // The final true is passed to every compare here, so equality follows that comparator
            // mode, and hashCode must agree with it for lookups to work.
            return compare.compare(
                    text.m_chars,
                    text.m_nLength,
                    hashKey.text.m_chars,
                    hashKey.text.m_nLength,
                    true) == 0;
        }

        public int hashCode() {
            return hash;
        }

        protected HashKey(TextBuffer text, StringComparator compare) {
            // Text is copied so a caller changing its buffer later cannot change a stored key's
            // hash.
            this.text = new TextBuffer(text);
            this.compare = compare;
            // Hash is computed once here; the copied text never changes afterwards, so it stays
            // valid.
            hash = compare.hashCode(
                    this.text.m_chars,
                    this.text.m_nLength);
        }
    }

    /**
     * Map keyed by TextBuffer text: get, put, remove and containsKey wrap the key in a HashKey
     * first.
     */
    public static class Hashtable implements java.util.Map {
        private final java.util.Hashtable table;
        private final StringComparator comparator;

        private final Object toHashKey(Object key) {
            return new HashKey((TextBuffer) key, comparator);
        }

        public void clear() {
            table.clear();
        }

        public boolean containsKey(Object key) {
            return table.containsKey(toHashKey(key));
        }

        public boolean containsValue(Object value) {
            return table.containsValue(value);
        }

        public java.util.Set entrySet() {
            return table.entrySet();
        }

        public Object get(Object key) {
            return table.get(toHashKey(key));
        }

        public boolean isEmpty() {
            return table.isEmpty();
        }

        public java.util.Set keySet() {
            // Keys and entries come back as HashKey objects, not the TextBuffer passed to put.
            return table.keySet();
        }

        public Object put(Object key, Object value) {
            return table.put(toHashKey(key), value);
        }

        public void putAll(java.util.Map map) {
            // Adds each entry through put, so its key is wrapped the same way as in put and get.
            for (java.util.Iterator it = map.entrySet().iterator(); it.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
                put(entry.getKey(), entry.getValue());
            }
        }

        public Object remove(Object key) {
            return table.remove(toHashKey(key));
        }

        public int size() {
            return table.size();
        }

        public java.util.Collection values() {
            return table.values();
        }

        Hashtable(StringComparator comparator, int capacity) {
            this.comparator = comparator;
            table = new java.util.Hashtable(capacity);
        }
    }
}
