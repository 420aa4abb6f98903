package app.geometry;

/**
 * The size basis of a font that scales with its chart: the chart width and height at which the
 * font had its basis height. Once both sizes are recorded the basis is established, and the font
 * height follows the chart's size in proportion.
 */
public class FontBasis {
    /** Chart width when the basis was recorded; 0 until established. */
    public short m_sWidth;
    /** Chart height when the basis was recorded; 0 until established. */
    public short m_sHeight;
    /** Font height in twips at the basis size. */
    public short m_sFontHeight;
    /** Which size the basis refers to: 0 the chart, 1 the chart grown by the plot growth factors. */
    public short m_sScale;

    public FontBasis(int fontHeight) {
        // The height is cut to a short, so heights above 32767 twips wrap. Width and height start
        // at 0, which leaves the basis unestablished.
        m_sFontHeight = (short) fontHeight;
    }

    public FontBasis(FontBasis other) {
        m_sWidth = other.m_sWidth;
        m_sHeight = other.m_sHeight;
        m_sFontHeight = other.m_sFontHeight;
        m_sScale = other.m_sScale;
    }

    /** True once the chart size the font height refers to is recorded. */
    public boolean isSizeBasisEstablished() {
        // Both sizes must be positive. A zero or negative width or height counts as unestablished.
        return m_sWidth > 0 && m_sHeight > 0;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof FontBasis)) {
            return false;
        }
        FontBasis o = (FontBasis) obj;
        return m_sWidth == o.m_sWidth && m_sHeight == o.m_sHeight && m_sFontHeight == o.m_sFontHeight
                && m_sScale == o.m_sScale;
    }

    public int hashCode() {
        // Mixes in every field that equals compares, so equal bases hash alike.
        return m_sWidth * 31 + m_sHeight * 17 + m_sFontHeight + m_sScale;
    }
}
