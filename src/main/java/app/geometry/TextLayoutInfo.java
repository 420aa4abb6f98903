package app.geometry;

import app.codec.LocaleContext;
import app.codec.TextBuffer;

import java.util.HashMap;

/**
 * Character class information for laying out text of one UI locale. For each character it gives
 * flags: COMBINING for a mark that has no width of its own, JOINED for a character drawn together
 * with the one before it, and CONTEXTUAL when the text needs contextual shaping and must be drawn
 * whole.
 */
public class TextLayoutInfo {
    public static final int COMBINING = 0x200000;
    public static final int JOINED = 0x400000;
    public static final int CONTEXTUAL = 0x10000000;

    /**
     * Guarded by the synchronized getTextLayoutInfo(int); entries are never removed, so an
     * instance lives as long as the class.
     */
    private static final HashMap s_byLocale = new HashMap();

    private final int m_nLocale;

    protected TextLayoutInfo(int locale) {
        m_nLocale = locale;
    }

    /** The shared instance for a UI locale. */
    public static synchronized TextLayoutInfo getTextLayoutInfo(int locale) {
        Integer key = new Integer(locale);
        TextLayoutInfo info = (TextLayoutInfo) s_byLocale.get(key);
        if (info == null) {
            info = new TextLayoutInfo(locale);
            s_byLocale.put(key, info);
        }
        return info;
    }

    public static TextLayoutInfo getTextLayoutInfo(LocaleContext group) {
        return getTextLayoutInfo(group.getUILocale());
    }

    public int getLocale() {
        return m_nLocale;
    }

    /**
     * Fills one flag word per character of the text and returns the array. The given array is
     * reused when it is long enough; a longer text gets a new one.
     */
    public int[] getTextLayoutInfo(int[] flags, TextBuffer tb) {
        int n = tb.m_nLength;
        // A longer array keeps old flags past n; only the first n are filled.
        if (flags == null || flags.length < n) {
            flags = new int[n];
        }
        for (int i = 0; i < n; i++) {
            flags[i] = getCharFlags(tb.m_chars, i, n);
        }
        return flags;
    }

    /** The flags of the character at index i of chars[0..n). */
    protected int getCharFlags(char[] chars, int i, int n) {
        char ch = chars[i];
        // The second half of a surrogate pair is JOINED and nothing else, as the pair is one
        // character.
        if (Character.isLowSurrogate(ch) && i > 0 && Character.isHighSurrogate(chars[i - 1])) {
            return JOINED;
        }
        int flags = 0;
        // A lone surrogate has type SURROGATE and gets no flag here.
        switch (Character.getType(ch)) {
        case Character.NON_SPACING_MARK:
        case Character.ENCLOSING_MARK:
            flags |= COMBINING;
            break;
        case Character.COMBINING_SPACING_MARK:
            flags |= JOINED;
            break;
        default:
            break;
        }
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        if (block == Character.UnicodeBlock.ARABIC || block == Character.UnicodeBlock.SYRIAC
                || block == Character.UnicodeBlock.THAANA || block == Character.UnicodeBlock.DEVANAGARI
                || block == Character.UnicodeBlock.BENGALI || block == Character.UnicodeBlock.TAMIL
                || block == Character.UnicodeBlock.THAI || block == Character.UnicodeBlock.HANGUL_JAMO) {
            // CONTEXTUAL adds to the mark flags: an Arabic combining mark gets COMBINING and
            // CONTEXTUAL.
            flags |= CONTEXTUAL;
        }
        return flags;
    }
}
