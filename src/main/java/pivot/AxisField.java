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

    /** The marker of the field's cell on the sheet (a page field's item cell), or null. */
    private R.AnchorBase m_anchor;

    /** Files a marker of the cells on the sheet's anchor index (PageFieldArea.createAnchors). */
    void setAnchor(R.Sheet sheet, int row1, int col1, int row2, int col2, boolean full)
    {
        m_anchor = new R.AnchorBase(sheet, row1, col1, row2, col2, R.CopyResult.ePivotRangePage, R.AnchorBase.kCopiesWithCells) {
        };
        m_anchor.insertAnchor(sheet, full);
    }

    R.AnchorBase getAnchor()
    {
        return m_anchor;
    }

    /** Takes the marker off its sheet for good. */
    void releaseAnchor()
    {
        if (m_anchor != null)
            m_anchor.deleteAnchor(m_anchor.getSheet(), true);
        m_anchor = null;
    }

    /** Lays the table out again after a change to the field. */
    void invalidate() throws com.mirafen.CellException
    {
        m_table.invalidate();
    }

    /** The area the field stands on: a data field on the data area (PageField says its own). */
    PivotArea getPivotArea()
    {
        return m_table.getArea(4);
    }

    /** Puts the field on the area; a data field stays among the data fields (PageField takes the area). */
    void setArea(PivotArea area)
    {
    }

    /** Whether the field has items of its own to show: a data field has none. */
    boolean hasItems()
    {
        return false;
    }

    /** Takes the items of the cache again after it was read anew: a data field keeps none. */
    void refresh()
    {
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
