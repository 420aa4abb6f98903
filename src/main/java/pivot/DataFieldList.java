package pivot;

import java.util.ArrayList;

import app.codec.ResourceFile;
import app.codec.TextBuffer;

/**
 * The data fields of a pivot table, in the order they show.
 */
public class DataFieldList
{
    private final PivotTable table;
    private final ArrayList fields = new ArrayList();

    DataFieldList(PivotTable table)
    {
        this.table = table;
    }

    /** The name the data fields stand under as one field of the table: its data caption. */
    public TextBuffer getName()
    {
        return new TextBuffer(table.getDataCaption());
    }

    public int getCount()
    {
        return fields.size();
    }

    /**
     * The same count as getCount: both give the number of data fields.
     */
    public int getFieldCount()
    {
        return fields.size();
    }

    public DataField getField(int i)
    {
        return (DataField) fields.get(i);
    }

    /**
     * This is the live list, not a copy, so changes made through it change the table's data
     * fields.
     */
    java.util.List getList()
    {
        return fields;
    }

    public DataField getDataField(int i)
    {
        return getField(i);
    }

    /** Whether the cell is one of the table's data cells at its last layout. */
    public boolean containsCell(int row, int col)
    {
        R.CellRange bounds = table.getBounds();
        // Null bounds mean the table has not been laid out, and then no cell counts as a data
        // cell.
        return bounds != null && bounds.contains(row, col) && row >= table.getFirstDataRow() && col >= table.getFirstDataColumn();
    }

    void add(DataField field)
    {
        fields.add(field);
    }

    void insert(int index, DataField field)
    {
        fields.add(index, field);
    }

    void remove(DataField field)
    {
        // Removes the first entry equal to field; nothing changes when it is absent.
        fields.remove(field);
    }

    int indexOf(DataField field)
    {
        return fields.indexOf(field);
    }

    /**
     * The name a data field takes when it has none: the table's caption for its summary function
     * with the source field's name in it.
     */
    TextBuffer makeDefaultName(PageField source, short subtotal, TextBuffer name)
    {
        return new TextBuffer(ResourceFile.formatString(table.getLabel(subtotal), source.getName().toString()));
    }
}
