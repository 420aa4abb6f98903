package chart;

import R.ClientAnchor;

/**
 * The anchor of a shape drawn on a chart (such as a pivot chart's field button): its rectangle in
 * the chart's pixels, left and top inclusive, right and bottom exclusive.
 */
public class ChartClientAnchor extends ClientAnchor {

    public int left;

    public int top;

    public int right;

    public int bottom;

    /**
     * Right and bottom are exclusive: left 10 and right 30 give a width of 20.
     */
    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }
}
