package app.codec;

/**
 * Text with spacing characters whose widths are set apart from the font, so that the text between
 * them is drawn piece by piece.
 */
public class SpacedText extends TextBuffer {
    public SpaceChar[] m_spaceChars = new SpaceChar[0];
    public int m_nSpaceChars;

    public SpacedText() {
    }

    public SpacedText(String s) {
        super(s);
    }

    /** Appends a spacing character entry at the given text position. */
    public SpaceChar addSpaceChar(int pos, int charWidth, int widthOfStringBefore) {
        if (m_nSpaceChars == m_spaceChars.length) {
            SpaceChar[] grown = new SpaceChar[m_spaceChars.length * 2 + 4];
            System.arraycopy(m_spaceChars, 0, grown, 0, m_nSpaceChars);
            m_spaceChars = grown;
        }
        SpaceChar sc = new SpaceChar();
        sc.m_nPos = pos;
        sc.m_nCharWidth = charWidth;
        sc.m_nWidthOfStringBefore = widthOfStringBefore;
        m_spaceChars[m_nSpaceChars++] = sc;
        return sc;
    }
}
