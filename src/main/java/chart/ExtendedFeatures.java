package chart;

/**
 * The layout features a chart allows beyond the classic ones (a legend of points for one series,
 * overlapping dual value axes, a legend of several columns, texts over each other, extra spacing,
 * turned 3D axis labels, a 3D world that fills the plot). Each is a bit; a new chart allows none.
 */
public class ExtendedFeatures {
    /**
     * Bits combine; setFeatures replaces all of them at once, setAllowed changes only the bits it
     * is given.
     */
    public static final int ALLOW_LEGEND_TYPE_DATA_POINT_SINGLE_SERIES = 0x01;
    public static final int ALLOW_DUAL_Y_AXES_OVERLAP = 0x02;
    public static final int ALLOW_MULTI_COL_VERTICAL_LEGEND = 0x04;
    public static final int ALLOW_TEXT_INTERSECT = 0x08;
    public static final int ALLOW_EXTRA_SPACING = 0x10;
    public static final int ALLOW_AUTO_ROTATE_AXIS_LABELS_3D = 0x20;
    public static final int WORLD_3D_FILLS_PLOT = 0x40;

    /**
     * Zero in a new instance: no feature is allowed.
     */
    private int m_nFeatures;

    public int getFeatures() {
        return m_nFeatures;
    }

    public void setFeatures(int features) {
        m_nFeatures = features;
    }

    /** Turns the feature bits on or off. */
    public void setAllowed(int features, boolean allow) {
        // Example: features 0x05 with setAllowed(0x04, false) leave 0x01; bits not named stay as
        // they were.
        m_nFeatures = allow ? m_nFeatures | features : m_nFeatures & ~features;
    }

    private boolean is(int feature) {
        return (m_nFeatures & feature) != 0;
    }

    public boolean isAllowLegendTypeDataPointSingleSeries() {
        return is(ALLOW_LEGEND_TYPE_DATA_POINT_SINGLE_SERIES);
    }

    public boolean isAllowDualYAxesOverlap() {
        return is(ALLOW_DUAL_Y_AXES_OVERLAP);
    }

    public boolean isAllowMultiColVerticalLegend() {
        return is(ALLOW_MULTI_COL_VERTICAL_LEGEND);
    }

    public boolean isAllowTextIntersect() {
        return is(ALLOW_TEXT_INTERSECT);
    }

    public boolean isAllowExtraSpacing() {
        return is(ALLOW_EXTRA_SPACING);
    }

    public boolean isAllowAutoRotateAxisLabels3D() {
        return is(ALLOW_AUTO_ROTATE_AXIS_LABELS_3D);
    }

    public boolean is3DWorldFillsPlot() {
        return is(WORLD_3D_FILLS_PLOT);
    }
}
