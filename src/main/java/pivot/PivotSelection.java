package pivot;

import java.util.ArrayList;
import java.util.List;

import R.CellRange;
import R.Region;
import R.Selection2;
import R.SheetView;

/**
 * The parts of the pivot tables selected in a sheet view (the pivot layer's selection,
 * ToolContext): fields, or a whole table. Selecting a part selects its cells in the view: a row
 * field's name and the column of its items, a column field's name and the row of its items, a
 * page field's name and shown item, a data field's data cells, a table's cells.
 */
public class PivotSelection
{
    private final SheetView m_view;
    /**
     * AxisField entries. A whole table and fields are never selected together: each setter clears
     * the other kind.
     */
    private final List m_fields = new ArrayList();
    /** The table selected whole, or null. */
    private PivotTable m_table;

    PivotSelection(SheetView view)
    {
        m_view = view;
    }

    /** Whether fields are selected, so that more fields can be added to them (Ctrl+click). */
    public boolean isMultiSelect()
    {
        return !m_fields.isEmpty();
    }

    public boolean isSelected(AxisField field)
    {
        return m_fields.contains(field);
    }

    public int getFieldCount()
    {
        return m_fields.size();
    }

    public AxisField getField(int i)
    {
        return (AxisField) m_fields.get(i);
    }

    /** The table selected whole, or null. */
    public PivotTable getPivotRange()
    {
        return m_table;
    }

    /** The field alone becomes the selection. */
    public void setSelection(AxisField field)
    {
        m_fields.clear();
        m_table = null;
        m_fields.add(field);
        selectCells();
    }

    /** Adds the field to the fields selected. */
    public void addToSelection(AxisField field)
    {
        // A field already selected is not added twice, so getFieldCount counts each once.
        if (!m_fields.contains(field))
            m_fields.add(field);
        m_table = null;
        selectCells();
    }

    /** The table becomes the selection. */
    public void selectPivotRange(PivotTable table)
    {
        m_fields.clear();
        m_table = table;
        selectCells();
    }

    /** Selects the cells of the parts selected in the view. */
    private void selectCells()
    {
        // The cells are gathered anew each time, so the view shows only the parts selected now.
        Region cells = new Region();
        if (m_table != null && m_table.getRange() != null)
            cells.add(m_table.getRange());
        for (int i = 0; i < m_fields.size(); i++)
            addFieldCells(getField(i), cells);
        Selection2 selection = m_view.getSelection();
        // With no view selection or no cells to select, the view and its selection are left as
        // they were.
        if (selection == null || cells.getAreaCount() == 0)
            return;
        // The first area replaces the selection, active cell at its top left; each later area is
        // added as a range of its own.
        for (int i = 0; i < cells.getAreaCount(); i++) {
            CellRange r = cells.getArea(i);
            if (i == 0)
                selection.setSelection(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), r.getRow1(), r.getCol1(), r.getRow1(), r.getCol1());
            else {
                selection.addCell(r.getRow1(), r.getCol1());
                selection.extendTo(r.getRow2(), r.getCol2());
            }
        }
        m_view.selectionChanged();
        m_view.invalidate();
    }

    /**
     * A field that is not a DataField must be a PageField: the cast below fails otherwise.
     */
    private static void addFieldCells(AxisField field, Region cells)
    {
        PivotTable table = field.getPivotTable();
        if (field instanceof DataField) {
            // Area 4 of the table is its data cells (PivotTable.m_areas).
            PivotArea data = table.getArea(4);
            if (data.getBounds() != null)
                cells.add(data.getBounds());
            return;
        }
        PivotArea area = table.getArea(((PageField) field).getArea());
        int i = area.getFieldIndex(field);
        // A field the area holds no title cell for adds no cells.
        if (i < 0 || i >= area.getRegion().getAreaCount())
            return;
        CellRange title = area.getRegion().getArea(i);
        CellRange bounds = area.getSelectionArea();
        switch (area.getType()) {
          case PageField.eRow:
            // A row field: from its name down to the last row of the area, one column wide, e.g.
            // B5 down to row 20 gives B5:B20.
            cells.add(title.getRow1(), title.getCol1(), bounds.getRow2(), title.getCol1());
            break;
          case PageField.eColumn:
            cells.add(title);
            // A column field: its name, and row title+1+i across the area; the second field (i 1)
            // with its title on row 3 takes row 5.
            cells.add(title.getRow1() + 1 + i, bounds.getCol1(), title.getRow1() + 1 + i, bounds.getCol2());
            break;
          default:
            // A page field: its name and the cell to its right, e.g. A1:B1.
            cells.add(title.getRow1(), title.getCol1(), title.getRow1(), title.getCol1() + 1);
            break;
        }
    }
}
