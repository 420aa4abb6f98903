package pivot;

import java.util.ArrayList;
import java.util.HashMap;

import app.codec.CellValue;
import app.codec.CopyIndexedObject;
import app.codec.DateConverter;
import app.codec.LocaleContext;
import app.codec.DoubleList;
import app.codec.TextBuffer;

/**
 * One field of a pivot cache: its name, its distinct items in the order first met, and for each
 * source record the item it holds and its number (NaN where the record holds no number).
 * A field whose distinct items pass the item limit keeps its numbers but no item list.
 */
public class ItemRecord extends CopyIndexedObject
{
    /** The most distinct items a field can hold. */
    public static final int kMaxItems = 32500;

    private final PivotCache m_cache;
    private int m_nIndex;
    private TextBuffer m_name;
    /**
     * The distinct items, each at the position m_itemIndex records for its key.
     */
    private final ArrayList m_items = new ArrayList();
    private final HashMap m_itemIndex = new HashMap();
    /**
     * For each filed record, the index of its item in m_items; only the first m_nRecords entries
     * count.
     */
    private int[] m_recordItems = new int[0];
    private int m_nRecords;
    /**
     * One number per record read, NaN where a record holds none; it is filled even when the field
     * is over the item limit.
     */
    private final CacheDoubleArray m_numbers = new CacheDoubleArray();
    private boolean m_bHasDates, m_bHasBlanks, m_bHasBooleans, m_bHasText, m_bHasNumbers, m_bOnlyIntegers;
    private boolean m_bOverLimit, m_bHasErrors;
    private boolean m_bGroupingEnabled, m_bUsed;
    private ViewNode m_group;
    /**
     * Set only by finishItems and cleared by setGroup and resetItems. While it is null, the table
     * shows the field's own items.
     */
    private int[] m_groupRecordItems;

    /**
     * The list of doubles in which a cache field gathers its numbers.
     */
    public static class CacheDoubleArray extends DoubleList
    {
    }

    ItemRecord(PivotCache cache, int index, TextBuffer name)
    {
        m_cache = cache;
        m_nIndex = index;
        // The copy index follows the field index; setIndex keeps the two in step.
        setLegacyNewIndex(index);
        m_name = name;
    }

    public PivotCache getCache()
    {
        return m_cache;
    }

    public int getIndex()
    {
        return m_nIndex;
    }

    void setIndex(int index)
    {
        m_nIndex = index;
        setLegacyNewIndex(index);
    }

    public TextBuffer getName()
    {
        return m_name;
    }

    void setName(TextBuffer name)
    {
        m_name = name;
    }

    /**
     * Reads the field's values from the source cells (one per record, null for an empty cell; a
     * number in a date format is a date):
     * a field of numbers and blanks goes through a NumberItemList, others item by item.
     */
    void load(CellValue[] values, boolean[] dates)
    {
        loadValues(values, dates);
        // Records of a number or date grouping are mapped anew onto the fresh values.
        if (m_group instanceof DerivedGroup) {
            resetItems();
            finishItems();
        }
    }

    private void loadValues(CellValue[] values, boolean[] dates)
    {
        clearItems();
        m_numbers.clear();
        m_nRecords = 0;
        m_bOverLimit = m_bHasErrors = false;
        m_bHasDates = m_bHasBlanks = m_bHasBooleans = m_bHasText = m_bHasNumbers = m_bOnlyIntegers = false;
        // The field is numeric when every non-empty value is a number not in a date format; blanks
        // are allowed.
        boolean numeric = true;
        for (int i = 0; i < values.length; i++)
            if (values[i] != null && !values[i].isEmpty() && (!values[i].isNumber() || dates[i]))
                numeric = false;
        if (numeric) {
            NumberItemList list = new NumberItemList();
            list.preAllocate(values.length);
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null || values[i].isEmpty())
                    list.add();
                else
                    list.addValue(values[i].getNumber());
            }
            // makeItemList gives false when the distinct values pass the item limit.
            m_bOverLimit = !list.makeItemList(this, false);
            list.setFlags(this);
            // Numbers are read back from the list record by record, with NaN for a blank.
            for (int i = 0; i < values.length; i++)
                m_numbers.add(list.getItemFromRecord(i).isNumber() ? list.getItemFromRecord(i).getNumberValue() : Double.NaN);
            return;
        }
        // Room for all records at once; otherwise each addItem would grow the array by one.
        allocateItems(values.length);
        for (int i = 0; i < values.length; i++) {
            CellValue v = values[i];
            if (v == null || v.isEmpty()) {
                addBlankItem(true);
                m_bHasBlanks = true;
            }
            else if (v.isNumber() && dates[i]) {
                DateConverter c = new DateConverter(v.getNumber());
                addItem(new DateTimeValue(c.m_nYear, c.m_nMonth, c.m_nDay, c.m_nHour, c.m_nMinute, c.m_nSecond), true);
                m_bHasDates = true;
            }
            else if (v.isNumber()) {
                addNumberItem(v.getNumber(), true);
                m_bHasNumbers = true;
            }
            else if (v.isLogical()) {
                addItem(new BooleanItem(v.getLogical()), true);
                m_bHasBooleans = true;
            }
            else if (v.isError()) {
                addItem(new ErrorItem(v.getError(), false), true);
                m_bHasErrors = true;
            }
            else {
                addItem(new SortableItem(new TextBuffer(v.m_text)), true);
                m_bHasText = true;
            }
            // A date keeps its serial here as well, which is what lets the date bounds read it.
            m_numbers.add(v != null && v.isNumber() ? v.getNumber() : Double.NaN);
        }
    }

    /** Makes room for n more records. */
    void allocateItems(int n)
    {
        if (m_nRecords + n > m_recordItems.length) {
            // The array grows to exactly the size asked, so callers filing many records reserve
            // room first.
            int[] a = new int[m_nRecords + n];
            System.arraycopy(m_recordItems, 0, a, 0, m_nRecords);
            m_recordItems = a;
        }
    }

    void addBlankItem(boolean bRecord)
    {
        addItem(new BlankItem(), bRecord);
    }

    void addNumberItem(double value, boolean bRecord)
    {
        addItem(new NumberItem(value), bRecord);
    }

    /**
     * Adds the item to the field's items unless an equal one is there (texts equal but for case
     * are one item), and when bRecord is set files it as the next record's value.
     */
    void addItem(PivotItem2 item, boolean bRecord)
    {
        Object key = keyOf(item);
        Integer index = (Integer) m_itemIndex.get(key);
        if (index == null) {
            // A new item's index is its position in m_items, and its copy index is set to the same
            // value, which addRecord relies on.
            index = new Integer(m_items.size());
            m_items.add(item);
            item.setLegacyNewIndex(index.intValue());
            m_itemIndex.put(key, index);
            item.setGroup(m_cache.getGroup());
        }
        if (bRecord) {
            allocateItems(1);
            m_recordItems[m_nRecords++] = index.intValue();
        }
    }

    private static Object keyOf(PivotItem2 item)
    {
        Object key = item.getKey();
        // Texts are keyed by their upper-case form, so "abc" and "ABC" are one item; other kinds
        // use their key as it is.
        return item instanceof SortableItem ? key.toString().toUpperCase() : key;
    }

    int getDistinctItemCount()
    {
        return m_items.size();
    }

    void clearItems()
    {
        m_items.clear();
        m_itemIndex.clear();
        // Records are dropped too, since their indexes point into the cleared items.
        m_nRecords = 0;
    }

    /** Whether the field passed the item limit and so has no items. */
    public boolean isOverLimit()
    {
        return m_bOverLimit;
    }

    public int getItemCount()
    {
        return m_items.size();
    }

    public PivotItem2 getItem(int index)
    {
        return (PivotItem2) m_items.get(index);
    }

    /** The index of the item that record r holds, or -1 when the field has no items. */
    public int getRecordItem(int r)
    {
        // A record past the filed ones gives -1.
        return r < m_nRecords ? m_recordItems[r] : -1;
    }

    /** The number record r holds in this field, NaN when it holds none. */
    public double getRecordNumber(int r)
    {
        return m_numbers.getValue(r);
    }

    /** The index of the item shown as text, or -1. */
    public int findItem(String text)
    {
        // Case is ignored, and the first match wins.
        for (int i = 0; i < m_items.size(); i++)
            if (getItemText(i).equalsIgnoreCase(text))
                return i;
        return -1;
    }

    /** The item's text as its cell shows it. */
    public String getItemText(int index)
    {
        return getItem(index).getValueAsCharBuffer(m_cache.getGroup()).toString();
    }

    /** Whether the field holds numbers and no other values but blanks. */
    public boolean isNumeric()
    {
        // Blanks do not count against numeric: numbers and blanks together are numeric.
        return m_bHasNumbers && !m_bHasText && !m_bHasBooleans && !m_bHasDates && !m_bHasErrors;
    }

    void setHasDates(boolean b) { m_bHasDates = b; }
    void setHasBlanks(boolean b) { m_bHasBlanks = b; }
    void setHasBooleans(boolean b) { m_bHasBooleans = b; }
    void setHasText(boolean b) { m_bHasText = b; }
    void setHasNumbers(boolean b) { m_bHasNumbers = b; }
    void setOnlyIntegers(boolean b) { m_bOnlyIntegers = b; }

    public boolean hasDates() { return m_bHasDates; }
    public boolean hasBlanks() { return m_bHasBlanks; }
    public boolean hasBooleans() { return m_bHasBooleans; }
    public boolean hasText() { return m_bHasText; }
    public boolean hasNumbers() { return m_bHasNumbers; }
    public boolean hasOnlyIntegers() { return m_bOnlyIntegers; }

    /** The cache the field belongs to. */
    PivotCache getPivotTable()
    {
        return m_cache;
    }

    int getAllItemCount()
    {
        return getItemCount();
    }

    /** Entries of a group field: the items (groups and single items) it was made with. */
    int getEntryCount()
    {
        return getItemCount();
    }

    PivotItem2 getEntry(int i)
    {
        return getItem(i);
    }

    void addItem(PivotItem2 item)
    {
        addItem(item, false);
    }

    /** Files item, one of this field's items, as the next record's value. */
    void addRecord(PivotItem2 item)
    {
        allocateItems(1);
        m_recordItems[m_nRecords++] = item.getLegacyNewIndex();
    }

    void clearRecords()
    {
        m_nRecords = 0;
    }

    /** This field's item equal to the given one (texts without case), or null. */
    PivotItem2 findItem(PivotItem2 item)
    {
        Integer index = (Integer) m_itemIndex.get(keyOf(item));
        return index == null ? null : getItem(index.intValue());
    }

    /** The item at position i when the items are sorted: by kind, then by value. */
    PivotItem2 getOrderedItem(int i)
    {
        return (PivotItem2) getOrderedItems().get(i);
    }

    /** The items sorted: by kind, then by value. */
    java.util.List getOrderedItems()
    {
        // Sorts a copy, so the item list and the records' indexes stay in place.
        ArrayList sorted = new ArrayList(m_items);
        final app.codec.LocaleContext group = m_cache.getGroup();
        java.util.Collections.sort(sorted, new java.util.Comparator() {
            public int compare(Object a, Object b)
            {
                PivotItem2 x = (PivotItem2) a, y = (PivotItem2) b;
                // Kinds are ordered by priority first (booleans 3 before blanks 6); only items of
                // equal priority are compared by value.
                int d = x.getSortingPriority() - y.getSortingPriority();
                return d != 0 ? d : x.compare(group, y, true, true);
            }
        });
        return sorted;
    }

    /** The item of record r. */
    PivotItem2 getRecord(int r)
    {
        // Record r must have an item, since -1 from getRecordItem is not a valid index.
        return getItem(getRecordItem(r));
    }

    boolean isIntegerOnly() { return m_bOnlyIntegers; }
    boolean isGroupingEnabled() { return m_bGroupingEnabled; }
    void setGroupingEnabled(boolean b) { m_bGroupingEnabled = b; }
    void setUsed(boolean b) { m_bUsed = b; }
    boolean isUsed() { return m_bUsed; }

    /** The field a grouping reads its values from: the field itself. */
    ItemRecord getSource()
    {
        return this;
    }

    int getFieldIndex()
    {
        return m_nIndex;
    }

    /** The locale whose date system turns dates into parts. */
    LocaleContext getDateSystem()
    {
        return m_cache.getGroup();
    }

    /** A field of dates can be grouped by dates. */
    boolean isGroupable()
    {
        return m_bHasDates;
    }

    /** A numeric grouping needs a field of numbers: one with other values is restricted. */
    boolean isGroupingRestricted()
    {
        return !isNumeric();
    }

    /** A field past the item limit has no items to group. */
    boolean isGroupingLocked()
    {
        return m_bOverLimit;
    }

    /** The grouping of this field, or null. */
    public ViewNode getViewNode()
    {
        return m_group;
    }

    void setGroup(ViewNode group)
    {
        m_group = group;
        // A new grouping has no record map yet, so the shown items fall back to the field's own
        // until finishItems runs.
        m_groupRecordItems = null;
    }

    void setViewNode(ViewNode group)
    {
        setGroup(group);
    }

    /**
     * Adds a group label as derived item of the field's grouping: at a slot it had before when
     * index is one, else at the end.
     */
    void addGroupItem(TextBuffer label, int index, boolean bKeep)
    {
        PivotItem2 item = new SortableItem(label);
        item.setGroup(m_cache.getGroup());
        // An index in range replaces that slot; any other index, -1 included, appends the label.
        if (index >= 0 && index < m_group.getNumDerivedItems())
            ((ValueSeries) m_group).setDerivedItem(item, index);
        else
            m_group.addLabel(item);
    }

    /** Drops the records' derived items, to be mapped anew by finishItems. */
    void resetItems()
    {
        m_groupRecordItems = null;
        // The grouping's record count is set to 0 as well, so finishItems starts from nothing.
        if (m_group instanceof ValueSeries)
            ((ValueSeries) m_group).setDerivedRecordCount(0);
    }

    /** Maps every record to its derived item once the group labels are made. */
    void finishItems()
    {
        // finishRead fills the grouping's records first, so the labels must already exist.
        m_group.finishRead();
        // Keyed by identity: a record maps only to the very label object, never to a label with
        // equal text.
        java.util.IdentityHashMap index = new java.util.IdentityHashMap();
        for (int i = 0; i < m_group.getNumDerivedItems(); i++)
            index.put(m_group.getDerivedItem(i), new Integer(i));
        m_groupRecordItems = new int[m_nRecords];
        for (int r = 0; r < m_nRecords; r++) {
            Integer i = (Integer) index.get(m_group.getDerivedRecord(r));
            // A record with no derived item, such as a non-date in a date grouping, gets -1.
            m_groupRecordItems[r] = i == null ? -1 : i.intValue();
        }
    }

    // What the cache part (PivotCacheWriter) states of the field.

    /** Gives the items the book's locale for their texts. */
    void prepare()
    {
        for (int i = 0; i < getItemCount(); i++)
            getItem(i).setGroup(m_cache.getGroup());
    }

    /** The value format of the field's source cells (as knownFormat gives it). */
    public app.codec.CellFormat3 getNumberFormat()
    {
        // A group field has no source column, and an empty cache has no data row to read.
        if (isGroupField() || m_cache.getRecordCount() == 0)
            return null;
        R.Sheet sheet = m_cache.getSourceSheet();
        // Reads the format of the first data row, one below the header row of the source range, in
        // this field's column.
        int index = sheet.getCellFormat(m_cache.getSourceRange().getRow1() + 1, m_cache.getSourceRange().getCol1() + m_nIndex).m_nValueFormat;
        return knownFormat(sheet.getBook().getValueFormat(index), index);
    }

    /** The format with its index as numFmtId when readers know it by that id (0 general excepted), else null. */
    static app.codec.CellFormat3 knownFormat(app.codec.CellFormat3 format, int index)
    {
        // Only ids 1 to 22 and 37 to 49 pass: 14 is kept, while 0 and 30 give null.
        if (format == null || index == 0 || !(index <= 22 || index >= 37 && index <= 49))
            return null;
        // The format's copy index becomes its id, so it is written under that number.
        format.setLegacyNewIndex(index);
        return format;
    }

    /** The cache has no calculated fields. */
    public boolean isCalculated() { return false; }
    public String getFormula00() { return null; }
    /** A group field made on another field (PageField.groupItems), not a column of the source. */
    boolean isGroupField() { return m_nIndex >= m_cache.getSourceRange().getNrCols(); }
    /** Whether the field has a grouping: of its numbers or dates, or its items grouped into a group field. */
    public boolean isGrouped() { return m_group != null; }
    /**
     * A grouped field of the source: it keeps its own items, and its groups derive from them (in
     * place for numbers and dates, in its parent group field for items grouped by hand).
     */
    public boolean isDerived() { return isGrouped() && !isGroupField(); }
    public boolean hasParent() { return getParent() >= 0; }
    /** The group field made on this one, or -1. */
    public int getParent()
    {
        // Only a text grouping whose derived field is another field points to a parent; the
        // derived field itself has none.
        return m_group instanceof MappedSheetView && m_group.getDerivedField() != this ? m_group.getDerivedField().getIndex() : -1;
    }
    /** The field offset group levels out from this one (0 itself), through each group field made on it. */
    ItemRecord getItemAtOffset(int offset)
    {
        ItemRecord field = this;
        // Stops at the last field of the chain, so an offset past its end gives that last field.
        for (int i = 0; i < offset && field.hasParent(); i++)
            field = m_cache.getItemRecord(field.getParent());
        return field;
    }
    public boolean isTextGroup() { return m_group instanceof MappedSheetView; }
    public boolean isDateGroup() { return m_group instanceof RangeItem; }
    /** The field whose items a text group groups. */
    public int getBase00() { return m_group.getBaseField().getIndex(); }
    public int getGroupLabelCount() { return m_group.getNumDerivedItems(); }
    public PivotItem2 getGroupLabel(int i) { return m_group.getDerivedItem(i); }
    public boolean wantAutoStart() { return ((ValueSeries) m_group).useDefaultInitialValue(); }
    public boolean wantAutoEnd() { return ((ValueSeries) m_group).useDefaultFinalValue(); }
    public int getGroupBy() { return ((GroupingItem) m_group).getGroupBy(); }
    public java.util.Calendar getStartDate() { return toCalendar(getStartNum()); }
    public java.util.Calendar getEndDate() { return toCalendar(getEndNum()); }
    public double getGroupInterval() { return ((ValueSeries) m_group).getIncrement(); }
    public double getStartNum() { return ((ValueSeries) m_group).getInitialValue(); }
    public double getEndNum() { return ((ValueSeries) m_group).getFinalValue(); }

    private static java.util.Calendar toCalendar(double serial)
    {
        DateConverter c = new DateConverter(serial);
        return new DateTimeValue(c.m_nYear, c.m_nMonth, c.m_nDay, c.m_nHour, c.m_nMinute, c.m_nSecond).toCalendar();
    }

    /** A text group lists for each item of its base field the group it falls in. */
    public int getDiscreteItemCount() { return m_group.getBaseField().getItemCount(); }
    public int getDiscreteItem(int i)
    {
        PivotItem2 base = m_group.getBaseField().getItem(i);
        // A base item belongs to a group field's item either by equal value (case ignored) or by
        // being the very object among a GroupItem's members; -1 when neither holds.
        for (int g = 0; g < getItemCount(); g++) {
            if (!(getItem(g) instanceof GroupItem) && getItem(g).compare(m_cache.getGroup(), base, false, true) == 0)
                return g;
            for (int m = 0; getItem(g) instanceof GroupItem && m < ((GroupItem) getItem(g)).getMemberCount(); m++)
                if (((GroupItem) getItem(g)).getMember(m) == base)
                    return g;
        }
        return -1;
    }

    public boolean containsSemiMixedTypes() { return containsString() || m_bHasBlanks || m_bHasBooleans || m_bHasErrors; }
    public boolean containsNonDate() { return !m_bHasDates || m_bHasNumbers || containsSemiMixedTypes(); }
    public boolean containsDate() { return m_bHasDates; }
    /** A group field holds the texts of its groups and the items it took over. */
    public boolean containsString()
    {
        // A group field may hold texts without m_bHasText being set, so its items are checked one
        // by one.
        for (int i = 0; !m_bHasText && isGroupField() && i < getItemCount(); i++)
            if (getItem(i).isString())
                return true;
        return m_bHasText;
    }
    public boolean containsBlank() { return m_bHasBlanks; }
    public boolean containsMixedTypes()
    {
        // Numbers and dates count as one kind and blanks as none: text with blanks is not mixed,
        // numbers with booleans are.
        int kinds = (m_bHasText ? 1 : 0) + (m_bHasNumbers || m_bHasDates ? 1 : 0) + (m_bHasBooleans ? 1 : 0) + (m_bHasErrors ? 1 : 0);
        return kinds > 1;
    }
    public boolean containsNumber() { return m_bHasNumbers; }
    public boolean containsInteger() { return m_bHasNumbers && m_bOnlyIntegers; }
    public double getMinValue() { return bound(true); }
    public double getMaxValue() { return bound(false); }
    public String getMinDate() { return app.codec.XmlWriter.CalendarToString(toCalendar(bound(true))); }
    public String getMaxDate() { return app.codec.XmlWriter.CalendarToString(toCalendar(bound(false))); }

    private double bound(boolean min)
    {
        double b = Double.NaN;
        // Over the limit, the cache's record count is used instead of the count of filed records.
        int n = m_bOverLimit ? m_cache.getRecordCount() : m_nRecords;
        for (int r = 0; r < n; r++) {
            double v = getRecordNumber(r);
            // NaN entries are skipped; with no number at all the result stays NaN.
            if (!Double.isNaN(v) && (Double.isNaN(b) || (min ? v < b : v > b)))
                b = v;
        }
        return b;
    }

    /** Whether the field lists its items (a field past the item limit has none). */
    public boolean hasSharedItems() { return !m_bOverLimit && getItemCount() > 0; }

    // The items a pivot table shows: the derived items of the grouping, else the field's own.

    /** Whether the records map onto the labels of a grouping of numbers or dates (the items the table shows). */
    boolean hasGroupItems()
    {
        return m_groupRecordItems != null;
    }

    public int getShownItemCount()
    {
        return hasGroupItems() ? m_group.getNumDerivedItems() : getItemCount();
    }

    public PivotItem2 getShownItem(int index)
    {
        return hasGroupItems() ? m_group.getDerivedItem(index) : getItem(index);
    }

    public int getShownRecordItem(int r)
    {
        // Gives -1 for a record that maps to no derived item.
        return hasGroupItems() ? m_groupRecordItems[r] : getRecordItem(r);
    }

    public String getShownItemText(int index)
    {
        return getShownItem(index).getValueAsCharBuffer(m_cache.getGroup()).toString();
    }

    /** The index of the shown item of that text, or -1. */
    public int findShownItem(String text)
    {
        for (int i = 0; i < getShownItemCount(); i++)
            if (getShownItemText(i).equalsIgnoreCase(text))
                return i;
        return -1;
    }
}
