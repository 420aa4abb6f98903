package pivot;

import R.DataPointInfo;
import app.codec.CopyIndexedObject;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

/**
 * The base of the fields a pivot table places on its areas: the table it belongs to and the
 * name the table shows for it (null: the name comes from the source).
 */
public class AxisField extends CopyIndexedObject
{
    private final PivotTable m_table;
    private TextBuffer m_name;
    private boolean m_bNew;

    protected AxisField(PivotTable table, TextBuffer name)
    {
        m_table = table;
        m_name = name;
    }

    public PivotTable getPivotTable()
    {
        return m_table;
    }

    public TextBuffer getName()
    {
        return m_name;
    }

    public void setName(TextBuffer name)
    {
        m_name = name;
    }

    /** Whether the field was made and has not been laid out yet. */
    public boolean isNew()
    {
        return m_bNew;
    }

    protected void setNew(boolean bNew)
    {
        m_bNew = bNew;
    }

    /** The field's place among the fields of its area, -1 off the areas. */
    protected int getPosition()
    {
        return m_table.getPosition(this);
    }

    /**
     * Whether the field may be dropped on the area: an area of its own table; a table field on
     * the areas it allows dragging to (PageField), a data field among the data fields.
     */
    boolean appliesTo(PivotArea area)
    {
        return area.getPivotTable() == m_table && (this instanceof DataField ? area.getType() == 4
            : ((PageField) this).allowsDragTo(area.getType()));
    }

    protected LocaleContext getGroup()
    {
        return m_table.getLocaleContext();
    }

    /** The book of the table, which holds the value formats. */
    protected DataPointInfo getFontFactory()
    {
        return m_table.getBook();
    }

    /** The field's index among the table's fields (PivotTable.updateFieldIndexes). */
    public int getIndex()
    {
        return getLegacyNewIndex();
    }

    /** A list of fields. */
    public static class Array extends app.codec.NestedArray
    {
        public Array()
        {
            super(AxisField.class);
        }

        public AxisField getField(int i)
        {
            return (AxisField) getObject(i);
        }
    }
}
