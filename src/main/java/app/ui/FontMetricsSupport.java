package app.ui;

import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.FontBase;
import app.geometry.ScreenPreferences;

import java.awt.FontMetrics;
import java.awt.Frame;

/**
 * Font metrics calculator for text in the current font.
 */
public class FontMetricsSupport extends FontBase {
    public static final long serialVersionUID = 1L;
    /**
     * !subcat CONSTRUCTION !doc if the current font has changed, inform font cache and calculate the ascent, descent and
     * height
     */
    public void setFont(Font2 font, DrawingContext drawingContext, int x, int y) {
        baseFont = font;
        xResolution = x;
        yResolution = y;
        releaseFont();

        // drawingContext must be a GraphicsDrawingContext or null, otherwise this cast throws.
        GraphicsDrawingContext qdi = (GraphicsDrawingContext) drawingContext;

        /**
         * The FontMetrics depend on the graphics context that is currently supplied, so whenever one is
         * available they are fetched fresh from it; otherwise the font cache is used.
         */
        int convertedSize = DrawingContext.twips2Device(font.m_nHeight, y, x);

        // Without a graphics context, metrics are recomputed only when the Font2 differs by
        // reference or the device size changes.
        if (qdi == null || qdi.getGraphics() == null) {
            if (font != currentFont || cachedSize != convertedSize) {
                cachedSize = convertedSize;
                currentFont = font;

                metrics = fontCache.getCachedFont(font.getName(), convertedSize, font.getBold(),
                        font.getItalic()).metrics;

                ascent = metrics.getMaxAscent();
                descent = metrics.getMaxDescent();
                // Height leaves out leading: ascent 12 plus descent 3 gives 15.
                height = ascent + descent;
            }

        } else {

            /**
             * find a suitable Java font for this Font2 object
             */
            qdi.setFont(font, x, y);

            /**
             * we can now set up the FontMetrics which lets us calculate the other items
             */
            FontMetrics newMetrics = qdi.getFontMetrics();

            metrics = newMetrics;
            currentFont = null;
            ascent = metrics.getMaxAscent();
            descent = metrics.getMaxDescent();
            height = ascent + descent;
        }
    }

    /**
     * Registers the screen resolution with the preferences of the context's group.
     */
    public FontMetricsSupport(CopyableBase context) {
        super(context.getGroup());
        // All instances built on the same group share one font cache.
        fontCache = FontCache.forContext(context.getGroup());

        ScreenPreferences preferences = ScreenPreferences.getPreferences(context.getGroup());
        /**
         * get the screen rez, first getting a Frame (needed for the toolkit)
         */
        Frame frame = new Frame();
        // The peer is created only to reach the platform toolkit and is disposed at once; in a
        // headless environment creating the Frame throws HeadlessException.
        frame.addNotify();
        int resolution = frame.getToolkit().getScreenResolution();
        frame.dispose();
        frame = null;

        // The same resolution is used for both axes.
        preferences.setScreenResolution(resolution, resolution);
    }

    /**
     * !subcat UTILITIES !doc get the width of the array of characters of the given length
     */
    public int width(char string[], int start, int length) {
        // metrics is set only by setFont, so calling width before it throws NullPointerException.
        return metrics.charsWidth(string, start, length);
    }

    /**
     * !doc get the width of the character
     */
    public int width(char cx) {
        return metrics.charWidth(cx);
    }

    /**
     * if the current font can be rotated
     */
    public boolean canRotateText() {
        return canRotate;
    }

    /**
     * !subdesc DATA !doc set true if the font has the ability to be rotated.
     */
    transient boolean canRotate = true;

    /**
     * Reference to an instance of !link FontCache
     */
    transient FontCache fontCache;

    /**
     * the font the cached metrics belong to
     */
    transient Font2 currentFont;

    /**
     * the device size of that font
     */
    transient int cachedSize;

    /**
     * reference to a Java font metrics
     */
    private transient FontMetrics metrics;

}
