package pivot;

import java.util.ArrayList;

/**
 * The items of one field that a format rule (RuleFactory) takes: the items added; a filter
 * without items takes none of them.
 */
public class ItemFilter
{
    private final RuleFactory m_rule;
    private final AxisField m_field;
    /** Whether the filter takes the field's items (else the field's title). */
    private final boolean m_bItems;
    /**
     * Items are kept in the order they were added.
     */
    private final ArrayList m_items = new ArrayList();

    public ItemFilter(RuleFactory rule, AxisField field, boolean items)
    {
        m_rule = rule;
        m_field = field;
        m_bItems = items;
    }

    public void addItem(ValueSetter item)
    {
        m_items.add(item);
    }

    /** Whether the filter lets the item through. */
    public boolean accepts(ValueSetter item)
    {
        // Matched by equality; a filter with no items accepts nothing.
        return m_items.contains(item);
    }

    public AxisField getField()
    {
        return m_field;
    }
}
