/*
 * Draws the chart and sheet shapes, text and images of the geometry layer onto a Graphics2D given
 * by setGraphics, which must come before any drawing call. Each fill loads the current brush
 * colour through useBrush and each outline loads the pen's colour and stroke through usePen just
 * before drawing, and both then re-apply XOR mode when it is on. Text calls reach the AWT font
 * through metrics(), which builds it lazily from the current font. AWT fonts are kept in one
 * static cache shared by every context. Clips are saved and restored as a stack.
 */
package app.ui;

import app.geometry.Brush;
import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.Icon;
import app.geometry.Image2;
import app.geometry.ImageObserver;
import app.geometry.LineStyle;
import app.geometry.MutableBounds;
import app.geometry.Palette;
import app.geometry.Polygon;
import app.geometry.Transform;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Stack;

/**
 * A DrawingContext that draws on a java.awt.Graphics2D. Colours are palette indexes (taken from
 * the view's palette) or direct colours with the alpha in the top byte. Coordinates are device
 * pixels.
 */
public class GraphicsDrawingContext extends DrawingContext {
    /** Dash patterns of the pen styles 3 (dash), 6 (dot), 7 (dash dot) and 8 (dash dot dot). */
    private static final float[] DASH = { 6f, 3f };
    /**
     * Fully transparent colour for a hollow brush or null pen; applyXor recognises it by identity
     * and switches to paint mode, where drawing with it leaves the pixels as they are.
     */
    private static final Color NONE = new Color(0, 0, 0, 0);
    private static final float[] DOT = { 1f, 2f };
    private static final float[] DASH_DOT = { 6f, 2f, 1f, 2f };
    private static final float[] DASH_DOT_DOT = { 6f, 2f, 1f, 2f, 1f, 2f };

    /**
     * getAverageCharWidth divides the width of these 52 letters by 52.
     */
    private static final String AVERAGE_SAMPLE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Used by palette() when there is no adapter, no view, or the view has no palette.
     */
    private static final Palette s_defaultPalette = new Palette();

    /** AWT fonts by face, style and pixel size. */
    private static final HashMap s_fonts = new HashMap();

    /**
     * Null until setGraphics and again after releaseGraphics; the drawing methods need it set.
     */
    private Graphics2D m_g;
    /** Whether the graphics was made for this context and is disposed with it. */
    private boolean m_bOwnsGraphics;
    /**
     * Clips pushed by saveClipArea, each wrapped in a one-element array; the Shape inside may be
     * null when the graphics had no clip.
     */
    private final Stack m_clips = new Stack();
    /**
     * Whether XOR drawing was asked for; kept so applyXor can restore XOR after each colour
     * change.
     */
    private boolean m_bXor;
    /**
     * Null until metrics() or setFnt fills it; setGraphics clears it so the new graphics gets the
     * font again.
     */
    private FontMetrics m_metrics;
    private float m_fOpacity = 1f;

    public GraphicsDrawingContext() {
    }

    public GraphicsDrawingContext(Graphics2D g) {
        setGraphics(g, false);
    }

    /** Draws on g from now on; when owned, g is disposed by releaseGraphics. */
    public void setGraphics(Graphics2D g, boolean owned) {
        // Resets all per-graphics state: clips saved on another graphics, XOR mode and opacity do
        // not carry over to g.
        m_g = g;
        m_bOwnsGraphics = owned;
        m_clips.clear();
        m_bXor = false;
        m_fOpacity = 1f;
        // the AWT font follows the current font again on first use
        m_metrics = null;
    }

    /** A Graphics2D turns text to any angle (a vertical axis title, a slanted label). */
    public boolean canRotateText() {
        return true;
    }

    /** Lets go of the graphics, disposing it when this context made it. */
    public void releaseGraphics() {
        if (m_g != null && m_bOwnsGraphics) {
            m_g.dispose();
        }
        m_g = null;
        m_clips.clear();
    }

    // ----- colours, pens and brushes

    /** The AWT colour of a palette index or a direct colour (alpha in the top byte). */
    public Color toColor(int color) {
        // Values 0 to getNumColors()-1 are always read as palette indexes, so a direct colour with
        // a zero alpha byte in that range is taken as an index.
        if (color >= 0 && color < Palette.getNumColors()) {
            return new Color(palette().getRGB(color));
        }
        // The unsigned shift keeps the alpha 0 to 255 even when the top bit makes the int
        // negative, e.g. 0x80000000 gives 128.
        int alpha = color >>> 24;
        return new Color(Palette.getRValue(color), Palette.getGValue(color), Palette.getBValue(color), alpha);
    }

    /** The view's palette, or the default one when there is no view. */
    public Palette getPalette() {
        return palette();
    }

    private Palette palette() {
        if (adapter != null && adapter.getView() != null && adapter.getView().getPalette() != null) {
            return adapter.getView().getPalette();
        }
        return s_defaultPalette;
    }

    private void useBrush() {
        Brush b = getCurrentBrush();
        // a hollow brush fills nothing, a null pen draws nothing (NONE: fully transparent)
        m_g.setColor(b.isHollow() ? NONE : toColor(b.getFillColor()));
        applyXor();
    }

    private void usePen() {
        int color = pen.getColor();
        int style = LineStyle.STYLE_SOLID;
        int weight = 0;
        if (pen instanceof LineStyle) {
            LineStyle ls = (LineStyle) pen;
            style = ls.getStyle();
            weight = ls.getWeight();
        }
        m_g.setColor(pen.isNull() ? NONE : toColor(color));
        // The pen weight is in twips and is turned into device pixels; a weight of 0 or one below
        // a pixel still draws 1 pixel wide.
        float width = Math.max(1, twips2DeviceX(weight));
        float[] dash;
        // Styles other than 3, 6, 7 and 8, including solid, draw a continuous line.
        switch (style) {
        case 3:
            dash = DASH;
            break;
        case 6:
            dash = DOT;
            break;
        case 7:
            dash = DASH_DOT;
            break;
        case 8:
            dash = DASH_DOT_DOT;
            break;
        default:
            dash = null;
            break;
        }
        // Dashed strokes use butt caps, since square caps would stretch each dash by half the
        // width into its gaps; dash lengths are in user units and do not grow with the width.
        Stroke stroke = dash == null ? new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER)
                : new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
        m_g.setStroke(stroke);
        applyXor();
    }

    private void applyXor() {
        if (m_bXor) {
            // A transparent colour in XOR mode would still change pixels, so it is drawn in paint
            // mode instead.
            if (m_g.getColor() == NONE) {
                m_g.setPaintMode();
            }
            else {
                m_g.setXORMode(Color.white);
            }
        }
    }

    public void setXORMode() {
        m_bXor = true;
        m_g.setXORMode(Color.white);
    }

    public void setPaintMode() {
        m_bXor = false;
        m_g.setPaintMode();
    }

    /**
     * Inverts the pixels of the region's rectangles inside x, y, width, height (selection handles),
     * whatever the brush: a hollow brush would fill nothing.
     */
    public void invert(app.geometry.Region region, int x, int y, int width, int height) {
        // Each region rectangle is cut to the box given; empty pieces are skipped. Afterwards the
        // old colour is put back and the mode returns to what m_bXor says.
        Color old = m_g.getColor();
        m_g.setXORMode(Color.white);
        m_g.setColor(Color.black);
        for (int i = 0; i < region.getNrRects(); i++) {
            ImageObserver r = region.getRect(i);
            int left = Math.max(x, r.left), top = Math.max(y, r.top);
            int right = Math.min(x + width, r.right), bottom = Math.min(y + height, r.bottom);
            if (left < right && top < bottom)
                m_g.fillRect(left, top, right - left, bottom - top);
        }
        m_g.setColor(old);
        if (m_bXor)
            applyXor();
        else
            m_g.setPaintMode();
    }

    // ----- areas and lines

    public void fillRect(int x, int y, int width, int height) {
        useBrush();
        m_g.fillRect(x, y, width, height);
    }

    /** Fills the rectangle with corners x1,y1 and x2,y2, its corners rounded by arcW x arcH. */
    public void fillRect(int x1, int y1, int x2, int y2, int arcW, int arcH) {
        useBrush();
        m_g.fillRoundRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), arcW, arcH);
    }

    /** Frames the rectangle on its inside edge pixels. */
    public void frameRect(int x, int y, int width, int height) {
        // Zero or negative sizes draw nothing. drawRect covers width+1 pixels, so width 10 at x 5
        // frames pixels 5 to 14.
        if (width <= 0 || height <= 0) {
            return;
        }
        usePen();
        m_g.drawRect(x, y, width - 1, height - 1);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        useBrush();
        m_g.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void frameArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        usePen();
        // As in frameRect, one pixel is taken off so the outline stays inside width by height.
        m_g.drawArc(x, y, width - 1, height - 1, startAngle, arcAngle);
    }

    public void fillOval(int x, int y, int width, int height) {
        useBrush();
        m_g.fillOval(x, y, width, height);
    }

    public void frameOval(int x, int y, int width, int height) {
        usePen();
        m_g.drawOval(x, y, width - 1, height - 1);
    }

    public void fillPieSlice(double x, double y, double width, double height, double startAngle, double arcAngle) {
        useBrush();
        m_g.fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

    public void framePieSlice(double x, double y, double width, double height, double startAngle, double arcAngle) {
        usePen();
        m_g.draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

    public void fillPolygon(int[] xs, int[] ys, int start, int count) {
        useBrush();
        // Graphics.fillPolygon reads from index 0, so a run starting later is copied into arrays
        // of its own first.
        if (start == 0) {
            m_g.fillPolygon(xs, ys, count);
        } else {
            int[] px = new int[count];
            int[] py = new int[count];
            System.arraycopy(xs, start, px, 0, count);
            System.arraycopy(ys, start, py, 0, count);
            m_g.fillPolygon(px, py, count);
        }
    }

    public void fillPolygon(Polygon polygon) {
        useBrush();
        m_g.fillPolygon(polygon.toAwt());
    }

    public void framePolygon(Polygon polygon) {
        usePen();
        m_g.drawPolygon(polygon.toAwt());
    }

    public void line(int x1, int y1, int x2, int y2) {
        usePen();
        m_g.drawLine(x1, y1, x2, y2);
    }

    public void polyLine(int[] xs, int[] ys, int count) {
        usePen();
        m_g.drawPolyline(xs, ys, count);
    }

    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        m_g.copyArea(x, y, width, height, dx, dy);
    }

    // ----- clipping

    /** Cuts the clip down to the rectangle; saveClipArea/restoreClipArea undo it. */
    public void setClipRect(int x, int y, int width, int height) {
        // clipRect intersects with the current clip, so clips only shrink until restoreClipArea.
        m_g.clipRect(x, y, width, height);
    }

    public void clip(int[] xs, int[] ys, int count) {
        m_g.clip(new java.awt.Polygon(xs, ys, count));
    }

    public MutableBounds getClipBounds() {
        Rectangle r = m_g.getClipBounds();
        if (r == null) {
            // With no clip a very large rectangle stands in for the whole plane: from -MAX/2 with
            // width MAX its far edge sits near MAX/2, so x + width cannot overflow.
            return new MutableBounds(-Integer.MAX_VALUE / 2, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        return new MutableBounds(r.x, r.y, r.width, r.height);
    }

    public void saveClipArea() {
        m_clips.push(new Object[] { m_g.getClip() });
    }

    public void restoreClipArea() {
        Shape clip = (Shape) ((Object[]) m_clips.pop())[0];
        m_g.setClip(clip);
    }

    // ----- text

    public void setFnt(Font2 font, int scale, int res) {
        // The pixel size is at least 1. Font.BOLD is 1 and Font.ITALIC 2, so a bold 12 pixel font
        // named F has the key F/1/12 and bold italic uses style 3.
        int size = Math.max(1, getScaledFontHeight(font, scale, res));
        int style = (font.m_bBold ? Font.BOLD : 0) | (font.m_bItalic ? Font.ITALIC : 0);
        String key = font.getName() + '/' + style + '/' + size;
        Font awt;
        // The cache is static and shared between contexts, which may run on different threads, so
        // lookup and insert are done under one lock.
        synchronized (s_fonts) {
            awt = (Font) s_fonts.get(key);
            if (awt == null) {
                awt = new Font(font.getName(), style, size);
                s_fonts.put(key, awt);
            }
        }
        m_g.setFont(awt);
        m_metrics = m_g.getFontMetrics(awt);
    }

    private FontMetrics metrics() {
        if (m_metrics == null) {
            // Fonts are built on first use; a font resolution of zero or less falls back to 96.
            setFnt(getCurrentFont(), getFontScale(), getFontRes() > 0 ? getFontRes() : 96);
        }
        return m_metrics;
    }

    /** The AWT metrics of the current font. */
    public FontMetrics getFontMetrics() {
        return metrics();
    }

    public int getAverageCharWidth() {
        return round((double) metrics().stringWidth(AVERAGE_SAMPLE) / AVERAGE_SAMPLE.length());
    }

    public int getTextWidth(String text) {
        return metrics().stringWidth(text);
    }

    public int getTextWidth(char[] chars, int start, int length) {
        return metrics().charsWidth(chars, start, length);
    }

    public int getTextWidth(char ch) {
        return metrics().charWidth(ch);
    }

    /** The horizontal extent of the text turned by rotation degrees. */
    public int getTextWidthWithRotation(char[] chars, int start, int length, int rotation) {
        int w = getTextWidth(chars, start, length);
        if (rotation == 0) {
            return w;
        }
        double a = Math.toRadians(rotation);
        // The width of the turned text box: |w cos a| + |h sin a|. Text 100 wide and 20 high gives
        // 20 at 90 degrees and 86.6 + 10 rounded to 97 at 30 degrees.
        return round(Math.abs(w * Math.cos(a)) + Math.abs(getTextHeight() * Math.sin(a)));
    }

    public int getTextHeight() {
        return metrics().getHeight();
    }

    public int getTextAscent() {
        return metrics().getAscent();
    }

    public int getTextDescent() {
        return metrics().getDescent();
    }

    public int getLeading() {
        return metrics().getLeading();
    }

    /** Draws the chars with their baseline at y. */
    public void drawText(char[] chars, int start, int length, int x, int y) {
        // Makes sure the current font is set on the graphics before drawing.
        metrics();
        m_g.setColor(toColor(textColor));
        applyXor();
        m_g.drawChars(chars, start, length, x, y);
    }

    /** Draws the chars turned by angle radians (clockwise on the screen) around x,y on the baseline. */
    public void drawText(char[] chars, int start, int length, int x, int y, double angle) {
        metrics();
        // Draws on a copy so the rotation and colour do not stay on m_g; the copy keeps the clip,
        // composite and font and is disposed even when drawing fails.
        Graphics2D g = (Graphics2D) m_g.create();
        try {
            g.setColor(toColor(textColor));
            if (m_bXor) {
                g.setXORMode(Color.white);
            }
            g.rotate(angle, x, y);
            g.drawChars(chars, start, length, x, y);
        } finally {
            g.dispose();
        }
    }

    // ----- images

    public void drawImage(Image2 image, ImageObserver rect) {
        m_g.drawImage(image.getImage(), rect.left, rect.top, rect.getWidth(), rect.getHeight(), null);
    }

    public void drawIcon(Icon icon, int x, int y) {
        icon.paintIcon(m_g, x, y);
    }

    // ----- state

    public Object getGraphics() {
        return m_g;
    }

    public DrawingContext createBufferedImageDC() {
        // A 1 by 1 image is enough for a context used to measure text; the context owns its
        // graphics and disposes it on release.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        GraphicsDrawingContext dc = new GraphicsDrawingContext(image.createGraphics());
        dc.m_bOwnsGraphics = true;
        // The copy takes the adapter, group and pixel resolution of this context so its measures
        // match.
        dc.init(null, null, adapter, true, getGroup());
        dc.setPixelRes(getActualPixelsX(), getActualPixelsY());
        return dc;
    }

    public Transform getTransform() {
        return new Transform(m_g.getTransform());
    }

    public Transform setTransform(Transform transform) {
        Transform old = getTransform();
        m_g.setTransform(transform.toAffineTransform());
        return old;
    }

    public float getOpacity() {
        return m_fOpacity;
    }

    public float setOpacity(float opacity) {
        float old = m_fOpacity;
        m_fOpacity = opacity;
        // Full opacity uses plain SrcOver; lower values blend every later drawing by that factor.
        Composite c = opacity >= 1f ? AlphaComposite.SrcOver : AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
        m_g.setComposite(c);
        return old;
    }

    /** 1 when shapes and text are drawn antialiased, else 0. */
    public short getAntialiasing() {
        // Only the shape hint is read; the text hint set next to it by setAntialiasing is not
        // checked.
        return m_g.getRenderingHint(RenderingHints.KEY_ANTIALIASING) == RenderingHints.VALUE_ANTIALIAS_ON ? (short) 1 : (short) 0;
    }

    public short setAntialiasing(short antialiasing) {
        short old = getAntialiasing();
        boolean on = antialiasing == 1;
        m_g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        m_g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, on ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        return old;
    }

    public void dispose() {
        // The graphics is released, and disposed if owned, before the base class cleans up.
        releaseGraphics();
        super.dispose();
    }
}
