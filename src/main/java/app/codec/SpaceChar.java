package app.codec;

/**
 * A spacing character inside a SpacedText: its position, its width and the width of the text
 * drawn before it.
 */
public class SpaceChar {
    /**
     * m_nPos is a position in the characters of the owning SpacedText.
     */
    public int m_nPos;
    public int m_nCharWidth;
    public int m_nWidthOfStringBefore;
}
