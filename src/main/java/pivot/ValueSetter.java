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
    /**
     * The index among the cache field's shown items. Below 0, the item is the field's subtotal
     * (see isSummary and getSubtotalType).
     */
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
        // A new buffer is made on each call, so changing it does not rename the item; use setName
        // for that.
        return new app.codec.TextBuffer(toString());
    }

    /** The item's caption when it was given one (setName), else its text. */
    public String toString()
    {
        // A subtotal (index below 0) skips the caption lookup and asks the cache field for its
        // text.
        String caption = m_nItem >= 0 ? m_field.getItemCaption(m_nItem) : null;
        return caption != null ? caption : m_field.getCacheField().getShownItemText(m_nItem);
    }

    /** Gives the item a caption the field shows for it. */
    public void setName(app.codec.TextBuffer name)
    {
        // The index is not checked here, so a subtotal's negative index goes to the field as it
        // is.
        m_field.setItemCaption(m_nItem, name.toString());
    }

    /** Whether the item is the one its page field is fixed on (its page item). */
    public boolean isFixed() { return m_nItem >= 0 && m_field.getPageItem() == m_nItem; }

    /** Whether the item stands for several source values (an item of a grouping). */
    public boolean isMultiValued() { return m_nItem >= 0 && m_field.getCacheField().hasGroupItems(); }

    /** A list of items. */
    public static class Array extends java.util.ArrayList
    {
        public ValueSetter getItem(int i)
        {
            return (ValueSetter) get(i);
        }
    }

    /** The item's index among the items its cache field shows (x of the table part). */
    public int getCacheIndex() { return m_nItem; }
    /**
     * This is the same value as getCacheIndex.
     */
    public int getIndex() { return m_nItem; }
    public boolean isSummary() { return m_nItem < 0; }
    public boolean isNullItem() { return false; }
    public boolean isCalculated() { return false; }
    /**
     * The subtotal always counts as visible. Other items follow the field's visibility flag.
     */
    public boolean isVisible() { return m_nItem < 0 || m_field.isItemVisible(m_nItem); }
    /**
     * Unlike isVisible, there is no subtotal check here: the index goes to the field as it is.
     */
    public void setVisibility(boolean visible) { m_field.setItemVisible(m_nItem, visible); }
    public boolean isHidden() { return !isVisible(); }
    /**
     * Items always show detail, and setShowDetail has no effect.
     */
    public boolean isShowingDetail() { return true; }
    public void setShowDetail(boolean showDetail) { }
    /**
     * These items are never calculated, so they have no formula and setFormula is ignored.
     */
    public String getFormula(LocaleFormat langFmt) { return null; }
    public void setFormula(String formula, LocaleFormat langFmt) { }
    public String getUserCaption() { return m_nItem >= 0 ? m_field.getItemCaption(m_nItem) : null; }
    /** 0 ("data") for a value item, 1 ("default") for the subtotal. */
    public int getSubtotalType() { return m_nItem < 0 ? 1 : 0; }
    /**
     * The index is checked first, so a subtotal never fetches a cache item.
     */
    public boolean isString() { return m_nItem >= 0 && getValueType().isString(); }
    public boolean isMissing() { return false; }
    public boolean hasChildItems() { return false; }
    public boolean isExpanded() { return false; }
    public boolean allowsDrilling() { return true; }
}
