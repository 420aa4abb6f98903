package pivot;

import java.util.ArrayList;

/**
 * The format rules that the cells of a range of a pivot table fall under (PivotArea.getRules):
 * one rule for each part of the table the range takes.
 */
public class RuleList
{
    /**
     * Rules stay in the order they were added. Nothing checks for duplicates.
     */
    private final ArrayList m_rules = new ArrayList();

    public void addRule(RuleFactory rule)
    {
        m_rules.add(rule);
    }

    public int getRuleCount()
    {
        return m_rules.size();
    }

    public RuleFactory getRule(int i)
    {
        return (RuleFactory) m_rules.get(i);
    }
}
