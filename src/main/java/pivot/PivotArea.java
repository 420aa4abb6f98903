package pivot;

import java.util.List;

import R.CellRange;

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
}
