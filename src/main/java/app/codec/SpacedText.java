package app.codec;

/**
 * Text with spacing characters whose widths are set apart from the font, so that the text between
 * them is drawn piece by piece.
 */
public class SpacedText extends TextBuffer {
    public SpaceChar[] m_spaceChars = new SpaceChar[0];
    /**
     * Entries of m_spaceChars in use; the array may be longer than this.
     */
    public int m_nSpaceChars;

    public SpacedText() {
    }

    public SpacedText(String s) {
        super(s);
    }
}
