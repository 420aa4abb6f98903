/*
 * Paints a BaseView2 subclass that reports a border into an in-memory image through the JDK
 * drawing context, then reads pixels back. GroupModel supplies the locale context and lock that
 * the model must provide. BorderView turns the border on and supplies the palette its colour comes
 * from. The adapter places the view at 10,10 with size 100 by 40, so the edges lie on x 10 and 109
 * and on y 10 and 49. darkPixels then shows where drawn text landed.
 */
package app.clipboard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.codec.DocumentModel;
import app.codec.LocaleContext;
import app.codec.ModelBase;
import app.codec.TextBuffer;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.geometry.Palette;
import app.ui.PlatformSupport;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * Paints a bordered view through the Graphics-backed drawing context into an image.
 */
public class BaseView2PaintTest {
    /** A model that is only its locale group and the group's lock. */
    static class GroupModel extends ModelBase implements DocumentModel {
        final LocaleContext group = new LocaleContext();
        public void getLock() { group.getLock(); }
        public void releaseLock() { group.releaseLock(); }
        public int unwindLock() { return group.unwindLock(); }
        /**
         * Takes the lock count times, reversing unwindLock, which returns how many holds it
         * dropped.
         */
        public void rewindLock(int count) { for (int i = 0; i < count; i++) group.getLock(); }
        public LocaleContext getGroup() { return group; }
    }

    static class BorderView extends BaseView2 {
        final Palette palette = new Palette();
        BorderView(DocumentModel model) { super(model, null); }
        public boolean isBorder() { return true; }
        public Palette getPalette() { return palette; }
    }

    @Test
    public void paintsBorderAndCentredText() {
        GroupModel model = new GroupModel();
        BorderView view = new BorderView(model);
        ViewAdapter adapter = view.getAdapter();
        adapter.x = 10;
        adapter.y = 10;
        adapter.width = 100;
        adapter.height = 40;

        BufferedImage image = new BufferedImage(140, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.white);
        // The white fill is the baseline that every pixel test compares against.
        g.fillRect(0, 0, 140, 80);
        DrawingContext dc = PlatformSupport.getJDKAdapter().getDC(null, g, adapter, false, model.getGroup());
        view.paint(dc, 0, 0, 140, 80);

        // The expected colour is read from the view's own palette, so the test needs no fixed RGB
        // value.
        int border = view.getPalette().getRGB(0x53);
        assertEquals(border, image.getRGB(10, 30) & 0xFFFFFF);      // left edge
        assertEquals(border, image.getRGB(109, 30) & 0xFFFFFF);     // right edge, width - 1
        // 49 is 10 + 40 - 1, the last row inside the view.
        assertEquals(border, image.getRGB(50, 49) & 0xFFFFFF);      // bottom edge
        assertEquals(0xFFFFFF, image.getRGB(50, 30) & 0xFFFFFF);    // inside stays unpainted
        assertEquals(0xFFFFFF, image.getRGB(9, 30) & 0xFFFFFF);     // outside too

        // centred text (horizontal 2, vertical 2) lands in the middle of its box
        dc.setTextColor(4);
        // The box is the view's own rectangle, from x 10 to 110 and y 10 to 50.
        ImageObserver box = new ImageObserver(10, 10, 110, 50);
        dc.drawText(new TextBuffer("MMMM"), box, 0x22L);
        // Ink must appear in the middle region, while the strip just inside the left border stays
        // clear, which a left-aligned string would not.
        assertTrue(darkPixels(image, 45, 20, 75, 40) > 10);
        assertEquals(0, darkPixels(image, 11, 11, 30, 49));
        PlatformSupport.getJDKAdapter().releaseDC(dc);
        g.dispose();
    }

    private static int darkPixels(BufferedImage image, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int rgb = image.getRGB(x, y);
                // A channel sum under 300, a mean below 100, counts as dark, which leaves out the
                // white background.
                if (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 300) {
                    n++;
                }
            }
        }
        return n;
    }
}
