package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

/**
 * The fonts of a rich text: run 0 starts at the first character and each further run at its
 * own offset, in increasing order.
 */
public class TextRuns extends ModelBase {
    /**
     * Arrays start at 4 slots and only double, so growing never multiplies a zero length. Entries
     * past m_nFonts may hold stale fonts left by setFont.
     */
    private Font2[] m_fonts = new Font2[4];
    private int[] m_starts = new int[4];
    private int m_nFonts;

    public TextRuns() {
    }

    public Copyable newInstance(CopyContext cx) {
        return new TextRuns();
    }

    public void copy(CopySource src, CopyContext cx) {
        TextRuns o = (TextRuns) src;
        // The arrays are cloned so runs added to one copy never show in the other; the Font2
        // objects themselves are shared.
        m_fonts = o.m_fonts.clone();
        m_starts = o.m_starts.clone();
        m_nFonts = o.m_nFonts;
    }

    public int getNumFonts() {
        return m_nFonts;
    }

    /**
     * index must be below getNumFonts; slots past it can still hold fonts from before the last
     * setFont.
     */
    public Font2 getFont(int index) {
        return m_fonts[index];
    }

    /** The offset of the first character of run index. */
    public int getStart(int index) {
        return m_starts[index];
    }

    /** Sets the base font: the runs then hold that one font from offset 0. */
    public void setFont(Font2 font) {
        // Only the count is reset, so the addFont below can never match an old run and always
        // starts run 0 at offset 0.
        m_nFonts = 0;
        addFont(font, 0);
    }

    public void setFont(int index, Font2 font) {
        m_fonts[index] = font;
    }

    /** Starts a new run at offset start; a run already starting there takes the new font. */
    public void addFont(Font2 font, int start) {
        if (m_nFonts > 0 && m_starts[m_nFonts - 1] == start) {
            m_fonts[m_nFonts - 1] = font;
            return;
        }
        // An equal start was handled above, so only a lower one gets here.
        if (m_nFonts > 0 && m_starts[m_nFonts - 1] > start) {
            throw new IllegalArgumentException("runs must be added in order");
        }
        if (m_nFonts == m_fonts.length) {
            Font2[] f = new Font2[m_nFonts * 2];
            int[] s = new int[m_nFonts * 2];
            System.arraycopy(m_fonts, 0, f, 0, m_nFonts);
            System.arraycopy(m_starts, 0, s, 0, m_nFonts);
            m_fonts = f;
            m_starts = s;
        }
        m_fonts[m_nFonts] = font;
        m_starts[m_nFonts] = start;
        m_nFonts++;
    }

    /** The index of the run that holds the character at offset pos. */
    public int getRunAt(int pos) {
        // Scans from run 0. With starts 0, 5, 9: pos 7 gives 1, pos 9 gives 2. With no runs it
        // still returns 0.
        int run = 0;
        while (run + 1 < m_nFonts && m_starts[run + 1] <= pos) {
            run++;
        }
        return run;
    }
}
