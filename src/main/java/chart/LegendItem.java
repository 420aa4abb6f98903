package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.ModelBase;
import app.codec.TextResult;

/**
 * One entry of a chart's legend in the model (a series, a point, a trendline, a fill): the key
 * it is drawn with and its text. An entry may carry a label of its own for its font, and a
 * hidden entry is not listed.
 */
public abstract class LegendItem extends ModelBase {
    /**
     * An entry starts shown and without a label of its own, the same state reset() returns it to.
     */
    boolean m_bVisible = true;
    AxisLabelStyle m_label;

    LegendItem() {
    }

    protected LegendItem(LegendItem from, CopyContext context) {
        // The copy constructor leaves m_bVisible true and m_label null; copy() is what takes the
        // source's values.
        super(from, context);
    }

    public void copy(CopySource src, CopyContext context) {
        LegendItem from = (LegendItem) src;
        m_bVisible = from.m_bVisible;
        m_label = (AxisLabelStyle) ChartLimits.clone(from.m_label, context);
    }

    public boolean isVisible() {
        return m_bVisible;
    }

    public boolean hasLabel() {
        return m_label != null;
    }

    /** The entry's own label (its font), null when it shows the legend's. */
    public AxisLabelStyle getLabelImpl() {
        return m_label;
    }

    /** Shown again, in the legend's font. */
    void reset() {
        m_bVisible = true;
        // With the label dropped, hasLabel is false and getLabelImpl returns null, so the entry
        // follows the legend's font again.
        m_label = null;
    }

    /** Takes the legend's font basis again after the legend was sized by hand. */
    void refresh() {
        // An entry without a label of its own has no font basis to reset, because it already
        // follows the legend.
        if (m_label != null)
            m_label.resetFontBasis();
    }

    public abstract int getAutoLineWidth();

    public abstract int getAutoMarkerIndex();

    public abstract int getAutoPaletteIndex();

    /** The entry's index as a file writes it, -1 for none. */
    public abstract int getIndexForFile();

    public abstract Fill getFill();

    public abstract Legend getLegend();

    public abstract Marker getMarker();

    public abstract BorderStyle getLineStyle();

    public abstract short getType();

    /** The key is a line (not a box). */
    public abstract boolean isKeyLine();

    /** The key takes the wide key area. */
    public abstract boolean isKeyWide();

    public abstract boolean usesMarkers();

    /** Writes the entry's text into buffer. */
    public abstract TextResult valueToBuffer(TextResult buffer);
}
