package pivot;

import java.util.List;

import R.CellRange;
import R.CellRange2;
import R.Region;

import com.mirafen.CellException;

/**
 * An area of a pivot table that holds fields: the row or column axis (PivotAxis) or the page
 * area, with the cells it took at the table's last layout.
 */
public class PivotArea
{
    protected final PivotTable m_table;
    private final List m_fields;
    private CellRange m_bounds;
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
    public boolean canIterate(CellRange2 ref)
    {
        return false;
    }

    /** Whether the range lies in the cells of the area's field names. */
    public boolean isFieldTitle(CellRange2 ref)
    {
        return false;
    }

    /** Whether the range, selected for going through another area's lines, takes cells of this one. */
    public boolean iterationConflicts(CellRange2 ref)
    {
        return intersects(ref);
    }

    /** The first and last of the area's fields the range takes. */
    public int getFirstFieldIndex(CellRange2 ref)
    {
        return 0;
    }

    public int getLastFieldIndex(CellRange2 ref)
    {
        return getFieldCount() - 1;
    }

    public short getType()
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
        return m_bounds != null ? m_bounds : s_none;
    }

    /** The cells of the table the area lies in (no cell before a layout). */
    public CellRange getOuterArea()
    {
        return m_outer != null ? m_outer : s_none;
    }

    public int getLayoutInfoCount()
    {
        return m_layouts.length;
    }

    public LayoutInfo getLayoutInfo(int index)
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
