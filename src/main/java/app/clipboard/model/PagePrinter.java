package app.clipboard.model;

import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import com.mirafen.CellException;

/**
 * The printing of a view on pages of paper. filePrint hands the pages to the printer through
 * the view adapter's print job; the printer is the one given with the printing (such as a
 * PdfPrinterJob) or the platform's. Lengths are in points (72 per inch), measured from the
 * corner of the printable area of the paper, where the print job puts the origin.
 */
public abstract class PagePrinter extends CopyableBase {

    /**
     * Null until filePrint or getPageFormat sets it; every filePrint replaces it.
     */
    private PageFormat m_format;

    /**
     * @param printer the printer job to print with, or its page format; null: the platform's
     *     default printer
     */
    public PagePrinter(ViewAdapter viewAdapter, BaseView2 view, PrintOptions options, boolean landscape,
            Object printer) {
        super(viewAdapter, view, options, landscape, printer);
    }

    public void getLock() {
        printedView.getLock();
    }

    public void releaseLock() {
        printedView.releaseLock();
    }

    /**
     * Prints the pages: with bPrompt and the platform's printer the user chooses the printer
     * first (cancelling prints nothing). allPages is kept for printers of several pages.
     */
    public void filePrint(boolean allPages, boolean bPrompt) throws CellException {
        // pageFormat holds the printer argument: a PrinterJob is used as given, and a PageFormat
        // or null falls back to the platform's job.
        PrinterJob job = pageFormat instanceof PrinterJob ? (PrinterJob) pageFormat : PrinterJob.getPrinterJob();
        // The given PageFormat is cloned so that turning it to landscape below leaves the caller's
        // object unchanged.
        m_format = pageFormat instanceof PageFormat ? (PageFormat) ((PageFormat) pageFormat).clone() : job.defaultPage();
        // Either flag turns the page to landscape, but nothing turns it back: a landscape
        // PageFormat that was passed in stays landscape.
        if (landscape || options instanceof PrintBase && ((PrintBase) options).isLandscape()) {
            m_format.setOrientation(PageFormat.LANDSCAPE);
        }
        PrintJob printJob = viewAdapter.createPrintJob(this, job);
        if (printJob == null) {
            // With no print job nothing is printed and no exception is thrown.
            return;
        }
        // the pages are printed in the format worked out here (a chart's landscape page)
        if (printJob instanceof Printable) {
            job.setPrintable((Printable) printJob, m_format);
        }
        // The dialog is shown only for the platform's job. A job the caller supplied is never
        // prompted, and cancelling the dialog prints nothing.
        if (bPrompt && job != pageFormat && !job.printDialog()) {
            return;
        }
        try {
            job.print();
        }
        catch (PrinterException e) {
            // Printer failures reach the caller only as CellException.
            throw new CellException(e);
        }
    }

    /** The page format the pages are printed in. */
    public PageFormat getPageFormat() {
        if (m_format == null) {
            // Before filePrint a given PageFormat is returned itself, not a clone, and without the
            // landscape setting.
            m_format = pageFormat instanceof PageFormat ? (PageFormat) pageFormat
                    : pageFormat instanceof PrinterJob ? ((PrinterJob) pageFormat).defaultPage() : new PageFormat();
        }
        return m_format;
    }

    /** The width of the printable area of the paper. */
    public double getPaperWidth() {
        return getPageFormat().getImageableWidth();
    }

    public double getPaperHeight() {
        return getPageFormat().getImageableHeight();
    }

    /** The print settings' margin beyond the edge of the printable area (none with no settings). */
    public double getTopMargin() {
        return margin(options instanceof PrintBase ? ((PrintBase) options).getTopMargin() : 0, getPageFormat().getImageableY());
    }

    public double getLeftMargin() {
        return margin(options instanceof PrintBase ? ((PrintBase) options).getLeftMargin() : 0, getPageFormat().getImageableX());
    }

    public double getBottomMargin() {
        PageFormat f = getPageFormat();
        // The unprintable band at the bottom is what lies below the printable area. For example,
        // 792 - 72 - 648 = 72 pt.
        return margin(options instanceof PrintBase ? ((PrintBase) options).getBottomMargin() : 0,
                f.getHeight() - f.getImageableY() - f.getImageableHeight());
    }

    public double getRightMargin() {
        PageFormat f = getPageFormat();
        return margin(options instanceof PrintBase ? ((PrintBase) options).getRightMargin() : 0,
                f.getWidth() - f.getImageableX() - f.getImageableWidth());
    }

    private static double margin(double inches, double unprintable) {
        // Inches become points, less the band the printer cannot reach. For example, 0.75 in is 54
        // pt, and with a 36 pt band that leaves 18. The result is never negative.
        return Math.max(0, inches * 72 - unprintable);
    }

    /** Points to twips (1/1440 inch). */
    public static int convertPointstoTwips(double points) {
        // One point is 20 twips, so 12.3 pt gives 246. Halves round up.
        return (int) Math.round(points * 20);
    }
}
