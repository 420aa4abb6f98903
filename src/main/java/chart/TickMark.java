package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

/**
 * The tick marks of an axis: their style (0 none, 1 inside, 2 outside, 3 crossing the axis) and,
 * for the major ticks, where the tick labels go (0 none, 1 low, 2 high, 3 next to the axis).
 * The major ticks of an axis default to outside, the minor ones to none.
 */
public class TickMark extends ModelBase {

    public short m_sStyle;
    public short m_sLabelPosition;
    /** The major ticks of the axis (made first), not the minor ones. */
    private boolean m_bMajor;

    TickMark(Axis axis) {
        // The first TickMark made for an axis, while its m_majorTick is still null, is the major
        // one. Creating the minor one first would swap their defaults.
        m_bMajor = axis.m_majorTick == null;
        initTick();
    }

    protected TickMark(TickMark src, CopyContext cc) {
        super(src, cc);
        // The major flag comes from the constructor only; copy transfers just the style and the
        // label position.
        m_bMajor = src.m_bMajor;
    }

    public Copyable newInstance(CopyContext cc) {
        return new TickMark(this, cc);
    }

    public void copy(CopySource source, CopyContext cc) {
        TickMark src = (TickMark) source;
        m_sStyle = src.m_sStyle;
        m_sLabelPosition = src.m_sLabelPosition;
    }

    public short getStyle() {
        return m_sStyle;
    }

    public short getLabelPosition() {
        return m_sLabelPosition;
    }

    /** Drawn unless its style is none (0). */
    public boolean isVisible() {
        return m_sStyle != 0;
    }

    public boolean isDefaultStyle() {
        return m_sStyle == getDefaultStyle();
    }

    void initTick() {
        m_sStyle = getDefaultStyle();
        // 3 puts the labels next to the axis, for major and minor ticks alike.
        m_sLabelPosition = 3;
    }

    /** A style that is no tick mark style (such as a line style set in its place) is reset. */
    boolean needsStyleReset() {
        // Anything outside 0..3 counts as no tick mark style.
        return m_sStyle < 0 || m_sStyle > 3;
    }

    boolean needsCategoryStyleReset() {
        return needsStyleReset();
    }

    boolean needsLabelPositionReset() {
        return m_sLabelPosition < 0 || m_sLabelPosition > 3;
    }

    void resetStyle() {
        m_sStyle = getDefaultStyle();
    }

    void resetLabelPosition() {
        m_sLabelPosition = 3;
    }

    private short getDefaultStyle() {
        // Major ticks are outside (2), minor ones none (0).
        return (short) (m_bMajor ? 2 : 0);
    }
}
