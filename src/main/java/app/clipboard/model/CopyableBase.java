package app.clipboard.model;

import app.geometry.DrawingContext;
import app.geometry.ImageObserver;

/**
 * The printing of a view: the view, its adapter, the print settings and the page format it is
 * printed with, and the pages and rectangles the printed view takes.
 */
public abstract class CopyableBase {
    protected final ViewAdapter viewAdapter;
    protected final BaseView2 printedView;
    protected final PrintOptions options;
    protected final boolean landscape;
    /** The page format of the printer, as the platform gives it. */
    protected final Object pageFormat;

    public CopyableBase(ViewAdapter viewAdapter, BaseView2 view, PrintOptions options, boolean landscape,
            Object pageFormat) {
        this.viewAdapter = viewAdapter;
        this.printedView = view;
        this.options = options;
        this.landscape = landscape;
        this.pageFormat = pageFormat;
    }

    /** The area of the view that is printed, on all pages together. */
    public abstract ImageObserver getPrintClipRect();

    /** The area of the view that the printed area is laid out in. */
    public abstract ImageObserver getPrintRect();

    /** The number of pages the view takes on the printer. */
    public abstract int getNumPages(DrawingContext printer);

    /**
     * Prints what belongs on top of page pageNum: the overlays of the printed view, clipped to the
     * printed area. A printer of a particular view draws the view's page first and then calls
     * this.
     */
    public void print(DrawingContext dc, int pageNum) {
        // One clip for all overlays, taken once per call.
        ImageObserver clip = getPrintClipRect();
        // Overlays go last to first. overlayIterRev() gives the start, overlayIterRev(i) the next
        // one, and a negative index ends the walk.
        for (int i = printedView.overlayIterRev(); i >= 0; i = printedView.overlayIterRev(i)) {
            // Each overlay is painted over the whole printed area, not just the part on page
            // pageNum.
            printedView.getOverlay(i).paint(dc, clip.left, clip.top, clip.getWidth(), clip.getHeight());
        }
    }
}
