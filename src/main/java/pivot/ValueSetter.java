package pivot;

import app.codec.CellValue;
import app.codec.LocaleFormat;

/**
 * An item of a pivot field: one of the items its cache field shows, as the table places it on an
 * axis and as the table part lists it.
 */
public class ValueSetter implements PivotItem
{
    private final PageField m_field;
    private final int m_nItem;

    ValueSetter(PageField field, int item)
    {
        m_field = field;
        m_nItem = item;
    }

    public PageField getField() { return m_field; }

    /** The cache item behind it (a DateTimeValue for a date). */
    public PivotItem2 getValueType()
    {
        return m_field.getCacheField().getShownItem(m_nItem);
    }

    /** Puts the item's value into the cell value. */
    public void copyValueTo(CellValue value)
    {
        getValueType().getValueInValue(value);
    }

    public app.codec.TextBuffer getName()
    {
        return new app.codec.TextBuffer(toString());
    }

    public String toString()
    {
        return m_field.getCacheField().getShownItemText(m_nItem);
    }

    /** The item's index among the items its cache field shows (x of the table part). */
    public int getCacheIndex() { return m_nItem; }
    public int getIndex() { return m_nItem; }
    public boolean isSummary() { return m_nItem < 0; }
    public boolean isNullItem() { return false; }
    public boolean isCalculated() { return false; }
    public boolean isVisible() { return m_nItem < 0 || m_field.isItemVisible(m_nItem); }
    public void setVisibility(boolean visible) { m_field.setItemVisible(m_nItem, visible); }
    public boolean isHidden() { return !isVisible(); }
    public boolean isShowingDetail() { return true; }
    public void setShowDetail(boolean showDetail) { }
    public String getFormula(LocaleFormat langFmt) { return null; }
    public void setFormula(String formula, LocaleFormat langFmt) { }
    public String getUserCaption() { return null; }
    /** 0 ("data") for a value item, 1 ("default") for the subtotal. */
    public int getSubtotalType() { return m_nItem < 0 ? 1 : 0; }
    public boolean isString() { return m_nItem >= 0 && getValueType().isString(); }
    public boolean isMissing() { return false; }
    public boolean hasChildItems() { return false; }
    public boolean isExpanded() { return false; }
    public boolean allowsDrilling() { return true; }
}
