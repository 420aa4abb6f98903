package pivot;

import java.util.List;

import R.CellRange;
import R.CellRange2;

/**
 * An area of a pivot table that holds fields: the row or column axis (PivotAxis) or the page
 * area, with the cells it took at the table's last layout.
 */
public class PivotArea
{
    protected final PivotTable m_table;
    private final List m_fields;
    private CellRange m_bounds;

    PivotArea(PivotTable table, List fields)
    {
        m_table = table;
        m_fields = fields;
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

    static boolean overlaps(CellRange2 a, CellRange2 b)
    {
        return a != null && a.getRow1() <= b.getRow2() && b.getRow1() <= a.getRow2() && a.getCol1() <= b.getCol2() && b.getCol1() <= a.getCol2();
    }

    static int clamp(int value, int count)
    {
        return Math.max(0, Math.min(value, count - 1));
    }
}
