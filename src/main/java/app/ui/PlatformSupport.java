package app.ui;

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
            dc = m_freeDCs.isEmpty() ? new GraphicsDrawingContext()
                    : (GraphicsDrawingContext) m_freeDCs.remove(m_freeDCs.size() - 1);
        }
        dc.setGraphics((Graphics2D) graphics, owned);
        dc.init(component, graphics, adapter, false, group);
        int res = getScreenResolution(component);
        dc.setPixelRes(res, res);
        return dc;
    }

    /** Gives back a context from getDC; it is disposed and kept for reuse. */
    public void releaseDC(DrawingContext dc) {
        if (dc instanceof GraphicsDrawingContext) {
            dc.dispose();
            synchronized (m_freeDCs) {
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

    public void setFocusable(Component component, boolean focusable) {
        component.setFocusable(focusable);
    }

    /** A mouse event of the given kind at x,y on source, with the time, keys and button of cause. */
    public MouseEvent createMouseEvent(Component source, int id, MouseEvent cause, int x, int y) {
        return new MouseEvent(source, id, cause.getWhen(), cause.getModifiersEx(), x, y,
                cause.getClickCount(), cause.isPopupTrigger(), cause.getButton());
    }

    /** The data flavour images are put on the system clipboard in. */
    public DataFlavor getImageFlavor() {
        return DataFlavor.imageFlavor;
    }
}
