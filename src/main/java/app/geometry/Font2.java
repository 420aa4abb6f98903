package app.geometry;

import app.codec.CopyContext;
import app.codec.LocaleContext;

/**
 * A logical font: face name, height in twips, style flags and colour. A null name means the
 * default face.
 */
public class Font2 {
    /** The face used when none is named. */
    public static final String DEFAULT_NAME = "SansSerif";

    public String m_name;
    /** Height in twips (1/20 point). */
    public int m_nHeight = 200;
    public boolean m_bBold;
    public boolean m_bItalic;
    public boolean m_bUnderline;
    public boolean m_bStrikeout;
    /** Text colour; a palette index or a direct colour. */
    public Fill color = new Fill(0);
    protected LocaleContext m_group;
    /** Set for a font that text of the book uses, so that a file written keeps it. */
    public boolean m_bUsed;

    public Font2(LocaleContext group) {
        m_group = group;
    }

    public Font2(LocaleContext group, String name, int height, boolean bold, boolean italic) {
        m_group = group;
        m_name = name;
        m_nHeight = height;
        m_bBold = bold;
        m_bItalic = italic;
    }

    public Font2(Font2 other) {
        copy(other);
    }

    public void copy(Font2 other) {
        m_group = other.m_group;
        m_name = other.m_name;
        m_nHeight = other.m_nHeight;
        m_bBold = other.m_bBold;
        m_bItalic = other.m_bItalic;
        m_bUnderline = other.m_bUnderline;
        m_bStrikeout = other.m_bStrikeout;
        color = other.color;
    }

    /** Sets the height in twips, the face and the italic and underline styles; bold and strikeout go off. */
    public void setFont(int height, String name, boolean italic, boolean underline) {
        setFont(height, false, italic, underline, false, false, false, 0, name, 0);
    }

    /**
     * Sets height, styles and face. The outline and shadow styles, the pitch and family and the
     * character set are those a font record names; a Font2 keeps none of them.
     */
    public void setFont(int height, boolean bold, boolean italic, boolean underline, boolean strikeout,
            boolean outline, boolean shadow, int family, String name, int charset) {
        m_nHeight = height;
        m_bBold = bold;
        m_bItalic = italic;
        m_bUnderline = underline;
        m_bStrikeout = strikeout;
        m_name = name;
    }

    public boolean getBold() {
        return m_bBold;
    }

    public boolean getItalic() {
        return m_bItalic;
    }

    public void setItalic(boolean italic) {
        m_bItalic = italic;
    }

    /** Sets the height in twips. */
    public void setSize(short height) {
        m_nHeight = height;
    }

    /** Marks the font as one that text uses. */
    public void setUsed() {
        m_bUsed = true;
    }

    public LocaleContext getGroup() {
        return m_group;
    }

    /** The text colour. */
    public Fill getColor() {
        return color;
    }

    /** Sets the text colour. */
    public void setColor(Fill color) {
        this.color = color;
    }

    /**
     * A copy of this font. Styles share their fonts, so a style that changes its font changes a
     * copy.
     */
    public Font2 clone(CopyContext context) {
        return new Font2(this);
    }

    /** The face name, or the default face when none is set. */
    public String getName() {
        return m_name != null ? m_name : DEFAULT_NAME;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Font2)) {
            return false;
        }
        Font2 o = (Font2) obj;
        return m_nHeight == o.m_nHeight && m_bBold == o.m_bBold && m_bItalic == o.m_bItalic
                && m_bUnderline == o.m_bUnderline && m_bStrikeout == o.m_bStrikeout
                && getName().equals(o.getName()) && color.getRGB() == o.color.getRGB();
    }

    public int hashCode() {
        return getName().hashCode() ^ m_nHeight ^ (m_bBold ? 1 : 0) ^ (m_bItalic ? 2 : 0);
    }
}
