package pivot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import R.CellRange;
import R.Sheet;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

import com.mirafen.CellException;

/**
 * A pivot table: fields of a cache placed on its row, column and page areas, and data fields that
 * summarize source fields. layout() writes it into the cells of its sheet in the classic form:
 * the page fields (name, shown item) above, a blank row, then the data field's name and the
 * column field names, the column items, and below the row items with the summaries, a subtotal
 * after the items of each outer row or column field and the grand totals last.
 */
public class PivotTable extends PivotRange implements PivotTableLocation, PivotListSource
{
    private PivotCache m_cache;
    private Sheet m_sheet;
    private int m_nRow, m_nCol;
    private PageField[] m_fields;
    private final List m_rowFields = new ArrayList(), m_colFields = new ArrayList(), m_pageFields = new ArrayList();
    private DataFieldList m_dataFields = new DataFieldList(this);
    /**
     * Indexed by summary function code: codes 0 to 10 only; getLabel and setSummaryCaption fail on
     * larger ones.
     */
    private final String[] m_summaryCaptions = new String[11];
    private PivotOptions m_options = new PivotOptions();
    private PivotTableLocation.ELocationType m_locationType = PivotTableLocation.ELocationType.eExistingSheet;
    private PivotListSource.EType m_listType = PivotListSource.EType.eList;
    /** The table whose cache this one shares, when its list is another pivot table. */
    private PivotTable m_sourceTable;
    private CellRange m_bounds;
    private final PivotAxis m_rowAxis = new PivotAxis(this, m_rowFields, true), m_colAxis = new PivotAxis(this, m_colFields, false);
    private final PageFieldArea m_pageArea = new PageFieldArea(this);
    private final PivotArea m_tableArea = new PivotArea(this, new ArrayList(), (short) PageField.eHidden);
    private final List m_hiddenFields = new ArrayList();
    /** The areas by PageField's codes (eHidden, eRow, eColumn, ePage) and the data cells last. */
    private PivotArea m_dataArea = new PivotArea(this, m_dataFields.getList(), (short) 4);
    /**
     * The index of each area is its PageField area code, with the data cells at 4; getArea(code)
     * depends on this order.
     */
    private final PivotArea[] m_areas = { new PivotArea(this, m_hiddenFields, (short) PageField.eHidden), m_rowAxis, m_colAxis, m_pageArea, m_dataArea };
    private int m_nFirstDataRow, m_nFirstDataCol;
    private boolean m_bAutoFit = true;

    /**
     * One PageField per cache field, in cache order. The table is placed but not laid out:
     * m_bounds stays null, so invalidate does nothing until layout is called.
     */
    public PivotTable(PivotCache cache, Sheet sheet, int row, int col)
    {
        m_cache = cache;
        m_fields = new PageField[cache.getFieldCount()];
        for (int i = 0; i < m_fields.length; i++)
            m_fields[i] = new PageField(this, cache.getItemRecord(i));
        setLocation(sheet, row, col);
        // After setLocation, because getBook reads m_sheet.
        addToManager();
    }

    /** The book's cache manager holds the caches of its tables, one for tables that share theirs. */
    private void addToManager()
    {
        // Compared by identity, so a cache shared by several tables is added once.
        PivotCacheManager manager = getBook().getPivotCacheManager();
        for (int i = 0; i < manager.getCacheCount(); i++)
            if (manager.getCacheImpl(i) == m_cache)
                return;
        manager.addCache(m_cache);
    }

    public boolean isAutoFit() { return m_bAutoFit; }
    public void setAutoFit(boolean autoFit) { m_bAutoFit = autoFit; }
    public int getFirstDataCol() { return m_nFirstDataCol; }

    /** Columns fitted to their contents stay at least as wide as a column of the default width. */
    public void adjustColWidths(int[] widths)
    {
        // Narrower widths are raised to the default column width; wider ones stay.
        for (int i = 0; i < widths.length; i++)
            widths[i] = Math.max(widths[i], R.RowInfo.DEFAULT_COL_WIDTH);
    }

    /** Throws ePivotRangesOverlap when the table's cells overlap another table's on its sheet. */
    public void validate() throws CellException
    {
        // A table never laid out (m_bounds null) is not checked. The ranges are inclusive on both
        // axes: A1:C5 and C5:D9 overlap at C5.
        for (int i = 0; m_bounds != null && i < m_sheet.getPivotRangeCount(); i++) {
            CellRange other = m_sheet.getPivotRangeImpl(i).getRange();
            if (m_sheet.getPivotRangeImpl(i) != this && other != null && other.getRow1() <= m_bounds.getRow2() && m_bounds.getRow1() <= other.getRow2()
                && other.getCol1() <= m_bounds.getCol2() && m_bounds.getCol1() <= other.getCol2())
                throw new PivotErrors(PivotErrors.ePivotRangesOverlap);
        }
    }

    /** Whether the table is not laid out on its sheet (never laid out, or taken off it). */
    public boolean isInvalid()
    {
        // Also true when m_bounds is null, even while the sheet lists the table.
        for (int i = 0; m_bounds != null && i < m_sheet.getPivotRangeCount(); i++)
            if (m_sheet.getPivotRangeImpl(i) == this)
                return false;
        return true;
    }

    public PivotCache getCache() { return m_cache; }
    public Sheet getSheet() { return m_sheet; }
    public int getFieldCount() { return m_fields.length; }
    public PageField getFieldAt(int i) { return m_fields[i]; }
    public PivotField getField(int i) { return m_fields[i]; }
    public LocaleContext getWorkbook() { return m_cache.getGroup(); }

    /** The field of that name (case ignored), or null. */
    public PageField getField(String name)
    {
        // Matches either the table field's name or its cache field's name; the first field in
        // field order wins.
        for (int i = 0; i < m_fields.length; i++)
            if (m_fields[i].getName().toString().equalsIgnoreCase(name) || m_fields[i].getCacheField().getName().toString().equalsIgnoreCase(name))
                return m_fields[i];
        return null;
    }

    /** Places the table; it moves there at its next layout (the cells it took stay as they are). */
    public void setLocation(Sheet sheet, int row, int col)
    {
        // On a move to another sheet the old bounds are forgotten, so the next layout neither
        // clears nor spares cells on the new sheet at the old place. On the same sheet the bounds
        // stay: the next layout clears the old cells and does not count them as values to
        // overwrite.
        if (m_sheet != null && m_sheet != sheet) {
            m_sheet.removePivotRange(this);
            m_bounds = null;
        }
        m_sheet = sheet;
        m_nRow = row;
        m_nCol = col;
    }

    // ------------------------------------------------------------------------------------------
    // Location (PivotTableLocation)

    public PivotListSource getDataSourceInfo() { return this; }
    public Sheet getLocationSheet() { return m_sheet; }
    public int getLocationRow() { return m_nRow; }
    public int getLocationColumn() { return m_nCol; }
    public PivotTableLocation.ELocationType getLocationType() { return m_locationType; }
    public void setLocationType(PivotTableLocation.ELocationType type) { m_locationType = type; }
    public PivotOptions getOptions() { return m_options; }
    public void setOptions(PivotOptions options) { m_options = options; }

    /** The top left cell as an absolute reference with its sheet, e.g. Pivot!$A$1. */
    public String getLocation()
    {
        TextBuffer text = new TextBuffer();
        R.CellRefs.formatArea(m_sheet, m_nRow, m_nCol, m_nRow, m_nCol, true, true, true, true, false, text);
        return text.toString();
    }

    public String getLocationLocal()
    {
        return R.FormulaUtil.formatFormula(getBook(), getLocationFormula(), 0, 0, getLocaleContext().getBasicLocaleInfo());
    }

    public R.CellFormula2 getLocationFormula()
    {
        try {
            // A parse failure becomes an unchecked exception carrying the message text.
            return R.FormulaUtil.parseFormula(getBook(), getLocation(), 0, 0, getLocaleContext().getBasicLocaleInfo(536870912));
        } catch (CellException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Places the table at the top left cell of the formula's range (on its sheet, else this one). */
    public void setLocation(R.CellFormula2 cellFormula) throws CellException
    {
        CellRange range = new CellRange();
        // A formula that is not a range throws eNotARange. Only the range's top left cell is used.
        if (cellFormula == null || !cellFormula.getRange(range))
            throw new ListSourceException(ListSourceException.eNotARange);
        // A formula without a sheet keeps the table's current sheet.
        setLocation(cellFormula.get3dSheet() != null ? cellFormula.get3dSheet() : m_sheet, range.getRow1(), range.getCol1());
    }

    public void setLocation(String location) throws CellException
    {
        setLocation(R.FormulaUtil.parseFormula(getBook(), location, 0, 0, getLocaleContext().getBasicLocaleInfo(536870912)));
    }

    public void setLocationLocal(String location) throws CellException
    {
        setLocation(R.FormulaUtil.parseFormula(getBook(), location, 0, 0, getLocaleContext().getBasicLocaleInfo()));
    }

    // ------------------------------------------------------------------------------------------
    // Source (PivotListSource)

    public PivotListSource.EType getType() { return m_listType; }
    public void setType(PivotListSource.EType type) { m_listType = type; }
    public PivotRange getSourcePivotRange() { return m_sourceTable; }

    /** The source range with its sheet, absolute, e.g. Data!$A$1:$D$13. */
    public String getListString()
    {
        CellRange range = m_cache.getSourceRange();
        TextBuffer text = new TextBuffer();
        R.CellRefs.formatArea(m_cache.getSourceSheet(), range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), true, true, true, true, false, text);
        return text.toString();
    }

    public String getListStringLocal()
    {
        return R.FormulaUtil.formatFormula(getBook(), getListFormula(), 0, 0, getLocaleContext().getBasicLocaleInfo());
    }

    public R.CellFormula2 getListFormula()
    {
        try {
            return R.FormulaUtil.parseFormula(getBook(), getListString(), 0, 0, getLocaleContext().getBasicLocaleInfo(536870912));
        } catch (CellException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    /** The list a new table would take: the source of this one. */
    public R.CellFormula2 getDefaultFormula() { return getListFormula(); }

    public R.Selection getList() throws CellException
    {
        CellRange range = m_cache.getSourceRange();
        return new R.SheetRange(m_cache.getSourceSheet(), range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), null);
    }

    /** Reads its records from the range (its first row the field names) and lays the table out again. */
    public void setList(Sheet sheet, int startRow, int startCol, int endRow, int endCol) throws CellException
    {
        // A table that shared another's cache gets a cache of its own, so the other table's source
        // is left alone; otherwise its own cache takes the new source in place.
        if (m_sourceTable != null) {
            m_cache = new PivotCache(sheet, new CellRange(startRow, startCol, endRow, endCol));
            addToManager();
        }
        else
            m_cache.setSource(sheet, new CellRange(startRow, startCol, endRow, endCol));
        m_sourceTable = null;
        m_listType = PivotListSource.EType.eList;
        // Lays the table out again only if it was laid out before.
        takeCacheFields();
    }

    /** The first area of the selection on its first sheet. */
    public void setList(R.Selection list) throws CellException
    {
        // Only the first area on the first sheet counts; further areas are ignored.
        setList(list.getSheet(0), list.getRow1(), list.getCol1(), list.getRow2(), list.getCol2());
    }

    public void setList(R.CellFormula2 list) throws CellException
    {
        CellRange range = new CellRange();
        if (list == null || !list.getRange(range))
            throw new ListSourceException(ListSourceException.eNotARange);
        // A formula without a sheet takes the cache's source sheet, not the table's sheet as
        // setLocation does.
        setList(list.get3dSheet() != null ? list.get3dSheet() : m_cache.getSourceSheet(), range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
    }

    public void setList(String list) throws CellException
    {
        setList(R.FormulaUtil.parseFormula(getBook(), list, 0, 0, getLocaleContext().getBasicLocaleInfo(536870912)));
    }

    public void setListLocal(String list) throws CellException
    {
        setList(R.FormulaUtil.parseFormula(getBook(), list, 0, 0, getLocaleContext().getBasicLocaleInfo()));
    }

    /** Takes its records from another table's cache, which both share from then on. */
    public void setSourcePivotRange(PivotRange range) throws CellException
    {
        m_sourceTable = (PivotTable) range;
        m_cache = m_sourceTable.getCache();
        m_listType = PivotListSource.EType.ePivotRange;
        takeCacheFields();
    }

    /** The pivot tables of the book, sheet by sheet. */
    public PivotRange[] getPivotRanges()
    {
        List list = new ArrayList();
        R.DataPointInfo book = getBook();
        for (int i = 0; i < book.getSheetCount(); i++)
            for (int j = 0; j < book.getSheet(i).getPivotRangeCount(); j++)
                list.add(book.getSheet(i).getPivotRangeImpl(j));
        return (PivotRange[]) list.toArray(new PivotRange[list.size()]);
    }

    public int getPivotRangeCount() { return getPivotRanges().length; }

    public String getPivotRangeDisplayName(PivotRange range) { return ((PivotTable) range).getLocation(); }

    /** A table of the book whose list is the formula's range, or null. */
    public PivotRange getExistingPivotRangeUsing(R.CellFormula2 f) throws CellException
    {
        CellRange range = new CellRange();
        if (f == null || !f.getRange(range))
            throw new ListSourceException(ListSourceException.eNotARange);
        PivotRange[] tables = getPivotRanges();
        for (int i = 0; i < tables.length; i++) {
            PivotCache cache = ((PivotTable) tables[i]).getCache();
            // The sheet is compared only when the formula names one; the first table in sheet
            // order wins.
            if (cache.getSourceRange().equals(range) && (f.get3dSheet() == null || f.get3dSheet() == cache.getSourceSheet()))
                return tables[i];
        }
        return null;
    }

    /**
     * After a new list: the fields stay where they are when the cache kept its field count, else the
     * table starts anew with the cache's fields on no area. Lays the table out again.
     */
    private void takeCacheFields() throws CellException
    {
        // The fields are rebuilt when the count changes or the first field is a different cache
        // field. All areas and data fields start empty; the hidden list is rebuilt at the next
        // layout.
        if (m_fields.length != m_cache.getFieldCount() || m_fields.length > 0 && m_fields[0].getCacheField() != m_cache.getItemRecord(0)) {
            m_fields = new PageField[m_cache.getFieldCount()];
            for (int i = 0; i < m_fields.length; i++)
                m_fields[i] = new PageField(this, m_cache.getItemRecord(i));
            m_rowFields.clear();
            m_colFields.clear();
            m_pageFields.clear();
            m_dataFields = new DataFieldList(this);
            // The data area wraps the data field list, which was just replaced, so m_dataArea and
            // m_areas[4] are replaced with it.
            m_areas[4] = m_dataArea = new PivotArea(this, m_dataFields.getList(), (short) 4);
        }
        invalidate();
    }

    /** The cells the table took at its last layout, or null. */
    /** The table's cells at the last layout without its page fields (null before a layout). */
    public CellRange getBounds() { return m_tableArea.getBounds(); }
    /** The table's cells at the last layout with its page fields (null before a layout). */
    public CellRange getRange() { return m_bounds; }

    public String getGrandTotalCaption() { return m_options.getGrandTotalCaption(); }
    public void setGrandTotalCaption(String caption) { m_options.setGrandTotalCaption(caption); }
    public void setTotalCaption(String caption) { m_options.setTotalCaption(caption); }
    public void setAllItemsCaption(String caption) { m_options.setAllItemsCaption(caption); }

    /**
     * Puts the field on an area (PageField.eRow, eColumn, ePage; eHidden takes it off) at its end.
     * A field past the item limit has no items to show there.
     */
    public void setFieldArea(PageField field, int area) throws PivotErrors
    {
        // Only placing the field on an area checks the item limit; taking it off always passes.
        // The check comes before anything changes.
        if (area != PageField.eHidden && field.getCacheField().isOverLimit())
            throw new PivotErrors(PivotErrors.eTooManyItems);
        dropPageAnchors();
        // Removed from every list, so a field stands on one area at most. Area codes other than
        // row, column and page put it on no list, though setArea still records the code.
        m_rowFields.remove(field);
        m_colFields.remove(field);
        m_pageFields.remove(field);
        field.setArea(area);
        List list = area == PageField.eRow ? m_rowFields : area == PageField.eColumn ? m_colFields : area == PageField.ePage ? m_pageFields : null;
        if (list != null)
            list.add(field);
    }

    /**
     * Adds the table's field for a group field made on base, on base's area just before it
     * (outside it).
     */
    PageField addGroupField(ItemRecord derived, PageField base)
    {
        dropPageAnchors();
        PageField field = new PageField(this, derived);
        // The new field goes at the end of m_fields; updateFieldIndexes and the key arrays follow
        // this order.
        m_fields = Arrays.copyOf(m_fields, m_fields.length + 1);
        m_fields[m_fields.length - 1] = field;
        field.setArea(base.getArea());
        List list = base.getArea() == PageField.eRow ? m_rowFields : base.getArea() == PageField.eColumn ? m_colFields : base.getArea() == PageField.ePage ? m_pageFields : null;
        // Inserted at base's index, which pushes base on by one: rows [A, B] with base B become
        // [A, G, B].
        if (list != null)
            list.add(list.indexOf(base), field);
        return field;
    }

    /**
     * Takes the anchors of the page fields' cells off the sheet: they stand for the fields'
     * places, so they go before the page fields change (PageFieldArea), and the next layout
     * makes them anew.
     */
    private void dropPageAnchors()
    {
        try {
            m_pageArea.clearAnchors();
        }
        catch (CellException e) {
            // the anchors stay; the next layout clears them before it makes new ones
        }
    }

    /** Adds a data field summarizing the source field with the function (SummaryFunction's codes). */
    public DataField addDataField(PageField source, int function)
    {
        // Joins the end of the data fields; the source field stays on its area. The table is not
        // laid out.
        DataField field = new DataField(source, (short) function, 0, null);
        m_dataFields.add(field);
        return field;
    }

    /**
     * Moves a field to an area (PageField's codes, 4 the data fields) at the index among its
     * fields, as a field dragged there: a field moved to the data area leaves its area and a data
     * field summing it (the sum, named by the source field) stands at the index; area 0 takes a
     * field off its area, a data field off the table. A data field moves among the data fields
     * only. The table is laid out by the caller.
     */
    public void moveField(AxisField field, int area, int index) throws PivotErrors
    {
        if (field instanceof DataField) {
            DataField data = (DataField) field;
            // The data field is taken out first, so the clamp counts the rest: with 3 data fields,
            // index 9 puts it last, at 2.
            m_dataFields.remove(data);
            if (area == 4)
                m_dataFields.insert(Math.max(0, Math.min(index, m_dataFields.getCount())), data);
            return;
        }
        PageField page = (PageField) field;
        if (area == 4) {
            setFieldArea(page, PageField.eHidden);
            m_dataFields.insert(Math.max(0, Math.min(index, m_dataFields.getCount())), new DataField(page, (short) 0, 0, null));
            return;
        }
        // Rows [A, B, C] with A dropped at index 2: index 1 after A leaves, giving [B, A, C].
        List from = page.getArea() == PageField.eRow ? m_rowFields : page.getArea() == PageField.eColumn ? m_colFields : page.getArea() == PageField.ePage ? m_pageFields : null;
        // an index past the field's own place counts without it
        if (from != null && page.getArea() == area && from.indexOf(page) < index)
            index--;
        // setFieldArea appends the field; the remove and insert below then move it to the index.
        setFieldArea(page, area);
        List to = area == PageField.eRow ? m_rowFields : area == PageField.eColumn ? m_colFields : area == PageField.ePage ? m_pageFields : null;
        if (to != null) {
            to.remove(page);
            to.add(Math.max(0, Math.min(index, to.size())), page);
        }
    }

    /**
     * The undo step of a change of the table's fields (kept before the change): undo puts back
     * the fields' areas, their order and the data fields, and the table's cells at the time, then
     * lays the table out; redo puts the change back. A book edit's secondary undo, after it
     * restores the cells.
     */
    public app.clipboard.model.SavedState getFieldsEdit()
    {
        // Each call swaps the saved state with the present one, so the same step serves undo and
        // redo in turn.
        return new app.clipboard.model.SavedState() {
            // Taken when the step is made, so getFieldsEdit must be called before the change.
            private Object[] m_saved = saveFields();

            public void undo()
            {
                Object[] now = saveFields();
                restoreFields(m_saved);
                m_saved = now;
            }

            public void redo()
            {
                undo();
            }

            public void die()
            {
                m_saved = null;
            }
        };
    }

    private Object[] saveFields()
    {
        int[] areas = new int[m_fields.length];
        for (int i = 0; i < areas.length; i++)
            areas[i] = m_fields[i].getArea();
        // The lists are copied so later changes do not reach the saved state. m_bounds is kept as
        // is: layout replaces it with a new range and does not change it.
        return new Object[] { areas, new ArrayList(m_rowFields), new ArrayList(m_colFields), new ArrayList(m_pageFields),
            new ArrayList(m_dataFields.getList()), m_bounds };
    }

    private void restoreFields(Object[] saved)
    {
        int[] areas = (int[]) saved[0];
        dropPageAnchors();
        // Only indexes both sides have; fields added since (group fields) keep their present area.
        for (int i = 0; i < areas.length && i < m_fields.length; i++)
            m_fields[i].setArea(areas[i]);
        // The same order as saveFields' slots 1 to 4.
        List[] lists = { m_rowFields, m_colFields, m_pageFields, m_dataFields.getList() };
        for (int i = 0; i < lists.length; i++) {
            lists[i].clear();
            lists[i].addAll((List) saved[i + 1]);
        }
        // With the old bounds the layout clears the cells the table had then and does not count
        // them as values to overwrite. Null bounds mean it was not laid out then, so no layout.
        m_bounds = (CellRange) saved[5];
        // A failed layout is dropped here.
        try {
            if (m_bounds != null)
                layout();
        }
        catch (CellException e) {
            // the cells stay as the book's own undo put them back
        }
    }

    public DataFieldList getDataFields() { return m_dataFields; }
    public int getDataFieldCount() { return m_dataFields.getCount(); }
    public DataField getDataField(int i) { return m_dataFields.getField(i); }

    public R.DataPointInfo getBook() { return m_sheet.getBook(); }
    public LocaleContext getLocaleContext() { return m_cache.getGroup(); }

    /** The value format of the source field's cells. */
    public app.codec.CellFormat3 getFieldValueFormat(PageField field)
    {
        return getBook().getValueFormat(field.getSourceFormatIndex());
    }

    /** The layout names data fields: the classic one by the summary captions, the other by their source fields. */
    public PivotTable getLayout() { return this; }
    public boolean isClassic() { return m_options.isClassic(); }
    public void setClassic(boolean classic) { m_options.setClassic(classic); }

    /** The caption of a summary function (%1 stands for the field's name), "" when none is given. */
    public String getLabel(short function)
    {
        // A function with no caption set gives ""; the function code must be 0 to 10.
        return m_summaryCaptions[function] != null ? m_summaryCaptions[function] : "";
    }

    public void setSummaryCaption(int function, String caption)
    {
        m_summaryCaptions[function] = caption;
    }

    /** Lays the table out again after a change to a field, if it has been laid out. */
    public void invalidate() throws CellException
    {
        // Before the first layout a change only edits the fields.
        if (m_bounds != null)
            layout();
    }

    /** The place of a field among the fields of its area or among the data fields, -1 if on none. */
    int getPosition(AxisField field)
    {
        if (field instanceof DataField)
            return m_dataFields.indexOf((DataField) field);
        // Row fields are searched first, then column, then page; a field on none gives -1.
        int i = m_rowFields.indexOf(field);
        if (i < 0)
            i = m_colFields.indexOf(field);
        return i >= 0 ? i : m_pageFields.indexOf(field);
    }

    public int getAreaCount() { return m_areas.length; }
    public PivotArea getArea(int i) { return m_areas[i]; }
    public PivotAxis getRowAxis() { return m_rowAxis; }
    public PivotAxis getColumnAxis() { return m_colAxis; }
    public DataFieldList getDataFieldSet() { return m_dataFields; }
    /** The first row and column of data cells at the last layout. */
    public int getFirstDataRow() { return m_nFirstDataRow; }
    public int getFirstDataColumn() { return m_nFirstDataCol; }

    /** Gives each field its index among the table's fields (the order of the cache's fields). */
    void updateFieldIndexes()
    {
        // Indexes follow m_fields: the cache's fields, then group fields in the order they were
        // added.
        for (int i = 0; i < m_fields.length; i++)
            m_fields[i].setLegacyNewIndex(i);
    }

    public List getRowFields() { return m_rowFields; }
    public List getColumnFields() { return m_colFields; }

    /** Reads the source again and lays the table out anew. */
    public void refresh() throws CellException
    {
        // The cache is read first, so the page items and the layout see the new records.
        m_cache.refresh();
        m_pageArea.updateItems();
        layout();
    }

    // ------------------------------------------------------------------------------------------
    // What the table part (PivotTableWriter) states of the table

    private String m_name = "PivotTable1";

    public String getName() { return m_name; }
    public void setName(String name) { m_name = name; }

    /** Gives the fields their indexes before the part names them by index. */
    void prepareForWrite() { updateFieldIndexes(); }

    /** The table without its page fields: from the data field's name to the last total. */
    public PivotArea getTableArea() { return m_tableArea; }
    /** Rows and columns of the table area above and left of the items and data (firstHeaderRow, firstDataRow, firstDataCol). */
    public int getFirstHeaderRow() { return 1; }
    /**
     * Counted from the table area's top row, so page rows are not included: a table area from row
     * 4 with data from row 7 gives 3. Needs a layout, since the table area has no bounds before.
     */
    public int getFirstDataRowX() { return m_nFirstDataRow - m_tableArea.getBounds().getRow1(); }
    public int getFirstDataColumnX() { return m_nFirstDataCol - m_nCol; }
    /** Page fields stand one a row in one column. */
    /** The rows and columns of page fields at the last layout (setDimensions). */
    public int getRowPageCount() { return m_nPageRows; }
    public int getColumnPageCount() { return m_nPageCols; }

    /** Sets the rows and columns the page fields take (a field a row, in one column). */
    void setDimensions(int rows, int cols)
    {
        m_nPageRows = rows;
        m_nPageCols = cols;
    }

    /** The table's page fields, in the order of the page area. */
    List getPageFieldList() { return m_pageFields; }

    /** The page field at index among the page fields. */
    public PageField getPageField(int index) { return (PageField) m_pageFields.get(index); }

    /** The index among the page fields of the one named name (case ignored), -1 if none. */
    public int indexOfPageField(TextBuffer name)
    {
        for (int i = 0; i < m_pageFields.size(); i++)
            if (getPageField(i).getName().compare(getLocaleContext(), name, true) == 0)
                return i;
        return -1;
    }

    /** The data fields as the one field they stand under, named by the data caption. */
    public DataFieldList getDataField() { return m_dataFields; }

    /** Whether an item may be renamed newName: a name that no field of the table has. */
    public boolean canRename(String oldName, String newName)
    {
        // Giving the same name again is refused, as is the data caption.
        if (newName.equals(oldName))
            return false;
        for (int i = 0; i < m_fields.length; i++)
            if (m_fields[i].getName().toString().equalsIgnoreCase(newName))
                return false;
        return !getDataCaption().equalsIgnoreCase(newName);
    }

    /** The caption of a page field that shows all its items (setAllItemsCaption; empty when none). */
    public TextBuffer getAllItemsLabel()
    {
        return new TextBuffer(m_options.getAllItemsCaption() != null ? m_options.getAllItemsCaption() : "");
    }

    /**
     * Whether the page fields run over, then down (pageOverThenDown): PageFieldArea then places
     * field i at row i / columns, slot i % columns; else down, then over.
     */
    public boolean isPageDownFirst() { return pageOverThenDown(); }

    /** The table's layout flags: 1 for the classic layout. */
    public int getLayoutFlags() { return isClassic() ? 1 : 0; }

    /** The formats of the cells the table writes. */
    public CellFormatter getCellFormatter() { return new CellFormatter(m_sheet); }

    /**
     * Marks the layout out of date: the fields are about to change (a page field's cell took an
     * entry, PageFieldArea.Anchor.onEntry). The sheet lays the table out again once the entry is
     * in (updateLayout).
     */
    public void refreshLayout()
    {
        m_bRelayout = true;
    }

    /** Lays the table out again when its layout was marked out of date since the last layout. */
    public void updateLayout() throws CellException
    {
        // The flag is cleared even when the table is not laid out.
        if (m_bRelayout)
            invalidate();
        m_bRelayout = false;
    }

    private int m_nPageRows, m_nPageCols;
    private boolean m_bRelayout;
    public int getPivotFieldCount() { return m_fields.length; }
    public PageField getPivotField(int i) { return m_fields[i]; }
    public PivotArea getPageFields() { return m_pageArea; }
    public String getDataCaption() { return m_options.getDataCaption() != null ? m_options.getDataCaption() : ""; }
    public String getErrorCaption() { return null; }
    public boolean useErrorCaption() { return false; }
    public boolean useMissingCaption() { return true; }
    /** Several data fields stand across the columns, after the column fields. */
    public boolean isDataOnRows() { return false; }
    public int getDataPosition() { return -1; }
    public int getAutoFormat000() { return -1; }
    /** The table writes plain cells: it applies no formats of its own. */
    public boolean applyNumberFormats() { return false; }
    public boolean applyBorderFormats() { return false; }
    public boolean applyFontFormats() { return false; }
    public boolean applyPatternFormats() { return false; }
    public boolean applyAlignmentFormats() { return false; }
    public boolean applyWidthHeightFormats() { return false; }
    public boolean useAutoFormatting() { return false; }
    public String getPageStyle() { return null; }
    public String getPivotRangeStyle() { return null; }
    public String getVacatedStyle() { return null; }
    public String getTag() { return null; }
    public TextBuffer getStyleInfoName() { return null; }
    public int getUpdatedVersion() { return 3; }
    public int getMinRefreshableVersion() { return 3; }
    public int getCreatedVersion() { return 3; }
    public int getChartFormat() { return 0; }
    /** The table's layout: classic tabular, grand totals on both axes, items shown, one indent. */
    public boolean showItems() { return true; }
    public boolean wantShowMultipleLabel() { return true; }
    public boolean showDataDropDown() { return true; }
    public boolean showDrill() { return true; }
    public boolean printDrill() { return false; }
    public boolean showMemberPropertyTips() { return true; }
    public boolean showDataTips() { return true; }
    public boolean isWizardEnabled() { return true; }
    public boolean isDrillingEnabled() { return true; }
    public boolean areFieldPropertiesEnabled() { return true; }
    public boolean preserveFormatting() { return true; }
    public int getPageWrap() { return 0; }
    public boolean pageOverThenDown() { return false; }
    public boolean subtotalHiddenItems() { return false; }
    public boolean wantRowGrandTotals() { return true; }
    public boolean wantColumnGrandTotals() { return true; }
    public boolean wantFieldPrintTitles() { return false; }
    public boolean wantItemPrintTitles() { return false; }
    public boolean wantMergedItems() { return false; }
    public boolean showDropZones() { return true; }
    public int getIndentLevel() { return 1; }
    public boolean showEmptyRow() { return false; }
    public boolean showEmptyColumn() { return false; }
    public boolean showHeaders() { return true; }
    public boolean wantCompact() { return false; }
    public boolean wantOutline() { return false; }
    public boolean wantOutlineData() { return false; }
    public boolean wantCompactData() { return false; }
    public boolean isPublished() { return false; }
    public boolean wantInGridDropZones() { return true; }
    public boolean wantImmersiveUI() { return true; }
    public boolean allowMultipleFieldFilters() { return false; }
    public String getRowHeaderCaption() { return null; }
    public String getColumnHeaderCaption() { return null; }
    public boolean isFieldListSortAscending() { return false; }
    public boolean allowCustomSorting() { return true; }

    // ------------------------------------------------------------------------------------------
    // Summaries

    /** Whether the record passes the page selections and the hidden items of every field. */
    private boolean accepts(int record)
    {
        for (int f = 0; f < m_fields.length; f++) {
            // A negative item means the record has no item in that field, so the field does not
            // filter it. Every field counts, including fields on no area.
            int item = m_fields[f].getCacheField().getShownRecordItem(record);
            if (item >= 0 && !m_fields[f].accepts(item))
                return false;
        }
        return true;
    }

    /** The summary of the records whose items match the key (one item per field, -1 for any). */
    double summarize(int[] key, DataField data)
    {
        // Collects the numbers; the data field's subtotal function picks the result.
        SummaryFunction sum = new SummaryFunction();
        ItemRecord source = data.getSum().getCacheField();
        for (int r = 0; r < m_cache.getRecordCount(); r++) {
            if (!accepts(r))
                continue;
            boolean match = true;
            // key[f] belongs to m_fields[f]; -1 matches any item.
            for (int f = 0; f < key.length && match; f++)
                match = key[f] < 0 || m_fields[f].getCacheField().getShownRecordItem(r) == key[f];
            if (!match)
                continue;
            int item = source.getRecordItem(r);
            // Records with a blank item, or with neither item nor number, are not counted.
            if (item >= 0 && source.getItem(item).isBlank())
                continue;
            if (item < 0 && Double.isNaN(source.getRecordNumber(r)))
                continue;
            sum.add(source.getRecordNumber(r));
        }
        return sum.getResult(data.getSubtotal());
    }

    /** The value a data cell shows: the summary for the key as the data field's show-data-as asks. */
    double getValue(int[] key, DataField data)
    {
        double v = summarize(key, data);
        int mode = data.getShowDataAs();
        if (mode == 0)
            return v;
        if (mode >= 5) {
            // row clears the column fields (the row's total), col clears the row fields (the
            // column's total), all clears both (the grand total). Modes above 7: v 10, row 40,
            // column 25, grand 100 gives 10*100/(40*25) = 1.
            int[] row = clearFields(key, m_colFields), col = clearFields(key, m_rowFields);
            int[] all = clearFields(row, m_rowFields);
            switch (mode) {
              case 5: return v / summarize(row, data);
              case 6: return v / summarize(col, data);
              case 7: return v / summarize(all, data);
              default: return v * summarize(all, data) / (summarize(row, data) * summarize(col, data));
            }
        }
        PageField base = data.getBaseFieldRef();
        // The base field must be on the table and the cell's key must hold an item of it; NaN
        // otherwise, which layout leaves empty.
        int b = base == null ? -1 : indexOf(base);
        if (b < 0 || key[b] < 0)
            return Double.NaN;
        int[] baseKey = key.clone();
        // Running total: the base items in sort order up to and including the cell's item. Items
        // with 5, 3, 2 give 10 at the third. NaN summaries are skipped.
        if (mode == 4) {
            double total = 0;
            int[] order = sortedItems(base);
            for (int i = 0; i < order.length; i++) {
                baseKey[b] = order[i];
                double s = summarize(baseKey, data);
                if (!Double.isNaN(s))
                    total += s;
                if (order[i] == key[b])
                    break;
            }
            return total;
        }
        // A base item of 0 or more is fixed; -1 takes the previous item in sort order, other
        // negatives the next.
        baseKey[b] = data.getBaseItem();
        if (baseKey[b] < 0) {
            int[] order = sortedItems(base);
            // With order [2, 0, 1] and the cell's item 0 (at 1), the previous is 2 and the next is
            // 1. The first item has no previous and the last no next: NaN.
            int at = Arrays.asList(box(order)).indexOf(new Integer(key[b])) + (baseKey[b] == -1 ? -1 : 1);
            if (at < 0 || at >= order.length)
                return Double.NaN;
            baseKey[b] = order[at];
        }
        double bv = summarize(baseKey, data);
        // Mode 1 the difference, 2 the ratio, others the change as a fraction: v 12 with base 10
        // gives 2, 1.2 and 0.2. A base of 0 gives an infinite or NaN value, which layout leaves
        // empty.
        return mode == 1 ? v - bv : mode == 2 ? v / bv : (v - bv) / bv;
    }

    private static Integer[] box(int[] a)
    {
        Integer[] r = new Integer[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = new Integer(a[i]);
        return r;
    }

    private int indexOf(PageField field)
    {
        return Arrays.asList(m_fields).indexOf(field);
    }

    private int[] clearFields(int[] key, List fields)
    {
        int[] k = key.clone();
        // Every field listed must be one of the table's; indexOf gives -1 for any other, which
        // fails as an array index.
        for (int i = 0; i < fields.size(); i++)
            k[indexOf((PageField) fields.get(i))] = -1;
        return k;
    }

    /** The field's items in sort order: by kind (numbers, text, ...), then by value; group items as the grouping made them. */
    int[] sortedItems(PageField field)
    {
        final ItemRecord rec = field.getCacheField();
        final LocaleContext group = m_cache.getGroup();
        Integer[] order = new Integer[rec.getShownItemCount()];
        for (int i = 0; i < order.length; i++)
            order[i] = new Integer(i);
        // Group items keep the order the grouping made; other items sort by priority, then by
        // value.
        if (!rec.hasGroupItems())
            Arrays.sort(order, new Comparator() {
            public int compare(Object a, Object b)
            {
                PivotItem2 x = rec.getItem(((Integer) a).intValue()), y = rec.getItem(((Integer) b).intValue());
                int d = x.getSortingPriority() - y.getSortingPriority();
                return d != 0 ? d : x.compare(group, y, true, true);
            }
        });
        int[] result = new int[order.length];
        for (int i = 0; i < order.length; i++)
            result[i] = order[i].intValue();
        return result;
    }

    /**
     * The lines of an axis: the item combinations the shown records hold, in sort order, with a
     * subtotal line after the items of each outer field and the grand total line last. A record
     * without an item in a field (a text in a grouping of dates) counts in the grand total alone.
     */
    private List buildLines(PivotAxis axis)
    {
        List fields = axis == m_rowAxis ? m_rowFields : m_colFields;
        int nData = axis.hasDataFields() ? getDataFieldCount() : 1;
        int n = fields.size();
        int[][] rank = new int[n][];
        for (int i = 0; i < n; i++) {
            int[] order = sortedItems((PageField) fields.get(i));
            // rank[i][item] is the item's place in sort order; the tuples sort by it.
            rank[i] = new int[order.length];
            for (int j = 0; j < order.length; j++)
                rank[i][order[j]] = j;
        }
        List tuples = new ArrayList();
        // Arrays.toString makes the key, e.g. "[1, 2]", so records with the same items give one
        // line.
        java.util.Set seen = new java.util.HashSet();
        for (int r = 0; r < m_cache.getRecordCount(); r++) {
            if (!accepts(r))
                continue;
            int[] t = new int[n];
            boolean item = true;
            // If any field has no item, the record goes into no item line and counts only in the
            // grand total.
            for (int i = 0; i < n; i++)
                item &= (t[i] = ((PageField) fields.get(i)).getCacheField().getShownRecordItem(r)) >= 0;
            // an axis without fields has no item lines: its grand total alone
            if (n > 0 && item && seen.add(Arrays.toString(t)))
                tuples.add(t);
        }
        final int[][] rk = rank;
        // Ordered by the outer field first, then each inner field in turn.
        java.util.Collections.sort(tuples, new Comparator() {
            public int compare(Object a, Object b)
            {
                int[] x = (int[]) a, y = (int[]) b;
                for (int i = 0; i < x.length; i++)
                    if (x[i] != y[i])
                        return rk[i][x[i]] - rk[i][y[i]];
                return 0;
            }
        });
        List lines = new ArrayList();
        int[] prev = null;
        // Runs one step past the last tuple with cur null, so every group of the last tuple is
        // closed.
        for (int t = 0; t <= tuples.size(); t++) {
            int[] cur = t < tuples.size() ? (int[]) tuples.get(t) : null;
            // the end of the item groups prev closes, innermost first: subtotal (at the bottom), blank line
            for (int level = n - 1; prev != null && level >= 0; level--) {
                PageField field = (PageField) fields.get(level);
                // A level the next tuple still shares stays open.
                if (cur != null && samePrefix(prev, cur, level + 1))
                    continue;
                // The innermost field gets no subtotal line, and a field with top subtotals wrote
                // its line when the group opened. Regions N, S with cities a, b, c give: N a, N b,
                // N total, S c, S total, grand total.
                if (level < n - 1 && !field.hasTopSubtotals())
                    addLines(lines, axis, Arrays.copyOf(prev, level + 1), PivotLevel.eDefault, nData);
                if (field.hasBlankLines())
                    addLines(lines, axis, Arrays.copyOf(prev, level + 1), PivotLevel.eBlank, nData);
            }
            // the item groups cur opens, outermost first: subtotal at the top
            for (int level = 0; cur != null && level < n - 1; level++)
                if ((prev == null || !samePrefix(prev, cur, level + 1)) && ((PageField) fields.get(level)).hasTopSubtotals())
                    addLines(lines, axis, Arrays.copyOf(cur, level + 1), PivotLevel.eDefault, nData);
            if (cur != null)
                addLines(lines, axis, cur, PivotLevel.eData, nData);
            prev = cur;
        }
        // One grand total line per data field when the axis carries the data fields, else one.
        for (int d = 0; d < nData; d++)
            lines.add(new PivotLevel(axis, new int[0], PivotLevel.eGrand, axis.hasDataFields() ? d : 0));
        return lines;
    }

    /** Adds a line of the items and type, once for each data field the axis carries. */
    private static void addLines(List lines, PivotAxis axis, int[] items, short type, int nData)
    {
        for (int d = 0; d < nData; d++)
            lines.add(new PivotLevel(axis, items, type, axis.hasDataFields() ? d : 0));
    }

    private static boolean samePrefix(int[] a, int[] b, int length)
    {
        for (int i = 0; i < length; i++)
            if (a[i] != b[i])
                return false;
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // Layout

    /** Writes the table into its sheet, clearing the cells it took before. */
    public void layout() throws CellException
    {
        m_rowAxis.setLines(buildLines(m_rowAxis));
        m_colAxis.setLines(buildLines(m_colAxis));
        // The same bounds that the layout sets at its end, so the check covers exactly the cells
        // written. At A1 with 1 row field, 1 column field, 4 row lines and 3 column lines, rows 0
        // to 5 and columns 0 to 3.
        int last = m_nRow + (m_pageFields.isEmpty() ? 0 : m_pageFields.size() + 1) + getHeaderRowCount() + m_rowAxis.getLineItemCount();
        CellRange bounds = new CellRange(m_nRow, m_nCol, last, m_nCol + Math.max(m_rowFields.size(), 1) + m_colAxis.getLineItemCount() - 1);
        // Cells the table held before do not count. If the manager declines, this throws before
        // any cell changes.
        if (overwritesValues(bounds) && !getBook().getPivotCacheManager().onValueOverwrite())
            throw new PivotErrors(PivotErrors.eNotOverwritingValues);
        // Old cells are cleared first, so parts the new layout drops do not stay.
        if (m_bounds != null)
            m_sheet.clearRange(m_bounds.getRow1(), m_bounds.getCol1(), m_bounds.getRow2(), m_bounds.getCol2(), Sheet.eClearAll);
        m_sheet.addPivotRange(this);
        // Cleared here, since this layout also serves any one that refreshLayout asked for.
        m_bRelayout = false;
        int row = m_nRow, col = m_nCol;
        // the page fields (PageFieldArea) take a row each above the table and a blank row
        if (!m_pageFields.isEmpty())
            row += m_pageFields.size() + 1;
        int nR = Math.max(m_rowFields.size(), 1), nC = getHeaderRowCount();
        int pageRows = row - m_nRow;
        // A single data field's name stands in the top left cell; several stand across the header
        // rows instead.
        if (m_dataFields.getCount() == 1)
            m_sheet.setText(row, col, getDataField(0).getName().toString());
        for (int i = 0; i < m_colFields.size(); i++)
            m_sheet.setText(row, col + nR + i, ((PageField) m_colFields.get(i)).getName().toString());
        int namesRow = row + nC;
        for (int i = 0; i < m_rowFields.size(); i++)
            m_sheet.setText(namesRow, col + i, ((PageField) m_rowFields.get(i)).getName().toString());
        int nCols = m_colAxis.getLineItemCount(), nRows = m_rowAxis.getLineItemCount();
        for (int j = 0; j < nCols; j++) {
            writeLabels(m_colAxis, j, row + 1, col + nR + j, false);
            if (m_colAxis.hasDataFields())
                m_sheet.setText(row + nC, col + nR + j, getDataField(m_colAxis.getLineItem(j).getDataFieldIndex()).getName().toString());
        }
        int first = namesRow + 1;
        m_nFirstDataRow = first;
        m_nFirstDataCol = col + nR;
        for (int i = 0; i < nRows; i++) {
            writeLabels(m_rowAxis, i, first + i, col, true);
            // Blank lines get no values, and with no data fields only the labels are written.
            for (int j = 0; j < nCols && m_dataFields.getCount() > 0 && m_rowAxis.getLineItem(i).getItemType() != PivotLevel.eBlank; j++) {
                PivotLevel colLine = m_colAxis.getLineItem(j);
                double v = getValue(key(m_rowAxis.getLineItem(i), colLine), getDataField(colLine.getDataFieldIndex()));
                // NaN and infinite values leave the cell empty.
                if (!Double.isNaN(v) && !Double.isInfinite(v))
                    m_sheet.setNumber(first + i, col + nR + j, v);
            }
        }
        m_bounds = new CellRange(m_nRow, m_nCol, first + nRows - 1, col + nR + nCols - 1);
        // The table area starts below the page rows and the blank row.
        m_tableArea.setBounds(new CellRange(row, m_nCol, m_bounds.getRow2(), m_bounds.getCol2()));
        m_rowAxis.setBounds(new CellRange(namesRow, col, first + nRows - 1, col + nR - 1));
        m_rowAxis.setCells(new CellRange(first, col, first + nRows - 1, col + nR - 1),
            m_rowFields.isEmpty() ? null : new CellRange(namesRow, col, namesRow, col + m_rowFields.size() - 1));
        m_colAxis.setBounds(new CellRange(row, col + nR, namesRow, col + nR + nCols - 1));
        m_colAxis.setCells(new CellRange(row + 1, col + nR, namesRow, col + nR + nCols - 1),
            m_colFields.isEmpty() ? null : new CellRange(row, col + nR, row, col + nR + m_colFields.size() - 1));
        m_dataArea.setBounds(new CellRange(first, col + nR, first + nRows - 1, col + nR + nCols - 1));
        setAreaLayouts(row, namesRow, nR, nC, pageRows);
        // The page fields stand one a row in one column.
        setDimensions(m_pageFields.size(), m_pageFields.isEmpty() ? 0 : 1);
        m_pageArea.layoutItems();
        m_pageArea.createAnchors();
        m_pageArea.populateCells();
        // Rebuilt at each layout from the fields' areas.
        m_hiddenFields.clear();
        for (int i = 0; i < m_fields.length; i++)
            if (m_fields[i].getArea() == PageField.eHidden)
                m_hiddenFields.add(m_fields[i]);
        // Told last, once every area holds its new bounds.
        getBook().getPivotCacheManager().onChanged(this);
    }

    /**
     * Gives the areas the cells of their fields at this layout (PivotArea.LayoutInfo): the row
     * field names across the row under the column items, the column field names across the top
     * row of the table, (the page area lays its fields out itself), the data fields where their names
     * stand (across the column items' last row when several, else the table's top left cell,
     * which is also the data area's second layout). An area without fields gets the cell a field
     * dropped on it would take.
     */
    private void setAreaLayouts(int row, int namesRow, int nR, int nC, int pageRows)
    {
        CellRange outer = m_tableArea.getBounds();
        int col = m_nCol, nRowF = m_rowFields.size(), nColF = m_colFields.size(), nPage = m_pageFields.size();
        m_rowAxis.setLayout(outer, new PivotArea.LayoutInfo[] {
            new PivotArea.LayoutInfo(new CellRange(namesRow, col, namesRow, col + Math.max(nRowF, 1) - 1), nRowF > 0, false, 1, 1) });
        m_colAxis.setLayout(outer, new PivotArea.LayoutInfo[] {
            new PivotArea.LayoutInfo(new CellRange(row, col + nR, row, col + nR + Math.max(nColF, 1) - 1), nColF > 0, false, 1, 1) });
        int nData = m_dataFields.getCount();
        CellRange corner = new CellRange(row, col, namesRow - 1 >= row ? namesRow - 1 : row, col + nR - 1);
        CellRange names = m_colAxis.hasDataFields()
            ? new CellRange(row + nC, col + nR, row + nC, col + nR + nData - 1)
            : new CellRange(row, col, row, col);
        m_dataArea.setLayout(outer, new PivotArea.LayoutInfo[] {
            new PivotArea.LayoutInfo(names, nData > 0, false, 1, 1), new PivotArea.LayoutInfo(corner, true, false, 1, 1) });
        m_areas[PageField.eHidden].setLayout(outer, new PivotArea.LayoutInfo[0]);
    }

    /** Whether cells of the bounds that the table did not take before hold values. */
    private boolean overwritesValues(CellRange bounds)
    {
        // Only non-empty cells outside the old bounds count.
        for (int r = bounds.getRow1(); r <= bounds.getRow2(); r++)
            for (int c = bounds.getCol1(); c <= bounds.getCol2(); c++)
                if ((m_bounds == null || !m_bounds.contains(r, c)) && m_sheet.getCell(r, c) != null && !m_sheet.getCell(r, c).isEmpty())
                    return true;
        return false;
    }

    /** The rows under the column field names: a row for each column field's items, and one for the data fields' names when several stand across. */
    private int getHeaderRowCount()
    {
        // At least one row even without column fields: 2 column fields with the data fields across
        // give 3.
        return Math.max(m_colFields.size() + (m_colAxis.hasDataFields() ? 1 : 0), 1);
    }

    /** The key of the data cell where a row line meets a column line. */
    private int[] key(PivotLevel rowLine, PivotLevel colLine)
    {
        // Fields on neither line stay -1, so they match any item; a grand total line has no items.
        int[] key = new int[m_fields.length];
        Arrays.fill(key, -1);
        for (int i = 0; i < rowLine.getLevelCount(); i++)
            key[indexOf((PageField) m_rowFields.get(i))] = rowLine.getItems()[i];
        for (int i = 0; i < colLine.getLevelCount(); i++)
            key[indexOf((PageField) m_colFields.get(i))] = colLine.getItems()[i];
        return key;
    }

    /**
     * Writes the labels of one line: an item's text where it differs from the line before, a
     * total line's item text with the total caption, or the grand total caption.
     */
    private void writeLabels(PivotAxis axis, int index, int row, int col, boolean down) throws CellException
    {
        List fields = down ? m_rowFields : m_colFields;
        PivotLevel line = axis.getLineItem(index);
        PivotLevel prev = index > 0 ? axis.getLineItem(index - 1) : null;
        int[] items = line.getItems();
        // Blank lines, and a line with the same type and items as the one before (a copy for
        // another data field), write no label.
        if (line.getItemType() == PivotLevel.eBlank || prev != null && prev.getItemType() == line.getItemType() && Arrays.equals(prev.getItems(), items))
            return;
        if (line.getItemType() != PivotLevel.eData) {
            int level = items.length;
            // A grand total line gets the grand total caption; a subtotal gets its field's item
            // with the total caption.
            String text = level == 0 ? m_options.getGrandTotalCaption()
                : join(((PageField) fields.get(level - 1)).getCacheField().getShownItemText(items[level - 1]), m_options.getTotalCaption());
            // The grand total caption is not written when the axis has no fields, nor any null
            // caption. A subtotal sits in the column (rows) or row (columns) of its field.
            if (text != null && (level > 0 || !fields.isEmpty()))
                m_sheet.setText(down ? row : row + Math.max(level - 1, 0), down ? col + Math.max(level - 1, 0) : col, text);
            return;
        }
        for (int i = 0; i < items.length; i++) {
            // Items the line before already showed stay blank, outer fields first: (N, a) then (N,
            // b) writes N once.
            if (prev != null && prev.getItemType() == PivotLevel.eData && samePrefix(prev.getItems(), items, i + 1))
                continue;
            String text = ((PageField) fields.get(i)).getCacheField().getShownItemText(items[i]);
            m_sheet.setText(down ? row : row + i, down ? col + i : col, text);
        }
    }

    private static String join(String item, String caption)
    {
        // "North" with "Total" gives "North Total"; with no caption the item alone.
        return caption == null || caption.length() == 0 ? item : item + " " + caption;
    }
}
