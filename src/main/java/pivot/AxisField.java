package pivot;

import app.codec.TextBuffer;

/**
 * The base of the fields a pivot table places on its areas: the table it belongs to and the
 * name the table shows for it (null: the name comes from the source).
 */
public class AxisField
{
    private final PivotTable m_table;
    private TextBuffer m_name;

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
}
