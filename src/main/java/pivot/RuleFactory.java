package pivot;

import java.util.ArrayList;

/**
 * A format rule of a pivot table: the part of the table a format applies to, a field's title
 * cell or the data and item cells that the item filters of its fields let through.
 */
public class RuleFactory
{
    private final PivotTable m_table;
    /** The field whose title the rule takes, null for a rule of data items. */
    private final AxisField m_field;
    /** The three options of a data items rule as its maker gives them. */
    private final boolean[] m_options;
    /**
     * Item filters are kept in the order they were added, and duplicates are kept too. A rule with
     * no filters is not narrowed.
     */
    private final ArrayList m_filters = new ArrayList();

    private RuleFactory(PivotTable table, AxisField field, boolean[] options)
    {
        m_table = table;
        m_field = field;
        m_options = options;
    }

    /** The rule of the field's title cell. */
    public static RuleFactory createFieldTitleRule(PivotTable table, AxisField field)
    {
        // A title rule has no options, so all three read false.
        return new RuleFactory(table, field, new boolean[3]);
    }

    /** A rule of data items, narrowed by the item filters added to it. */
    public static RuleFactory createDataItemsRule(PivotTable table, boolean option1, boolean option2, boolean option3)
    {
        // The options keep the order given here and are read back as getOption(0) to getOption(2).
        return new RuleFactory(table, null, new boolean[] { option1, option2, option3 });
    }

    public void addFilter(ItemFilter filter)
    {
        m_filters.add(filter);
    }

    public PivotTable getPivotTable()
    {
        return m_table;
    }

    /** The field of a field title rule, null for a data items rule. */
    public AxisField getField()
    {
        return m_field;
    }

    /**
     * Only 0, 1 and 2 are valid. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public boolean getOption(int i)
    {
        return m_options[i];
    }

    public int getFilterCount()
    {
        return m_filters.size();
    }

    public ItemFilter getFilter(int i)
    {
        return (ItemFilter) m_filters.get(i);
    }
}
