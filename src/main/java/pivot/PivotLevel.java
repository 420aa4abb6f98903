package pivot;

/**
 * A line of a pivot axis, one row or column of the table: the items of the axis fields down to its
 * level, a subtotal line after the items of an outer field, or the grand total line; on an axis
 * that carries several data fields, the data field it shows.
 */
public class PivotLevel
{
    /** Line types, as the table part names them: data, default (subtotal), grand total, blank line. */
    public static final short eData = 0, eDefault = 1, eGrand = 13, eBlank = 14;

    private final PivotAxis m_axis;
    private final int[] m_items;
    private final short m_type;
    private final int m_nDataField;
    /**
     * Set by PivotAxis.setLines from the line above, 0 until then.
     */
    private int m_nRepeated;

    PivotLevel(PivotAxis axis, int[] items, short type, int dataField)
    {
        m_axis = axis;
        // The array is kept, not copied. setLines compares it with the neighbouring lines.
        m_items = items;
        m_type = type;
        m_nDataField = dataField;
    }

    /** The shown items of the fields down to the line's level. */
    int[] getItems()
    {
        return m_items;
    }

    public short getItemType()
    {
        return m_type;
    }

    public boolean isGrandTotal()
    {
        return m_type == eGrand;
    }

    public boolean isSubtotal()
    {
        // Every type other than data, grand total and blank counts as a subtotal, eDefault as well
        // as any other code.
        return m_type != eData && m_type != eGrand && m_type != eBlank;
    }

    /** The blank line a field's display options put after its items. */
    public boolean isBlank()
    {
        return m_type == eBlank;
    }

    /** The number of fields whose items the line holds. */
    public int getLevelCount()
    {
        return m_items.length;
    }

    /** The item of the field at that place on the axis, or null past the line's level. */
    public PivotItem getPivotItem(int level)
    {
        // Builds a new ValueSetter on each call from the field at that level, taken as a
        // PageField. A line holding one item gives null from level 1 on.
        return level < m_items.length ? new ValueSetter((PageField) m_axis.getField(level), m_items[level]) : null;
    }

    public PivotItem getItem(int fieldIndex)
    {
        return getPivotItem(fieldIndex);
    }

    /** The data field the line shows, 0 when the axis carries no data fields. */
    public int getDataFieldIndex()
    {
        return m_nDataField;
    }

    /** The leading items the line has in common with the line above. */
    public int getRepeatedItemsCount()
    {
        return m_nRepeated;
    }

    void setRepeatedItemsCount(int count)
    {
        m_nRepeated = count;
    }

    /** The place of the line's item of the field at level k among the field's items, -1 past its level. */
    public int getElement(int k, AxisField field)
    {
        // The stored value is the cache item index, and the field turns it into the item's place
        // among its shown items.
        return k < m_items.length ? ((PageField) field).getItemPosition(m_items[k]) : -1;
    }

    /** The deepest field level the line holds an item of. */
    public int getMaxViewIndex()
    {
        // -1 for a line that holds no items.
        return m_items.length - 1;
    }
}
