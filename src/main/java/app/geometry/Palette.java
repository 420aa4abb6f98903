package app.geometry;

import java.util.Vector;

/**
 * The colour table that colour indexes refer to. RGB values are packed 0xRRGGBB. Slots 0-7 and
 * 64-85 are window and control colours that the view adapter sets from the platform, slots 8-63
 * are the document colours.
 */
public class Palette {
    private static final int NUM_COLORS = 86;

    /** The document colours in slots 8-63 of a new palette. */
    private static final int[] DEFAULT_DOCUMENT_RGBS = {
        0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
        0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
        0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
        0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
        0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
        0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
        0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333,
    };

    private final int[] m_rgbs = new int[NUM_COLORS];
    /**
     * Created on the first listener; until then fireModified sends nothing.
     */
    private Vector m_listeners;

    public Palette() {
        setDefaultRGBs();
    }

    public static int getNumColors() {
        return NUM_COLORS;
    }

    public static int RGB(int r, int g, int b) {
        // Each channel is masked to 8 bits, so RGB(0x12, 0x34, 0x56) is 0x123456 and a value over
        // 255 keeps only its low byte.
        return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    public static int getRValue(int rgb) {
        // The mask drops the top byte, so a tagged direct colour gives the same channels.
        return (rgb >> 16) & 0xFF;
    }

    public static int getGValue(int rgb) {
        return (rgb >> 8) & 0xFF;
    }

    public static int getBValue(int rgb) {
        return rgb & 0xFF;
    }

    /** Sets every slot to its default colour; listeners are told of the change. */
    public void setDefaultRGBs() {
        m_rgbs[0] = 0x000000;           // window text
        m_rgbs[1] = 0xFFFFFF;           // window
        m_rgbs[2] = 0xEEEEEE;           // control
        m_rgbs[3] = 0x000000;           // control text
        m_rgbs[4] = 0x000000;
        m_rgbs[5] = 0xFFFFFF;
        m_rgbs[6] = 0xFF0000;
        m_rgbs[7] = 0x00FF00;
        // The table holds 56 entries, exactly slots 8-63; slots from 64 on are set after it.
        System.arraycopy(DEFAULT_DOCUMENT_RGBS, 0, m_rgbs, 8, DEFAULT_DOCUMENT_RGBS.length);
        m_rgbs[64] = 0x0000FF;
        m_rgbs[65] = 0x808080;
        m_rgbs[66] = 0xC0C0C0;
        m_rgbs[67] = 0xFFFFFF;          // light highlight
        m_rgbs[68] = 0xFFFF00;
        m_rgbs[69] = 0x00FFFF;
        m_rgbs[70] = 0xFF00FF;
        m_rgbs[71] = 0x404040;          // dark shadow
        m_rgbs[72] = 0xA0A0A0;          // shadow
        m_rgbs[73] = 0xE3E3E3;          // highlight
        m_rgbs[74] = 0x3399FF;          // text highlight
        m_rgbs[75] = 0xC0C0C0;
        m_rgbs[76] = 0xC2E0FF;
        m_rgbs[77] = 0xC2E0FF;
        m_rgbs[78] = 0xFFFFFF;          // text highlight text
        m_rgbs[79] = 0xF1F1F1;
        m_rgbs[80] = 0x3399FF;
        m_rgbs[81] = 0xD6EBFF;
        m_rgbs[82] = 0x85C2FF;
        m_rgbs[83] = 0x7A7A7A;          // control border
        m_rgbs[84] = 0xD9E4F1;
        m_rgbs[85] = 0xE4E9EF;
        // -1 tells listeners that any slot may have changed; the constructor fires before any
        // listener exists.
        fireModified(-1);
    }

    /** The 0xRRGGBB value of a palette index, or of a direct colour (see {@link Color}). */
    public int getRGB(int index) {
        return Color.isPaletteColor(index) ? m_rgbs[index] : index & 0xFFFFFF;
    }

    /** The direct colour (tagged 0xFF000000) of the given channel values. */
    public static int getActualRGB(int r, int g, int b) {
        return 0xFF000000 | RGB(r, g, b);
    }

    /**
     * Turns a stored colour into a palette index: an index (top byte clear) is returned as it is,
     * a direct colour (tagged 0xFF000000) gives the document colour (slots 8-63) nearest to it.
     */
    public int asPaletteIndex(int color) {
        return Color.isPaletteColor(color) ? color : getNearestIndex(color & 0xFFFFFF);
    }

    /**
     * As asPaletteIndex(color), but an index past the table (such as an automatic colour) gives
     * defaultIndex.
     */
    public int asPaletteIndex(int color, int defaultIndex) {
        if (Color.isPaletteColor(color)) {
            return color >= 0 && color < NUM_COLORS ? color : defaultIndex;
        }
        return getNearestIndex(color & 0xFFFFFF);
    }

    private int getNearestIndex(int rgb) {
        int best = 8;
        int bestDistance = Integer.MAX_VALUE;
        // Only document slots 8-63 are searched; the loop stops at an exact match, and ties keep
        // the lower slot since the test is strict.
        for (int i = 8; i < 64 && bestDistance != 0; i++) {
            int dr = getRValue(m_rgbs[i]) - getRValue(rgb);
            int dg = getGValue(m_rgbs[i]) - getGValue(rgb);
            int db = getBValue(m_rgbs[i]) - getBValue(rgb);
            // At most 3 * 255 * 255 = 195075, far inside int range.
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                best = i;
                bestDistance = distance;
            }
        }
        return best;
    }

    public void setRGB(int index, int rgb) {
        // Only the low 24 bits are kept, and an unchanged colour fires no event.
        if (m_rgbs[index] != (rgb & 0xFFFFFF)) {
            m_rgbs[index] = rgb & 0xFFFFFF;
            fireModified(index);
        }
    }

    public void addPaletteListener(PaletteListener l) {
        if (m_listeners == null) {
            m_listeners = new Vector();
        }
        // A listener added twice is held once and gets one event per change.
        if (!m_listeners.contains(l)) {
            m_listeners.addElement(l);
        }
    }

    public void removePaletteListener(PaletteListener l) {
        if (m_listeners != null) {
            m_listeners.removeElement(l);
        }
    }

    private void fireModified(int index) {
        if (m_listeners != null && m_listeners.size() > 0) {
            PaletteEvent e = new PaletteEvent(this, index);
            // Listeners are called from a copy, so one may add or remove listeners while being
            // told.
            PaletteListener[] ls = new PaletteListener[m_listeners.size()];
            m_listeners.copyInto(ls);
            for (int i = 0; i < ls.length; i++) {
                ls[i].modified(e);
            }
        }
    }
}
