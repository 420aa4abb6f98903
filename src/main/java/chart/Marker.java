package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

/**
 * The marker of a series or point on a line, scatter or radar chart: automatic (style and colours
 * taken in turn by series), none, or a style (1 square, 2 diamond, 3 triangle, 4 x, 5 star, 6 dow
 * jones, 7 dash, 8 circle, 9 plus) with its background and foreground palette index (-1 none)
 * and size in points.
 */
public class Marker extends ModelBase {
    /**
     * A new marker is automatic at the automatic size, with its style and colours taken from
     * ChartLimits by autoIndex.
     */
    public boolean m_bAuto = true;
    public short m_sStyle;
    public int m_iBackground;
    public int m_iForeground;
    public int m_iSize = ChartLimits.getMarkerAutoSize();

    public Copyable newInstance(CopyContext context) {
        return new Marker();
    }

    public void copy(CopySource source, CopyContext context) {
        Marker m = (Marker) source;
        m_bAuto = m.m_bAuto;
        m_sStyle = m.m_sStyle;
        m_iBackground = m.m_iBackground;
        m_iForeground = m.m_iForeground;
        m_iSize = m.m_iSize;
    }

    public boolean isAuto() {
        return m_bAuto;
    }

    public void setAuto() {
        m_bAuto = true;
        // Going back to automatic also restores the automatic size, while setSize alone leaves
        // m_bAuto as it is.
        m_iSize = ChartLimits.getMarkerAutoSize();
    }

    public boolean isNone() {
        // An automatic marker is never none, even with style 0, because its style comes from the
        // index.
        return !m_bAuto && m_sStyle == 0;
    }

    public void setNone() {
        m_bAuto = false;
        // The colours and size are kept, so a later setStyle shows them again.
        m_sStyle = 0;
    }

    public void setStyle(short style) {
        // Setting any one of the style or the colours ends automatic mode, and the other two then
        // come from this marker's own fields.
        m_bAuto = false;
        m_sStyle = style;
    }

    public void setBackground(int index) {
        m_bAuto = false;
        m_iBackground = index;
    }

    public void setForeground(int index) {
        m_bAuto = false;
        m_iForeground = index;
    }

    public void setSize(int size) {
        m_iSize = size;
    }

    /** The style drawn for the series of autoIndex: an automatic marker takes the styles in turn. */
    public short getStyle(int autoIndex) {
        return m_bAuto ? ChartLimits.getMarkerAutoStyle(autoIndex) : m_sStyle;
    }

    public int getBackground(int autoIndex) {
        return m_bAuto ? ChartLimits.getMarkerAutoBackground(autoIndex) : m_iBackground;
    }

    public int getForeground(int autoIndex) {
        return m_bAuto ? ChartLimits.getMarkerAutoForeground(autoIndex) : m_iForeground;
    }

    public int getSize() {
        return m_iSize;
    }

    /** The marker as drawn for the series of autoIndex, with its colours as a fill and a line. */
    public RWMarkerImpl getRWMarker(int autoIndex) {
        // Each call makes a new view that reads this marker's fields when asked, so later changes
        // to the marker show through it.
        return new RWMarkerImpl(autoIndex);
    }

    /**
     * The marker of one series as a file writes it: its style and size, its background as the
     * fill and its foreground as the line (palette index -1: none).
     */
    public class RWMarkerImpl implements shape.ShapeProperties {
        private final int autoIndex;

        RWMarkerImpl(int autoIndex) {
            this.autoIndex = autoIndex;
        }

        public boolean isAuto() {
            return m_bAuto;
        }

        public short getStyle() {
            return Marker.this.getStyle(autoIndex);
        }

        /** The size in points, as a file gives it (the marker's own is in twips: 100 the automatic 5 points). */
        public int getSize() {
            // Adding 10 rounds half a point up: 110 twips (5.5 points) gives 6, and 109 gives 5.
            return (m_iSize + 10) / 20;
        }

        public boolean isFillUsed() {
            return true;
        }

        public Fill getFill() {
            Fill fill = new Fill();
            int back = getBackground(autoIndex);
            // Any negative index gives no fill, not only -1.
            if (back < 0)
                fill.setNone();
            else
                fill.setSolid(back, 0);
            return fill;
        }

        public boolean isLineUsed() {
            return true;
        }

        public BorderStyle getPen() {
            BorderStyle line = new BorderStyle();
            int fore = getForeground(autoIndex);
            if (fore < 0)
                line.setNone();
            else
                line.setColor(fore);
            return line;
        }

        public boolean isShadow() {
            return false;
        }

        /** The colours are those an automatic marker of the series takes. */
        public boolean isDefaultFormat() {
            // For an automatic marker this is always true, since the getters then return the
            // automatic colours.
            return getBackground(autoIndex) == ChartLimits.getMarkerAutoBackground(autoIndex)
                && getForeground(autoIndex) == ChartLimits.getMarkerAutoForeground(autoIndex);
        }
    }
}
