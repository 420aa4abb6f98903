package pivot;

import app.codec.TextBuffer;

/**
 * A field of a pivot table over one cache field: the area it stands in (row, column, page or
 * none), the item its page selects, and the items it hides.
 */
public class PageField extends AxisField implements PivotField, PivotApi
{
    /** Areas of a field. */
    public static final int eHidden = 0, eRow = 1, eColumn = 2, ePage = 3;

    private final ItemRecord m_cacheField;
    /**
     * A new field stands on no area until setArea puts it on one.
     */
    private int m_nArea = eHidden;
    /**
     * -1 selects all items; any other value is an item index, not a sort position.
     */
    private int m_nPageItem = -1;
    /**
     * Bit n set means item n is hidden; items past the highest set bit read as shown.
     */
    private final java.util.BitSet m_hidden = new java.util.BitSet();

    PageField(PivotTable table, ItemRecord cacheField)
    {
        super(table, null);
        m_cacheField = cacheField;
    }

    /** The table shows one automatic subtotal after the items of an outer field. */
    public PivotField.ESubtotalType getSubtotalType()
    {
        return PivotField.ESubtotalType.eAutomatic;
    }

    public int getSubtotalCount()
    {
        return 1;
    }

    public ItemRecord getCacheField()
    {
        return m_cacheField;
    }

    /** The field's own name, else its cache field's. */
    public TextBuffer getName()
    {
        return super.getName() != null ? super.getName() : m_cacheField.getName();
    }

    /** The source field's cells are calculated by no formula of the table: it has no calculated fields. */
    public boolean isCalculated()
    {
        return false;
    }

    /** Whether the field's first source cell has a value format other than General. */
    public boolean hasValueFormat()
    {
        return getSourceFormatIndex() != 0;
    }

    int getSourceFormatIndex()
    {
        PivotCache cache = m_cacheField.getCache();
        // With the field's column past the source range, or with no records, there is no cell to
        // read, so General (0) is taken.
        if (m_cacheField.getIndex() >= cache.getSourceRange().getNrCols() || cache.getRecordCount() == 0)
            return 0;
        // Reads the row just below the range's first row, in the field's column; only its value
        // format is used.
        return cache.getSourceSheet().getCellFormat(cache.getSourceRange().getRow1() + 1, cache.getSourceRange().getCol1() + m_cacheField.getIndex()).m_nValueFormat;
    }

    /** The item at index among the items the field shows. */
    public PivotItem2 getFieldItem(int index)
    {
        return m_cacheField.getShownItem(index);
    }

    /** The place of a shown item among the field's items in sort order, as the table part lists them. */
    public int getItemPosition(int item)
    {
        // A linear search through the table's sort order; an item the order lacks gives -1.
        int[] order = getPivotTable().sortedItems(this);
        for (int i = 0; i < order.length; i++)
            if (order[i] == item)
                return i;
        return -1;
    }

    /** The field's items in sort order and its default subtotal last. */
    public int getItemCount000()
    {
        // One more than the shown items, since the last place is the default subtotal: three shown
        // items give 4.
        return m_cacheField.getShownItemCount() + 1;
    }

    public ValueSetter getItem(int index)
    {
        // A negative index gets a new object on each call and is never stored in m_items.
        if (index < 0)
            return new ValueSetter(this, index);
        // Fills the list up to index, so asking for item 5 of an empty list makes items 0 to 5,
        // and later calls return the same objects.
        while (m_items.size() <= index)
            m_items.add(new ValueSetter(this, m_items.size()));
        return (ValueSetter) m_items.get(index);
    }

    public int findItem(TextBuffer name)
    {
        return m_cacheField.findItem(name.toString());
    }

    public ValueSetter getItemAt(int position)
    {
        int[] order = getPivotTable().sortedItems(this);
        // A position past the sorted items gives an item of index -1 rather than an exception.
        return new ValueSetter(this, position < order.length ? order[position] : -1);
    }

    public boolean isNumeric()
    {
        return m_cacheField.isNumeric();
    }

    public int getArea()
    {
        return m_nArea;
    }

    void setArea(int area)
    {
        m_nArea = area;
    }

    /** The item a page field shows, -1 for all items. */
    public int getPageItem()
    {
        return m_nPageItem;
    }

    public void setPageItem(int item)
    {
        m_nPageItem = item;
    }

    /** Selects the item shown as that text; null or a text no item shows selects all items. */
    public void setPageItem(String text)
    {
        m_nPageItem = text == null ? -1 : m_cacheField.findShownItem(text);
    }

    /**
     * Groups the field's numbers in ranges of the given size from start to end ("<start",
     * "start-...", ..., ">end"); NaN for start or end takes the field's least or greatest number.
     */
    public void groupNumbers(double start, double end, double by) throws PivotErrors
    {
        // Written as !(by > 0) so that NaN is refused along with zero and negative sizes.
        if (!(by > 0))
            throw new PivotErrors(PivotErrors.eIncrementNotPositive);
        NumericRangeGroup group = new NumericRangeGroup(m_cacheField, 0, m_cacheField.getCache().getRecordCount());
        // NaN tells the group to take the field's own least or greatest number; the NaN values are
        // still passed on below.
        group.setUseDefaultInitialValue(Double.isNaN(start));
        group.setUseDefaultFinalValue(Double.isNaN(end));
        group.setInitialValue(start);
        group.setFinalValue(end);
        group.setIncrement(by);
        m_cacheField.setGroup(group);
        group.resetEntries2(true);
        // Hidden items and the page item are indexes into the items before grouping, so both are
        // dropped.
        m_hidden.clear();
        m_nPageItem = -1;
    }

    /**
     * Groups the field's dates (RangeItem) by GroupingItem.eDays (buckets of the given number of
     * days), eMonths or eYears, from its first to its last date.
     */
    public void groupDates(int groupBy, double days) throws PivotErrors
    {
        RangeItem group = new RangeItem(m_cacheField, 0, m_cacheField.getCache().getRecordCount());
        group.setGroupBy(groupBy);
        group.setIncrement(days);
        m_cacheField.setGroup(group);
        group.resetEntries(true);
        // As in groupNumbers, the choices made over the old items are dropped.
        m_hidden.clear();
        m_nPageItem = -1;
    }

    /**
     * Groups the items shown as the given texts under one name in a new field of the given name
     * (MappedSheetView): the new field holds the group and each other item on its own, and
     * stands just before this field on its area.
     */
    public PageField groupItems(String fieldName, String groupName, String[] items) throws PivotErrors
    {
        ItemRecord base = m_cacheField;
        GroupItem group = new GroupItem(new TextBuffer(groupName));
        boolean[] member = new boolean[base.getItemCount()];
        // Every name is looked up before the derived field is added, so an unknown name throws
        // eNotAnItem and leaves the cache as it was.
        for (int i = 0; i < items.length; i++) {
            int index = base.findItem(items[i]);
            if (index < 0)
                throw new PivotErrors(PivotErrors.eNotAnItem);
            member[index] = true;
            group.addMember(base.getItem(index));
        }
        ItemRecord derived = base.getCache().addDerivedField(new TextBuffer(fieldName));
        derived.addItem(group);
        // The items outside the group follow it in the base field's order, each copied on its own.
        java.util.List ordered = base.getOrderedItems();
        for (int i = 0; i < ordered.size(); i++) {
            PivotItem2 item = (PivotItem2) ordered.get(i);
            if (!member[item.getLegacyNewIndex()])
                derived.addItem((PivotItem2) item.newInstance(null));
        }
        MappedSheetView view = new MappedSheetView(derived, base);
        view.setPreviousField(base);
        // A base field keeps a view it already has; only a base field without one gets this view.
        if (base.getViewNode() == null)
            base.setViewNode(view);
        derived.setViewNode(view);
        view.resetEntries2(true);
        // The table places the new field and returns its PageField.
        return getPivotTable().addGroupField(derived, this);
    }

    public boolean isItemVisible(int item)
    {
        return !m_hidden.get(item);
    }

    public void setItemVisible(int item, boolean visible)
    {
        m_hidden.set(item, !visible);
    }

    /**
     * Whether a record's item passes the hidden items and, on the page area, the page selection
     * (PageFieldArea.acceptsItem).
     */
    boolean accepts(int item)
    {
        // Off the page area the hidden set alone decides; the page selection plays no part.
        if (m_nArea == ePage)
            return getPivotTable().getPageFields().acceptsItem(this, getItem(item));
        return !m_hidden.get(item);
    }

    /** The item the page field shows (its page item), null for all items. */
    ValueSetter getValueSetter()
    {
        // Goes through getItem so the same object stands for the page item each time.
        return m_nPageItem < 0 ? null : getItem(m_nPageItem);
    }

    void setValueSetter(ValueSetter item)
    {
        m_nPageItem = item == null ? -1 : item.getIndex();
    }

    /** Makes the item at index (among the shown items) the one the page field shows. */
    void selectItem(int index)
    {
        m_nPageItem = index;
    }

    /** The index of the shown item whose name (caption, else text) is the text, case ignored; -1 if none. */
    int indexOfValue(TextBuffer text)
    {
        // Runs over the shown items only; the first match in index order wins.
        for (int i = 0; i < getItemCount(); i++)
            if (getItem(i).getName().compare(getPivotTable().getLocaleContext(), text, true) == 0)
                return i;
        return -1;
    }

    /** The number of items the field shows. */
    int getItemCount()
    {
        return m_cacheField.getShownItemCount();
    }

    /** Whether the field shows its default item (all items) when none is chosen. */
    boolean isShowingDefault()
    {
        return m_bShowDefault;
    }

    /** Gives the field its default item (all items), as a field newly put on the page area. */
    void addDefaultItem()
    {
        m_bShowDefault = true;
    }

    /** Drops the choices made among the field's items: the page item, hidden items and captions. */
    void clearItems()
    {
        m_nPageItem = -1;
        m_hidden.clear();
        m_captions.clear();
    }

    boolean hasItems()
    {
        return getItemCount() > 0;
    }

    /** The choices of items the cache no longer shows are dropped. */
    void refresh()
    {
        // Hidden bits are left as they are; only the page item and the captions past the shown
        // count are dropped.
        if (m_nPageItem >= getItemCount())
            m_nPageItem = -1;
        for (java.util.Iterator i = m_captions.keySet().iterator(); i.hasNext();)
            if (((Integer) i.next()).intValue() >= getItemCount())
                i.remove();
    }

    PivotArea getPivotArea()
    {
        // eHidden has no area object, so null stands for it.
        return m_nArea == eHidden ? null : getPivotTable().getArea(m_nArea);
    }

    void setArea(PivotArea area)
    {
        m_nArea = area == null ? eHidden : area.getType();
    }

    /** The caption given to a shown item (ValueSetter.setName), or null. */
    String getItemCaption(int item)
    {
        // Captions are keyed by item index; an item without one gives null.
        return (String) m_captions.get(new Integer(item));
    }

    void setItemCaption(int item, String caption)
    {
        m_captions.put(new Integer(item), caption);
    }

    /**
     * A field shows its default item from the start; addDefaultItem only sets it again.
     */
    private boolean m_bShowDefault = true;
    private final java.util.Map m_captions = new java.util.HashMap();
    /** The field's items, made once each so that an item is one object. */
    private final java.util.List m_items = new java.util.ArrayList();

    // Display options (PivotDisplayOptions) and what the table part (PivotFieldWriter) states of the field.

    private boolean m_bOutline, m_bBlankLines, m_bTopSubtotals, m_bPageBreaks;

    public boolean isOutlineForm() { return m_bOutline; }
    public void setOutlineForm(boolean outline) { m_bOutline = outline; }
    public boolean hasBlankLines() { return m_bBlankLines; }
    public void setBlankLines(boolean blankLines) { m_bBlankLines = blankLines; }
    public boolean hasTopSubtotals() { return m_bTopSubtotals; }
    public void setTopSubtotals(boolean top) { m_bTopSubtotals = top; }
    public boolean hasPageBreaks() { return m_bPageBreaks; }
    public void setPageBreaks(boolean pageBreaks) { m_bPageBreaks = pageBreaks; }

    /**
     * Locks the whole book the table belongs to, not the field alone.
     */
    public void getLock() { getPivotTable().getBook().getLock(); }
    public void releaseLock() { getPivotTable().getBook().releaseLock(); }

    /** A copy of the field's display options; setDisplayOptions makes changes to it take effect. */
    public PivotDisplayOptions getDisplayOptions()
    {
        // Changes to the returned options leave the field as it is until setDisplayOptions writes
        // them back.
        PivotDisplayOptions options = new PivotDisplayOptions(this);
        options.readState(this);
        return options;
    }

    /** Takes the display options and lays the table out again. */
    public void setDisplayOptions(PivotDisplayOptions options) throws com.mirafen.CellException
    {
        options.writeState(this);
        // The table is invalidated after the options are written, so its next layout sees them.
        getPivotTable().invalidate();
    }

    void prepareWrite() { getPivotTable().updateFieldIndexes(); }
    /** The name given to the field, null when it shows its cache field's. */
    public String getName000() { return super.getName() != null ? super.getName().toString() : null; }
    /** The area as the table part codes it: 0 none, 1 row, 2 column, 3 page. */
    public int getAxis() { return m_nArea; }
    /** Whether a data field summarizes the field. */
    public boolean isDataField()
    {
        for (int i = 0; i < getPivotTable().getDataFieldCount(); i++)
            if (getPivotTable().getDataField(i).getSum() == this)
                return true;
        return false;
    }
    /** The page item as the table part codes it: its place among the field's items, -1 for all. */
    public int getPageItem000() { return m_nPageItem < 0 ? -1 : getItemPosition(m_nPageItem); }
    public int getPageHierarchyIndex() { return -1; }
    public String getPageName() { return null; }
    public String getPageCaption() { return null; }
    public String getSubtotalCaption() { return null; }
    public String getUniqueMemberProperty() { return null; }
    public int getNumFmtId() { return 0; }
    /** The table lays its fields out in the classic tabular form: not compact, outline as set. */
    public boolean wantCompact() { return false; }
    public boolean wantOutline() { return m_bOutline; }
    public boolean wantTopSubtotals() { return m_bTopSubtotals; }
    public boolean wantBlankRows() { return m_bBlankLines; }
    /** Items are sorted ascending (1). */
    public int getSortType() { return 1; }
    public boolean wantDefaultSubtotal() { return true; }
    public boolean showDropDowns() { return true; }
    public boolean hasHiddenLevel() { return false; }
    public boolean allItemsAreExpanded() { return false; }
    public boolean allowDragToRow() { return true; }
    public boolean allowDragToColumn() { return true; }
    public boolean allowDragToPage() { return true; }
    public boolean allowDragToData() { return true; }
    public boolean allowDragOff() { return true; }

    /** Whether the field may be dragged to the area of the code (1 row, 2 column, 3 page, 4 data). */
    boolean allowsDragTo(int area)
    {
        // Code 0 (no area) and any code above 4 give false.
        return area == eRow ? allowDragToRow() : area == eColumn ? allowDragToColumn() : area == ePage ? allowDragToPage() : area == 4 && allowDragToData();
    }
    public boolean allowMultipleItemsSelection() { return false; }
    public boolean wantAllItemsShown() { return true; }
    public boolean isServerField() { return false; }
    public boolean isAutoShowEnabled() { return false; }
    public boolean wantTopAutoShow() { return true; }
    public int getAutoShowRankBy() { return -1; }
    public boolean wantNewItemsHidden() { return false; }
    public boolean hasMeasureFilter() { return false; }
    public boolean wantNewItemsInFilter() { return false; }
    public int getItemPageCount() { return 10; }
    public boolean wantDataSourceOrder() { return false; }
    public boolean isNonAutoSortDefault() { return false; }
    /** The subtotal is the automatic one alone, no custom functions. */
    public boolean wantSumSubtotal() { return false; }
    public boolean wantCountASubtotal() { return false; }
    public boolean wantAverageSubtotal() { return false; }
    public boolean wantMaxSubtotal() { return false; }
    public boolean wantMinSubtotal() { return false; }
    public boolean wantProductSubtotal() { return false; }
    public boolean wantCountSubtotal() { return false; }
    public boolean wantStdDevSubtotal() { return false; }
    public boolean wantStdDevPSubtotal() { return false; }
    public boolean wantVarSubtotal() { return false; }
    public boolean wantVarPSubtotal() { return false; }
    public boolean showPropertyCell() { return false; }
    public boolean showPropertyTip() { return false; }
}
