package app.ui;

import app.clipboard.model.CopyableBase;
import app.clipboard.model.PrintJob;
import app.clipboard.model.ViewAdapter;
import app.codec.LocaleContext;
import app.geometry.DrawingContext;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

/**
 * The services of the Java platform the view adapters use: drawing contexts on AWT graphics,
 * focus, mouse events, fonts and the clipboard's image flavour. One shared instance serves all
 * adapters.
 */
public class PlatformSupport {
    /** Pixels per inch assumed when the screen cannot tell (headless). */
    public static final int DEFAULT_RESOLUTION = 96;

    private static PlatformSupport s_instance;

    /** Contexts given back by releaseDC, for reuse. */
    private final ArrayList m_freeDCs = new ArrayList();

    public PlatformSupport() {
        // Locks the class, the same lock the static synchronized getJDKAdapter takes; only the
        // first instance made becomes the shared one.
        synchronized (PlatformSupport.class) {
            if (s_instance == null) {
                s_instance = this;
            }
        }
    }

    /** The shared instance. */
    public static synchronized PlatformSupport getJDKAdapter() {
        if (s_instance == null) {
            s_instance = new PlatformSupport();
        }
        return s_instance;
    }

    /** The font family names the platform offers. */
    public static String[] getAvailableFonts() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    }

    /** The screen resolution in pixels per inch, or DEFAULT_RESOLUTION when headless. */
    public static int getScreenResolution(Component component) {
        if (GraphicsEnvironment.isHeadless()) {
            return DEFAULT_RESOLUTION;
        }
        // A component's own toolkit when there is one, else the default.
        Toolkit toolkit = component != null ? component.getToolkit() : Toolkit.getDefaultToolkit();
        return toolkit.getScreenResolution();
    }

    /**
     * Returns a drawing context on the graphics for the adapter's view. With owned set the
     * context disposes the graphics when it is released (use it for a graphics made by
     * Component.getGraphics); else the graphics stays the caller's.
     */
    public DrawingContext getDC(Component component, Graphics graphics, ViewAdapter adapter, boolean owned,
            LocaleContext group) {
        GraphicsDrawingContext dc;
        synchronized (m_freeDCs) {
            // Reuses the last context given back, taking from the end so nothing shifts.
            dc = m_freeDCs.isEmpty() ? new GraphicsDrawingContext()
                    : (GraphicsDrawingContext) m_freeDCs.remove(m_freeDCs.size() - 1);
        }
        // setGraphics drops clips, XOR and opacity left from the context's last use.
        dc.setGraphics((Graphics2D) graphics, owned);
        dc.init(component, graphics, adapter, false, group);
        // Asked on every call, so each context follows its component's screen.
        int res = getScreenResolution(component);
        dc.setPixelRes(res, res);
        return dc;
    }

    /** Gives back a context from getDC; it is disposed and kept for reuse. */
    public void releaseDC(DrawingContext dc) {
        if (dc instanceof GraphicsDrawingContext) {
            // Disposed before pooling. The caller must not touch it after this, since getDC may
            // hand it out again.
            dc.dispose();
            synchronized (m_freeDCs) {
                // At most 8 are kept; further ones are left to be collected.
                if (m_freeDCs.size() < 8) {
                    m_freeDCs.add(dc);
                }
            }
        } else if (dc != null) {
            dc.dispose();
        }
    }

    /** Drops the contexts kept for reuse. */
    public void destroy() {
        synchronized (m_freeDCs) {
            m_freeDCs.clear();
        }
    }

    /**
     * Sets up the printer job to print the page's pages: uiPrinter when it is a PrinterJob (such
     * as a PdfPrinterJob), else the platform's default job. The caller starts the printing with
     * the printer job's print().
     */
    public PrintJob createPrintJob(CopyableBase page, Component component, ViewAdapter adapter, LocaleContext group,
            Object uiPrinter) {
        // Any object that is not a PrinterJob falls back to the default job.
        PrinterJob job = uiPrinter instanceof PrinterJob ? (PrinterJob) uiPrinter : PrinterJob.getPrinterJob();
        PagePrintJob printJob = new PagePrintJob(page, component, adapter, group);
        job.setPrintable(printJob);
        return printJob;
    }

    public void setFocusable(Component component, boolean focusable) {
        component.setFocusable(focusable);
    }

    /** A mouse event of the given kind at x,y on source, with the time, keys and button of cause. */
    public MouseEvent createMouseEvent(Component source, int id, MouseEvent cause, int x, int y) {
        // Only source, kind and position are new; the rest comes from cause.
        return new MouseEvent(source, id, cause.getWhen(), cause.getModifiersEx(), x, y,
                cause.getClickCount(), cause.isPopupTrigger(), cause.getButton());
    }

    /** The data flavour images are put on the system clipboard in. */
    public DataFlavor getImageFlavor() {
        return DataFlavor.imageFlavor;
    }

    /**
     * Prints the pages of a view's printing on the printer's graphics, in points (72 per inch)
     * from the corner of the page's printable area.
     */
    private static final class PagePrintJob implements PrintJob, Printable {
        private final CopyableBase page;
        private final Component component;
        private final ViewAdapter adapter;
        private final LocaleContext group;

        PagePrintJob(CopyableBase page, Component component, ViewAdapter adapter, LocaleContext group) {
            this.page = page;
            this.component = component;
            this.adapter = adapter;
            this.group = group;
        }

        public int print(Graphics g, PageFormat format, int pageIndex) {
            // A copy, so the translation doesn't stay on the printer's graphics; owned by dc, so
            // dc.dispose disposes it.
            Graphics2D g2 = (Graphics2D) g.create();
            // A new context per call, as a printer job may call print more than once for the same
            // page.
            GraphicsDrawingContext dc = new GraphicsDrawingContext();
            try {
                g2.translate(format.getImageableX(), format.getImageableY());
                dc.setGraphics(g2, true);
                dc.init(component, g2, adapter, false, group);
                // 72 pixels per inch makes one device unit one point.
                dc.setPixelRes(72, 72);
                dc.setPrinting(true);
                // Checked after setup because the page count is measured with dc; past the last
                // page the job stops.
                if (pageIndex >= page.getNumPages(dc)) {
                    return NO_SUCH_PAGE;
                }
                page.print(dc, pageIndex);
                return PAGE_EXISTS;
            } finally {
                dc.dispose();
            }
        }
    }
}
