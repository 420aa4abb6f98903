package pivot;

/**
 * The options of a pivot table: the classic layout, and the captions its layout writes for grand
 * totals, subtotals and "all items" (null: the cell stays empty).
 */
public class PivotOptions
{
    /**
     * False until set.
     */
    private boolean m_bClassic;
    /**
     * All captions are null until set, so the layout leaves those cells empty.
     */
    private String m_dataCaption, m_grandTotalCaption, m_totalCaption, m_allItemsCaption;

    public boolean isClassic() { return m_bClassic; }
    public void setClassic(boolean classic) { m_bClassic = classic; }
    /** The caption of the data fields' button when a table shows several. */
    public String getDataCaption() { return m_dataCaption; }
    public void setDataCaption(String caption) { m_dataCaption = caption; }
    public String getGrandTotalCaption() { return m_grandTotalCaption; }
    public void setGrandTotalCaption(String caption) { m_grandTotalCaption = caption; }
    public String getTotalCaption() { return m_totalCaption; }
    public void setTotalCaption(String caption) { m_totalCaption = caption; }
    public String getAllItemsCaption() { return m_allItemsCaption; }
    public void setAllItemsCaption(String caption) { m_allItemsCaption = caption; }
}
