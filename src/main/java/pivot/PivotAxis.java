package pivot;

import java.util.ArrayList;
import java.util.List;

/**
 * The row or the column axis of a pivot table: its fields and the lines (PivotLevel) they make,
 * one a row or column of the table, as the last layout built them.
 */
public class PivotAxis extends PivotArea
{
    private final boolean m_bRows;
    private List m_lines = new ArrayList();

    PivotAxis(PivotTable table, List fields, boolean rows)
    {
        super(table, fields);
        m_bRows = rows;
    }

    public boolean isRowAxis()
    {
        return m_bRows;
    }

    /** Whether the axis carries the data fields: the column axis of a table with several. */
    public boolean hasDataFields()
    {
        return !m_bRows && m_table.getDataFieldCount() > 1;
    }

    public int getDataFieldIndex()
    {
        return hasDataFields() ? getFieldCount() : -1;
    }

    public int getLineItemCount()
    {
        return m_lines.size();
    }

    public PivotLevel getLineItem(int index)
    {
        return (PivotLevel) m_lines.get(index);
    }

    /** A line with no items to name: the grand total. */
    public boolean isSkipped(PivotLevel line)
    {
        return line.isGrandTotal();
    }

    /** Takes the lines of a layout; a line repeats the leading items it shares with the one above. */
    void setLines(List lines)
    {
        m_lines = lines;
        for (int i = 1; i < lines.size(); i++) {
            int[] a = getLineItem(i - 1).getItems(), b = getLineItem(i).getItems();
            int n = 0;
            while (n < a.length && n < b.length && a[n] == b[n])
                n++;
            getLineItem(i).setRepeatedItemsCount(n);
        }
    }
}
