package pivot;

import R.Cell;
import R.CellRange;
import R.Sheet;
import app.codec.CellFormat3;
import app.codec.CellValue;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

/**
 * The cache of the source records of pivot tables; objects read from a file are refreshed from it.
 * Its source is a range on a sheet: the first row holds the field names, each row below one record.
 */
public class PivotCache extends app.codec.CopyIndexedObject
{
    private final R.DataPointInfo m_book;
    private Sheet m_sheet;
    private CellRange m_range;
    private ItemRecord[] m_fields = new ItemRecord[0];
    private int m_nRecords;
    private final java.util.ArrayList m_derived = new java.util.ArrayList();
    private int m_nIndex;
    private String m_refreshedBy;
    private double m_refreshedDate;

    public PivotCache(Sheet sheet, CellRange range)
    {
        m_book = sheet.getBook();
        m_sheet = sheet;
        // The cache holds its own CellRange, not the caller's.
        m_range = new CellRange(range);
        refresh();
    }

    /** A cache of the book without a source yet (PivotCacheManager.addCache); setSource gives it one. */
    public PivotCache(R.DataPointInfo book)
    {
        // With no range, refresh returns at once until setSource gives one.
        m_book = book;
    }

    /** A copy for the book of the context, reading the same source. */
    protected app.codec.Copyable sharedNewInstance(app.codec.CopyContext context)
    {
        // The copy starts empty in the destination book; sharedCopy then points it at the same
        // source.
        return new PivotCache(((R.CloneContext) context).getDstBook());
    }

    protected void sharedCopy(app.codec.CopySource source, app.codec.CopyContext context)
    {
        PivotCache other = (PivotCache) source;
        // A source cache without a range gives a copy without a source.
        if (other.m_range != null)
            setSource(other.m_sheet, other.m_range);
    }

    /** Whether a pivot table of its book takes its records from it. */
    public boolean isInUse()
    {
        // Scans every pivot range of every sheet and matches the cache by identity.
        for (int i = 0; i < m_book.getSheetCount(); i++)
            for (int j = 0; j < m_book.getSheet(i).getPivotRangeCount(); j++)
                if (m_book.getSheet(i).getPivotRangeImpl(j).getCache() == this)
                    return true;
        return false;
    }

    /** Drops its fields and records. */
    public void disposeCache()
    {
        // Refresh builds the fields again from the source.
        m_fields = new ItemRecord[0];
        m_derived.clear();
        m_nRecords = 0;
    }

    /** Frees what it holds when its manager lets it go. */
    public void release()
    {
        disposeCache();
    }

    /** The cache holds no formulas: it has no calculated fields or items. */
    public void visitAllFormulas(boolean literal, boolean cond, boolean force, boolean visitAll, short precedence)
    {
    }

    public Sheet getSourceSheet()
    {
        return m_sheet;
    }

    public CellRange getSourceRange()
    {
        return m_range;
    }

    /** Takes its records from another range from now on, and reads them. */
    public void setSource(Sheet sheet, CellRange range)
    {
        m_sheet = sheet;
        m_range = new CellRange(range);
        refresh();
    }

    public LocaleContext getGroup()
    {
        return m_book.getGroup();
    }

    /**
     * Reads the source range again: field names from its first row, the records from the rows
     * below. Fields keep their objects when their count stays the same.
     */
    public void refresh()
    {
        if (m_range == null)
            return;
        int row1 = m_range.getRow1(), col1 = m_range.getCol1();
        int cols = m_range.getNrCols();
        // The first row holds the names, so a 13-row range gives 12 records and a one-row range
        // gives none.
        m_nRecords = m_range.getNrRows() - 1;
        // Empty when the property is not set.
        m_refreshedBy = System.getProperty("user.name", "");
        // Days since 1970 plus 25569, the serial number of 1970-01-01. One day after the epoch
        // gives 25570, and the time of day stays as the fraction.
        m_refreshedDate = System.currentTimeMillis() / 86400000.0 + 25569;
        // With the same column count the existing ItemRecord objects stay and only get a new name
        // and values.
        if (m_fields.length != cols)
            m_fields = new ItemRecord[cols];
        for (int c = 0; c < cols; c++) {
            TextBuffer name = new TextBuffer(m_sheet.getText(row1, col1 + c));
            if (m_fields[c] == null)
                m_fields[c] = new ItemRecord(this, c, name);
            else
                m_fields[c].setName(name);
            CellValue[] values = new CellValue[m_nRecords];
            boolean[] dates = new boolean[m_nRecords];
            for (int r = 0; r < m_nRecords; r++) {
                Cell cell = m_sheet.getCell(row1 + 1 + r, col1 + c);
                // An empty cell may be null and is stored as such.
                values[r] = cell;
                // Only numbers are checked for a date format; other values stay false.
                if (cell != null && cell.isNumber()) {
                    CellFormat3 format = m_sheet.getBook().getValueFormat(m_sheet.getCellFormat(row1 + 1 + r, col1 + c).m_nValueFormat);
                    dates[r] = format != null && format.isDate();
                }
            }
            m_fields[c].load(values, dates);
        }
        // Derived fields follow the source columns. When the column count changes their indexes
        // shift, and their views are rebuilt from the new records.
        for (int i = 0; i < m_derived.size(); i++) {
            ItemRecord derived = (ItemRecord) m_derived.get(i);
            derived.setIndex(m_fields.length + i);
            ((MappedSheetView) derived.getViewNode()).resetEntries2(true);
        }
    }

    /** Adds a field made from another (a manual group field); its items and records come from its view. */
    ItemRecord addDerivedField(TextBuffer name)
    {
        // The new field takes the index after all source and derived fields.
        ItemRecord field = new ItemRecord(this, m_fields.length + m_derived.size(), name);
        m_derived.add(field);
        return field;
    }

    void removeField(ItemRecord field)
    {
        m_derived.remove(field);
        // Renumbers so derived indexes stay contiguous after the one removed.
        for (int i = 0; i < m_derived.size(); i++)
            ((ItemRecord) m_derived.get(i)).setIndex(m_fields.length + i);
    }

    ItemRecord getField(int index)
    {
        return getItemRecord(index);
    }

    LocaleContext getLocale()
    {
        return getGroup();
    }

    /** The locale that formats the numbers of group labels. */
    public LocaleContext getFormatter()
    {
        return getGroup();
    }

    /** The cache holds the source's columns and group fields, no calculated items. */
    public int getCalcItemCount()
    {
        return 0;
    }

    public int getFieldCount()
    {
        return m_fields.length + m_derived.size();
    }

    public ItemRecord getItemRecord(int index)
    {
        // Indexes below the column count are source columns, the rest derived fields in the order
        // added.
        return index < m_fields.length ? m_fields[index] : (ItemRecord) m_derived.get(index - m_fields.length);
    }

    /** The field of that name (case ignored), or null. */
    public ItemRecord getItemRecord(String name)
    {
        // The first field that matches wins when names differ only by case.
        for (int i = 0; i < getFieldCount(); i++)
            if (getItemRecord(i).getName().toString().equalsIgnoreCase(name))
                return getItemRecord(i);
        return null;
    }

    // What the cache part (PivotCacheWriter) states of the cache.

    /** The cache's place among the caches of its book (the part pivotCacheDefinitionN is N - 1). */
    public int getIndex() { return m_nIndex; }
    public void setIndex(int index) { m_nIndex = index; }
    /** The records are saved with the cache. */
    public boolean hasRecords() { return m_nRecords > 0; }
    public boolean isSaveData() { return true; }
    /** Who last read the source, and when (a date serial number). */
    public String getRefreshedBy() { return m_refreshedBy; }
    public double getRefreshedDate() { return m_refreshedDate; }
    /** The part's version attributes: the version of the format the cache is written in. */
    public int getCreatedVersion() { return 3; }
    public int getRefreshedVersion() { return 3; }
    public int minRefreshableVersion() { return 3; }
    /** The source is a range of a worksheet (0). */
    public int getSourceType() { return 0; }
    public String getConnectionID() { return null; }
    /** The source range without its sheet (A1:D13) and the name of its sheet. */
    public CellRange getRef() { return m_range; }
    public String getSheet() { return m_sheet.getBook().getSheetName(m_sheet.getBook().indexOfSheet(m_sheet)); }
    public R.DataPointInfo getBook() { return m_book; }

    public int getRecordCount()
    {
        return m_nRecords;
    }
}
