package chart;

/**
 * The drawn state of a bar: whether the bar runs from its end back to the base (a negative
 * value, or a reversed value axis), which puts its label and tiles on the other side.
 */
public class BarPointInfo extends DataPointInfo {

    /**
     * Set per bar; when true, the bar's label and tiles go to the other side.
     */
    public boolean m_bReverseLayout;

    public BarPointInfo(SeriesRenderer seriesInfo) {
        super(seriesInfo);
    }
}
