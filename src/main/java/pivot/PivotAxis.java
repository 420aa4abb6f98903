package pivot;

import java.util.ArrayList;
import java.util.List;

import R.CellRange;
import R.CellRange2;

/**
 * The row or the column axis of a pivot table: its fields and the lines (PivotLevel) they make,
 * one a row or column of the table, as the last layout built them.
 */
public class PivotAxis extends PivotArea
{
    private final boolean m_bRows;
    private List m_lines = new ArrayList();
    /** The cells of the lines' items and of the field names at the last layout. */
    private CellRange m_items, m_titles;

    PivotAxis(PivotTable table, List fields, boolean rows)
    {
        // PivotArea gets area code 1 for the row axis and 2 for the column axis.
        super(table, fields, rows ? (short) 1 : (short) 2);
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
        // The data fields take the place after the last axis field, so with 3 fields it is 3; -1
        // when the axis carries none.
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

    void setCells(CellRange items, CellRange titles)
    {
        m_items = items;
        m_titles = titles;
    }

    public boolean canIterate(CellRange2 ref)
    {
        return overlaps(m_items, ref);
    }

    public boolean isFieldTitle(CellRange2 ref)
    {
        // Both corners of the range must lie in the titles. Before any layout the titles are null
        // and this is false.
        return m_titles != null && m_titles.contains(ref.getRow1(), ref.getCol1()) && m_titles.contains(ref.getRow2(), ref.getCol2());
    }

    /** Another axis can't be gone through while the range takes lines of this one too. */
    public boolean iterationConflicts(CellRange2 ref)
    {
        return canIterate(ref);
    }

    /** A row axis has a column for each field; a column axis a row (its names stand in one row). */
    public int getFirstFieldIndex(CellRange2 ref)
    {
        // The offset from the first item cell gives the field. For example, items from column 3
        // and a range from column 5 give field 2, then clamped by the field count.
        return clamp(m_bRows ? ref.getCol1() - m_items.getCol1() : isFieldTitle(ref) ? ref.getCol1() - m_titles.getCol1() : ref.getRow1() - m_items.getRow1(), getFieldCount());
    }

    public int getLastFieldIndex(CellRange2 ref)
    {
        return clamp(m_bRows ? ref.getCol2() - m_items.getCol1() : isFieldTitle(ref) ? ref.getCol2() - m_titles.getCol1() : ref.getRow2() - m_items.getRow1(), getFieldCount());
    }

    /** The first and last of the lines whose cells the range takes. */
    public int getFirstLineIndex(CellRange2 ref)
    {
        // A row axis counts rows from the first item row, a column axis counts columns from the
        // first item column.
        return clamp(m_bRows ? ref.getRow1() - m_items.getRow1() : ref.getCol1() - m_items.getCol1(), getLineItemCount());
    }

    public int getLastLineIndex(CellRange2 ref)
    {
        return clamp(m_bRows ? ref.getRow2() - m_items.getRow1() : ref.getCol2() - m_items.getCol1(), getLineItemCount());
    }

    /** Takes the lines of a layout; a line repeats the leading items it shares with the one above. */
    void setLines(List lines)
    {
        // The list is kept as given, and its lines get their repeat counts here.
        m_lines = lines;
        // Starts at 1 because the first line has no line above and keeps a count of 0. Items
        // {0,2,1} below {0,2,0} give 2.
        for (int i = 1; i < lines.size(); i++) {
            int[] a = getLineItem(i - 1).getItems(), b = getLineItem(i).getItems();
            int n = 0;
            while (n < a.length && n < b.length && a[n] == b[n])
                n++;
            getLineItem(i).setRepeatedItemsCount(n);
        }
    }
}
