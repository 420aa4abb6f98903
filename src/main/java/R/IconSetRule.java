/*
 * Holds the settings of an icon-set rule: the chosen set number, three display flags, and one
 * threshold criterion per icon. setIconSet rebuilds the criteria from the set number, giving
 * evenly spaced percentage thresholds.
 */
package R;

public class IconSetRule
{
    private void updateIconCriteria()
    {
        int iconCount;
        // Sets 0 to 7 have three icons, 8 to 12 four and 13 to 16 five; any other number leaves an
        // empty criteria array.
        if(iconSet >= 0 && iconSet <= 7)
            iconCount = 3;
        else
        if(iconSet >= 8 && iconSet <= 12)
            iconCount = 4;
        else
        if(iconSet >= 13 && iconSet <= 16)
            iconCount = 5;
        else
            iconCount = 0;
        iconCriteria = new PieDelegate[iconCount];
        for(int i = 0; i < iconCount; i++)
        {
            // Thresholds are i*100/count rounded, so three icons give 0, 33 and 67, four give 0,
            // 25, 50 and 75, and five give 0, 20, 40, 60 and 80.
            int p = (int)Math.round((double)(i * 100) / (double)iconCount);
            iconCriteria[i] = new PieDelegate(3, String.valueOf(p));
        }

    }

    public PieDelegate[] getIconCriteria()
    {
        // Returns the rule's own array, so changes to its elements change the rule.
        return iconCriteria;
    }

    public void setIconSet(int i)
    {
        // Criteria are rebuilt only when the set changes or none exist yet, so a repeat call
        // keeps any edited thresholds.
        if(iconSet != i || iconCriteria == null)
        {
            iconSet = i;
            updateIconCriteria();
        }
    }

    public int getIconSet()
    {
        return iconSet;
    }

    public void setPercentileValues(boolean percentileValues)
    {
        this.percentileValues = percentileValues;
    }

    public boolean getPercentileValues()
    {
        return percentileValues;
    }

    public void setReverseOrder(boolean reverseOrder)
    {
        this.reverseOrder = reverseOrder;
    }

    public boolean getReverseOrder()
    {
        return reverseOrder;
    }

    public void setShowIconOnly(boolean showIconOnly)
    {
        this.showIconOnly = showIconOnly;
    }

    public boolean getShowIconOnly()
    {
        return showIconOnly;
    }

    /**
     * Stays null until setIconSet is called.
     */
    private PieDelegate iconCriteria[];
    private int iconSet;
    private boolean percentileValues;
    private boolean reverseOrder;
    private boolean showIconOnly;
}
