package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.SharedCopyable;

import com.mirafen.CellException;

/**
 * A part of a chart drawn as a line: an axis, gridlines, drop and high-low lines, error bars.
 * Its line (m_line) is automatic, none, or formatted; the line format reaches it through a
 * SeriesFormat, as a BackDrop's fill and line do. Copies are made by createCopy and copyFrom.
 */
public abstract class ChartElement extends SharedCopyable {
    public BorderStyle m_line;

    /**
     * The copy constructor leaves m_line unset; copyFrom gives it its line.
     */
    ChartElement() {
        m_line = new BorderStyle();
    }

    protected ChartElement(ChartElement src, CopyContext cc) {
        super(src, cc);
    }

    /**
     * This is routed through createCopy so that a subclass overriding createCopy changes how
     * shared copies are made.
     */
    protected Copyable newSharedInstance(CopyContext cc) {
        return createCopy(cc);
    }

    protected void copyShared(CopySource src, CopyContext cc) {
        copyFrom(src, cc);
    }

    public Copyable createCopy(CopyContext cc) {
        // This calls the superclass's method on purpose: this class's newSharedInstance calls
        // createCopy, so calling it here would recurse without end.
        return super.newSharedInstance(cc);
    }

    public void copyFrom(CopySource src, CopyContext cc) {
        // The line is copied through the same copy context as the rest of the element, before the
        // shared state.
        m_line = (BorderStyle) ChartLimits.clone(((ChartElement) src).m_line, cc);
        super.copyShared(src, cc);
    }

    abstract ChartModel getChart();

    public BorderStyle getLineStyle() {
        return m_line;
    }

    public BorderStyle getRWLine() {
        return m_line;
    }

    /** Shown while it has a line. */
    public boolean isVisible() {
        return !m_line.isNone();
    }

    /** Shown with an automatic line, or hidden. */
    public void setVisible(boolean visible) {
        // Nothing changes and nothing is relaid out when the element is already in the asked
        // state. Setting a formatted line visible keeps its format.
        if (visible != isVisible()) {
            if (visible)
                m_line.setAuto();
            else
                m_line.setNone();
            invalidate(true, false);
        }
    }

    public void delete() {
        m_line.delete();
        invalidate(true, false);
    }

    /** Back to an automatic line. */
    void reset() {
        m_line.reset(false);
    }

    void reinitialize() {
        reset();
    }

    /** The palette colour of an automatic line: black. */
    public int getAutoPaletteIndex() {
        return 8;
    }

    /** The width of an automatic line, in twips (a hairline). */
    public int getAutoLineWidth() {
        return 0;
    }

    /** Lays the chart out again (layout) or repaints it; checkParent starts the plot's layout anew. */
    void invalidate(boolean layout, boolean checkParent) {
        // With layout this is 0x603 (lay out and repaint the plot and the whole chart), else
        // 0x201; checkParent adds 0x800. For example, (true, true) gives 0xE03.
        getChart().invalidate((layout ? 0x603 : 0x201) | (checkParent ? 0x800 : 0));
    }

    public SeriesFormat getFormat() {
        SeriesFormat f = new SeriesFormat(getChart());
        writeFormat(f);
        return f;
    }

    public void setFormat(SeriesFormat format) throws CellException {
        // The format's values become indexes before readFrom copies the line format into m_line.
        format.values2Indexes();
        readFrom(format);
        invalidate(true, false);
    }

    void writeFormat(SeriesFormat format) {
        format.lineFormat.setFrom(m_line);
    }

    void applyFormat(SeriesFormat format) {
        writeFormat(format);
    }

    void readFrom(SeriesFormat format) {
        format.lineFormat.getInto(m_line);
    }
}
