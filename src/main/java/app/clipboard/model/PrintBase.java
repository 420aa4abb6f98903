package app.clipboard.model;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.LocaleFormat;
import app.codec.ModelBase;

/**
 * The page settings a document is printed with: paper size and orientation, margins (in inches,
 * as the OOXML page margins hold them), centring on the page, number of copies, printer
 * resolution, black and white, and page numbering. The sheet's R.PageSetup and the chart's
 * chart.PrintSetup extend it; a subclass reports changes to its owner through {@link #modified}.
 */
public abstract class PrintBase extends ModelBase implements PrintOptions {
    /** Paper size code of US Letter (8.5 x 11 in), the code used where paper is not A4. */
    public static final short kPaperLetter = 1;
    /** Paper size code of A4 (210 x 297 mm). */
    public static final short kPaperA4 = 9;

    /** Print in landscape orientation. */
    public boolean m_bLandscape;
    /** Centre the printed area between the left and right margins. */
    public boolean m_bHCenter;
    /** Centre the printed area between the top and bottom margins. */
    public boolean m_bVCenter;
    /** Horizontal and vertical printer resolution in dots per inch; 0 or less: the printer's own. */
    public short m_sRes;
    /**
     * The vertical half of the resolution pair described above.
     */
    public short m_sVRes;

    /**
     * Until init, the margins are 0 and the paper is Letter whatever the locale.
     */
    private short m_sPaperSize = kPaperLetter;
    private double m_topMargin;
    private double m_bottomMargin;
    private double m_leftMargin;
    private double m_rightMargin;
    private double m_headerMargin;
    private double m_footerMargin;
    /**
     * One copy and numbering from 1 hold even for settings that were never initialised.
     */
    private int m_nCopies = 1;
    private boolean m_bNoColor;
    /** Number pages from 1 (true) or from {@link #m_nStartPage} (false). */
    private boolean m_bAutoPageNumbering = true;
    private int m_nStartPage = 1;

    public PrintBase() {
    }

    protected PrintBase(PrintBase src, CopyContext ctx) {
        // The fields are not copied here; copy takes them over one by one.
        super(src, ctx);
    }

    /**
     * Sets the defaults: portrait, one copy, pages numbered from 1, colour, the printer's
     * resolution, margins of 0.75 in left and right, 1 in top and bottom, 0.5 in for header and
     * footer, and the locale's paper (A4 or Letter).
     */
    public void init(LocaleFormat localeFormat) {
        // With no locale format the paper is Letter.
        m_sPaperSize = localeFormat != null && localeFormat.m_bA4Paper ? kPaperA4 : kPaperLetter;
        m_bLandscape = false;
        m_bHCenter = false;
        m_bVCenter = false;
        m_sRes = 0;
        m_sVRes = 0;
        m_leftMargin = 0.75;
        m_rightMargin = 0.75;
        m_topMargin = 1.0;
        m_bottomMargin = 1.0;
        m_headerMargin = 0.5;
        m_footerMargin = 0.5;
        // init does not call modified, so the owner is not told that the defaults were set.
        m_nCopies = 1;
        m_bNoColor = false;
        m_bAutoPageNumbering = true;
        m_nStartPage = 1;
    }

    public void copy(CopySource src, CopyContext ctx) {
        // src must be a PrintBase, or the cast fails. Every field is taken over, including those
        // with no setter, and modified is not called.
        PrintBase o = (PrintBase)src;
        m_bLandscape = o.m_bLandscape;
        m_bHCenter = o.m_bHCenter;
        m_bVCenter = o.m_bVCenter;
        m_sRes = o.m_sRes;
        m_sVRes = o.m_sVRes;
        m_sPaperSize = o.m_sPaperSize;
        m_topMargin = o.m_topMargin;
        m_bottomMargin = o.m_bottomMargin;
        m_leftMargin = o.m_leftMargin;
        m_rightMargin = o.m_rightMargin;
        m_headerMargin = o.m_headerMargin;
        m_footerMargin = o.m_footerMargin;
        m_nCopies = o.m_nCopies;
        m_bNoColor = o.m_bNoColor;
        m_bAutoPageNumbering = o.m_bAutoPageNumbering;
        m_nStartPage = o.m_nStartPage;
    }

    /** Tells the owner of the settings (the sheet's book, the chart) that they changed. */
    public abstract void modified();

    /** The paper size code (1 Letter, 9 A4, ... as in the spreadsheet file formats). */
    public short getPaperSize() {
        return m_sPaperSize;
    }

    public boolean isLandscape() {
        return m_bLandscape;
    }

    public double getTopMargin() {
        return m_topMargin;
    }

    public double getBottomMargin() {
        return m_bottomMargin;
    }

    public double getLeftMargin() {
        return m_leftMargin;
    }

    public double getRightMargin() {
        return m_rightMargin;
    }

    /** The distance of the header from the top edge of the paper, in inches. */
    public double getHeaderMargin() {
        return m_headerMargin;
    }

    /** The distance of the footer from the bottom edge of the paper, in inches. */
    public double getFooterMargin() {
        return m_footerMargin;
    }

    public int getNumCopies() {
        return m_nCopies;
    }

    /** Whether to print in black and white. */
    public boolean isNoColor() {
        return m_bNoColor;
    }

    /** Whether pages are numbered from 1 rather than from {@link #getStartPageNumber}. */
    public boolean isAutoPageNumbering() {
        return m_bAutoPageNumbering;
    }

    /** The number of the first page when pages are not numbered automatically. */
    public int getStartPageNumber() {
        return m_nStartPage;
    }

    public void setPaperSize(short paperSize) {
        // Any code is stored unchecked, and modified fires even when the size is the same.
        m_sPaperSize = paperSize;
        modified();
    }

    /** Sets the margins, in inches: the page edges, then the header and footer distances. */
    public void setMargins(double left, double right, double top, double bottom, double header, double footer) {
        // The values are stored as given, unchecked. Note the parameter order: left, right, top,
        // bottom.
        m_leftMargin = left;
        m_rightMargin = right;
        m_topMargin = top;
        m_bottomMargin = bottom;
        m_headerMargin = header;
        m_footerMargin = footer;
        // modified is called once, after all six margins are set, so the owner never sees a
        // half-changed set.
        modified();
    }

    /** Numbers the pages from first; automatic numbering (from 1) when auto is set. */
    public void setPageNumbering(boolean auto, int first) {
        m_bAutoPageNumbering = auto;
        // The start page is stored even with automatic numbering, where it is ignored until
        // numbering becomes manual.
        m_nStartPage = first;
        modified();
    }
}
