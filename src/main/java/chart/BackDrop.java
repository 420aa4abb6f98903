/*
 * Pairs a fill with a border line for chart elements and moves their settings to and from a
 * SeriesFormat. Copies go through the shared-copy mechanism. copyShared clones both parts, then
 * maps the model reference to its counterpart in the copy. Reads run readFormatAll and then the
 * onFormatSet hook; writes go through writeTo.
 */
package chart;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.SharedCopyable;
import com.mirafen.CellException;

public class
BackDrop extends SharedCopyable {
    //
    // Data members
    //
    public Fill       m_fill;             // Fill data grouped together
    public BorderStyle m_line;             // Line data grouped together

    /**
     * Owning chart model, used to build a Fill and a SeriesFormat and to reach the plot area.
     */
    ChartModel  model;
    //
    // Constructors
    //
    BackDrop(ChartModel model) {
        this.model = model;
        m_fill = new Fill(model);
        m_line = new BorderStyle();
    }

    protected
    BackDrop(BackDrop src, CopyContext cc) {
        super(src, cc);
    }

    // Copyable Overrides
    public Copyable
    newSharedInstance(CopyContext cc) {
        return new BackDrop(this, cc);
    }

    /**
     * The line and fill are cloned rather than shared. The model is looked up as the destination
     * copy after super.copyShared, so the copy points at the copied model.
     */
    public void
    copyShared(CopySource src, CopyContext cc) {
        BackDrop source = (BackDrop)src;

        m_line = (BorderStyle)ChartLimits.clone(source.m_line, cc);
        m_fill = (Fill)ChartLimits.clone(source.m_fill, cc);

        super.copyShared(src, cc);

        model = (ChartModel)ChartLimits.getDstCopy(source.model, cc);
    }

    /**
     * Equal when both the line and the fill compare equal; model is not compared.
     */
    public boolean
    equals(BackDrop backDrop) {
        return m_line.equals(backDrop.m_line) &&
               m_fill.equals(backDrop.m_fill)
            ;
    }

    public void
    delete() {
        m_line.delete();
        m_fill.delete();
    }

    public Fill
    getFill() {
        return m_fill;
    }

    public SeriesFormat
    getFormat() {
        SeriesFormat f = new SeriesFormat(model);
        writeFormat(f);
        return f;
    }

    public BorderStyle
    getLineStyle() {
        return m_line;
    }

    public void
    init(boolean dbjectDefaults) {
        // init defaults

        m_line.reset(dbjectDefaults);
        m_fill.reset(dbjectDefaults);
    }

    public void
    init(BackDrop backDrop) {
        m_line.init(backDrop.m_line);
        m_fill.init(backDrop.m_fill);
    }

    /**
     * Needs no shadow and no inverted-negative fill. With dbjectDefaults the line must be null and
     * the fill none; without it both must be automatic.
     */
    public boolean
    isDefaultBackDropFormat(boolean dbjectDefaults) {

        return !m_line.isShadow() &&
                 !m_fill.isInvertNegative() &&
                 (
                   dbjectDefaults
                   ? m_line.isNull() && m_fill.isNone()
                   : m_line.isAuto() && m_fill.isAuto()
                  );
    }

    /**
     * values2Indexes runs on the caller's own format object before reading, so that object is
     * changed too. onFormatSet runs after every read.
     */
    public void
    setFormat(SeriesFormat seriesFormat) throws CellException {
        SeriesFormat f = seriesFormat;
        f.values2Indexes();
        readFormatAll(f);
        onFormatSet();
    }

    /**
     * Empty hook here, called after a format has been applied.
     */
    void
    onFormatSet() {

    }

    final PlotArea
    getPlot() {
        return model.m_plot;
    }

    void
    writeTo(SeriesFormat format) {
        format.fillFormat.set(m_fill);
        format.lineFormat.setFrom(m_line);
    }

    /**
     * writeTo first, so the explicit indexes and transparencies overwrite whatever writeTo put in.
     */
    void
    writeToWithIndexes(SeriesFormat format, int fillIndex, int fillTransparency,
                       int lineIndex, int lineTransparency) {
        writeTo(format);
        format.fillFormat.setIndexes(fillIndex, fillTransparency);
        format.lineFormat.setIndexes(lineIndex, lineTransparency);
    }

    void
    writeFormat(SeriesFormat format) {
        writeTo(format);
    }

    void
    readFormat(SeriesFormat format) {
        format.lineFormat.getInto(m_line);
        format.fillFormat.get(m_fill);
    }
    void
    readFormatAll(SeriesFormat format) {
        readFormat(format);
    }

    void
    setAuto() {
        m_line.setAuto();
        m_fill.setAuto();
    }
}
