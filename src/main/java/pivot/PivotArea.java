package pivot;

import java.util.List;

import R.CellEntry;
import R.CellRange;
import R.CellRange2;
import R.Region;
import R.Sheet;
import app.codec.CopyContext;
import app.codec.CopyIndexedObject;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextBuffer;

import com.mirafen.CellException;

/**
 * An area of a pivot table that holds fields: the row or column axis (PivotAxis) or the page
 * area, with the cells it took at the table's last layout.
 */
public class PivotArea extends CopyIndexedObject
{
    protected final PivotTable m_table;
    private final List m_fields;
    private CellRange m_bounds;
    /** The cells that select the area when it sets them apart from its bounds (the page area), else null. */
    private CellRange m_selection;
    /** The resource id of the text an empty area shows (rscDropPageFields for the page area). */
    private final int m_nDropLabel;
    /** A buffer the area's cell texts are put together in. */
    private final TextBuffer m_text = new TextBuffer();
    /** The area's code: 0 the fields on none, 1 row, 2 column, 3 page, 4 data (PageField's codes). */
    private final short m_nType;
    /** The cells of the area's fields at the last layout: one area a field, in their order. */
    private final Region m_region = new Region();
    /** The cells of the table the area lies in (the table without its page fields). */
    private CellRange m_outer;
    private LayoutInfo[] m_layouts = new LayoutInfo[0];
    /** A range that holds no cell: the cells of an area the last layout gave none. */
    private static final CellRange s_none = new CellRange(-2, -2, -3, -3);

    PivotArea(PivotTable table, List fields, short type)
    {
        m_table = table;
        m_fields = fields;
        m_nType = type;
        m_nDropLabel = 0;
    }

    /**
     * The page area of the table (PageFieldArea): its fields are the table's page fields;
     * dropLabel is the resource id of the text it shows when it has none.
     */
    PivotArea(PivotTable table, int dropLabel)
    {
        m_table = table;
        m_fields = table.getPageFieldList();
        m_nType = (short) PageField.ePage;
        m_nDropLabel = dropLabel;
    }

    protected Copyable sharedNewInstance(CopyContext context)
    {
        return newCopy(context);
    }

    protected void sharedCopy(CopySource source, CopyContext context)
    {
        copyFrom(source, context);
    }

    /** An area of the same kind for the copy of the table (the table's copy in the context). */
    protected Copyable newCopy(CopyContext context)
    {
        PivotTable table = (PivotTable) m_table.getDstCopy(context);
        return m_nDropLabel != 0 ? new PivotArea(table, m_nDropLabel) : new PivotArea(table, m_fields, m_nType);
    }

    /** Takes what the source's last layout gave it: its cells, its fields' cells and its layouts. */
    protected void copyFrom(CopySource source, CopyContext context)
    {
        PivotArea other = (PivotArea) source;
        m_bounds = other.m_bounds;
        m_selection = other.m_selection;
        m_outer = other.m_outer;
        m_layouts = other.m_layouts;
        m_region.clear();
        for (int i = 0; i < other.m_region.getAreaCount(); i++)
            m_region.add(other.m_region.getArea(i));
    }

    /** The table the area belongs to. */
    protected PivotTable getPivot()
    {
        return m_table;
    }

    protected Sheet getSheet()
    {
        return m_table.getSheet();
    }

    /** A buffer for the text of a cell of the area; each use starts it anew. */
    protected TextBuffer getTextBuffer()
    {
        return m_text;
    }

    /** Forgets the cells the last layout gave the area. */
    protected void resetLayout()
    {
        m_bounds = null;
        m_selection = null;
        m_region.clear();
    }

    /** Called when the table's source was read again: the area's layout is gone. */
    protected void updateItems()
    {
        resetLayout();
    }

    /** The number of fields the area's cells are made for. */
    protected void setFilterCount(int count)
    {
        m_nFilterCount = count;
    }

    private int m_nFilterCount;

    /** Whether a field of the area shows the item: an item not hidden. */
    protected boolean acceptsItem(PageField field, ValueSetter item)
    {
        return !item.isHidden();
    }

    /** Starts a layout of the area's fields: no field has a cell yet. */
    protected void layoutItems() throws app.codec.CellSecurityException, CellException
    {
        m_region.clear();
    }

    /** Gives the next field of the area its cell, at row, col. */
    protected void layoutField(int row, int col)
    {
        m_region.add(row, col);
    }

    protected void setBodyRange(int row1, int col1, int row2, int col2)
    {
        m_bounds = new CellRange(row1, col1, row2, col2);
    }

    protected void setSelectionRange(int row1, int col1, int row2, int col2)
    {
        m_selection = new CellRange(row1, col1, row2, col2);
    }

    /**
     * The layout of fields that stand in the range: down the rows (a field every rowStep rows)
     * when rows, else across (every colStep columns); flags are the table's layout flags.
     */
    protected LayoutInfo createLayoutInfo(CellRange range, boolean visible, int flags, int rowStep, int colStep, boolean rows)
    {
        return new LayoutInfo(new CellRange(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2()), visible, rows, rowStep, colStep);
    }

    /** The field whose cell holds row, col, or null. */
    protected AxisField getField(int row, int col)
    {
        int i = m_region.getAreaCount();
        while (--i >= 0)
            if (m_region.getArea(i).contains(row, col))
                return i < getFieldCount() ? getField(i) : null;
        return null;
    }

    /** Whether the cell is one of the area's cells at the last layout. */
    protected boolean containsCell(int row, int col)
    {
        return getSelectionArea().contains(row, col);
    }

    /** Adds the field to the end of the area. */
    protected void addField(AxisField field) throws app.codec.CellSecurityException, PivotErrors, CellException
    {
        m_table.moveField(field, m_nType, getFieldCount());
    }

    /** Puts the field on the area at the index; with moveOnly the table is not laid out here. */
    protected void insertField(PivotArea from, AxisField field, int index, boolean moveOnly) throws app.codec.CellSecurityException, PivotErrors, CellException
    {
        m_table.moveField(field, m_nType, index);
    }

    /** Takes the field off the area; with containerOnly the table is not laid out here. */
    protected void removeField(AxisField field, boolean containerOnly) throws app.codec.CellSecurityException, CellException
    {
        m_table.moveField(field, PageField.eHidden, 0);
    }

    /** Makes the sheet anchors of the area's cells (none for an area that takes no entries). */
    protected void createAnchors() throws app.codec.CellSecurityException, CellException
    {
    }

    /** Takes the sheet anchors of the area's cells off the sheet. */
    protected void clearAnchors() throws app.codec.CellSecurityException, CellException
    {
    }

    /** Writes the area's cells (the table writes those of its axes and data itself). */
    protected void populateCells() throws CellException
    {
    }

    /** Clears the area's cells of the last layout. */
    protected void clearCells() throws app.codec.CellSecurityException, CellException
    {
        if (m_bounds != null && m_bounds.getRow1() >= 0)
            getSheet().clearRange(m_bounds.getRow1(), m_bounds.getCol1(), m_bounds.getRow2(), m_bounds.getCol2(), Sheet.eClearAll);
    }

    /** Whether the cells are locked against a change of the area's fields. */
    protected boolean checkLocked(int row1, int col1, int row2, int col2)
    {
        return getSelectionArea().intersects(row1, col1, row2, col2);
    }

    /** Takes an entry typed into a cell of the area; false leaves it to the sheet. */
    protected boolean onEntry(int row, int col, CellEntry entry)
    {
        return false;
    }

    /** Whether the items chosen for the fields (same index in both arrays) are a selection the area can show. */
    protected boolean isValidSelection(AxisField.Array fieldArray, ValueSetter.Array valueArray)
    {
        return true;
    }

    /** Adds the format rules of the area's cells that the range takes. */
    protected void getRules(RuleList ruleList, CellRange2 range)
    {
        // the axes' cells carry no rules of their own: the table's format rules cover them
    }

    public PivotTable getPivotTable()
    {
        return m_table;
    }

    public int getFieldCount()
    {
        return m_fields.size();
    }

    public AxisField getField(int index)
    {
        return (AxisField) m_fields.get(index);
    }

    /** The field's place in the area, -1 if it is not on it. */
    public int getFieldIndex(AxisField field)
    {
        return m_fields.indexOf(field);
    }

    /** The place of the data fields among the area's fields, -1 when they are not on it. */
    public int getDataFieldIndex()
    {
        return -1;
    }

    /** The cells of the area at the last layout (its labels and items), or null. */
    public CellRange getBounds()
    {
        return m_bounds;
    }

    void setBounds(CellRange bounds)
    {
        m_bounds = bounds;
    }

    // How the area stands to a selected range (PivotIterator): an area whose cells the range
    // meets, that has lines to go through, or field names in it.

    public boolean intersects(CellRange2 ref)
    {
        return overlaps(m_bounds, ref);
    }

    /** Whether the range takes lines of the area to go through: only an axis has lines. */
    protected boolean canIterate(CellRange2 ref)
    {
        return false;
    }

    /** Whether the range lies in the cells of the area's field names. */
    protected boolean isFieldTitle(CellRange2 ref)
    {
        return false;
    }

    /** Whether the range, selected for going through another area's lines, takes cells of this one. */
    protected boolean iterationConflicts(CellRange2 ref)
    {
        return intersects(ref);
    }

    /** The first and last of the area's fields the range takes. */
    protected int getFirstFieldIndex(CellRange2 ref)
    {
        return 0;
    }

    protected int getLastFieldIndex(CellRange2 ref)
    {
        return getFieldCount() - 1;
    }

    protected short getType()
    {
        return m_nType;
    }

    /** The cells of the area's fields (their names) at the last layout, one area a field. */
    public Region getRegion()
    {
        return m_region;
    }

    /** The cells that select the area: its bounds, or no cell when the last layout gave it none. */
    public CellRange getSelectionArea()
    {
        if (m_selection != null)
            return m_selection;
        return m_bounds != null ? m_bounds : s_none;
    }

    /** The cells of the table the area lies in (no cell before a layout). */
    public CellRange getOuterArea()
    {
        return m_outer != null ? m_outer : s_none;
    }

    protected int getLayoutInfoCount()
    {
        return m_layouts.length;
    }

    protected LayoutInfo getLayoutInfo(int index)
    {
        return m_layouts[index];
    }

    /** Takes what a layout gave the area: the cells of its fields, of its table and its layouts. */
    void setLayout(CellRange outer, LayoutInfo[] layouts)
    {
        m_outer = outer;
        m_layouts = layouts;
        m_region.clear();
        LayoutInfo fields = layouts.length > 0 ? layouts[0] : null;
        for (int i = 0; fields != null && fields.isVisible() && i < getFieldCount(); i++) {
            CellRange r = fields.getCellRange();
            int row = r.getRow1() + (fields.isRowDirection() ? i * fields.getRowStep() : 0);
            int col = r.getCol1() + (fields.isRowDirection() ? 0 : i * fields.getColStep());
            m_region.add(row, col);
        }
    }

    /** Takes the field off the area (and off the table's areas; a data field off the table). */
    public void removeField(AxisField field) throws CellException
    {
        m_table.moveField(field, 0, 0);
    }

    /**
     * Puts the field on this area at the index among its fields (a field dragged from the area
     * from, null when it comes from none).
     */
    public void insertField(PivotArea from, AxisField field, int index) throws CellException
    {
        m_table.moveField(field, m_nType, index);
    }

    /**
     * Where an area's fields stand at a layout: a run of cells, a field every rowStep rows
     * (down) or colStep columns (across). An area without fields is not visible: the range is
     * then where a field dropped on it would go.
     */
    public static class LayoutInfo
    {
        private final CellRange m_range;
        private final boolean m_bVisible, m_bRows;
        private final int m_nRowStep, m_nColStep;

        LayoutInfo(CellRange range, boolean visible, boolean rows, int rowStep, int colStep)
        {
            m_range = range;
            m_bVisible = visible;
            m_bRows = rows;
            m_nRowStep = rowStep;
            m_nColStep = colStep;
        }

        public CellRange getCellRange()
        {
            return m_range;
        }

        public boolean isVisible()
        {
            return m_bVisible;
        }

        /** Whether the fields stand down the rows (else across the columns). */
        public boolean isRowDirection()
        {
            return m_bRows;
        }

        public int getRowStep()
        {
            return m_nRowStep;
        }

        public int getColStep()
        {
            return m_nColStep;
        }
    }

    static boolean overlaps(CellRange2 a, CellRange2 b)
    {
        return a != null && a.getRow1() <= b.getRow2() && b.getRow1() <= a.getRow2() && a.getCol1() <= b.getCol2() && b.getCol1() <= a.getCol2();
    }

    static int clamp(int value, int count)
    {
        return Math.max(0, Math.min(value, count - 1));
    }
}
