package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.DstCopyable;
import app.codec.ItemComparator;
import app.codec.LocaleContext;

/**
 * A logical font: face name, height in twips, style flags and colour. A null name means the
 * default face.
 */
public class Font2 implements DstCopyable {
    /** The face used when none is named. */
    public static final String DEFAULT_NAME = "SansSerif";

    public String m_name;
    private int m_nCharSet = 1;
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
    /** The size basis of a font that scales with its chart, or null. */
    private FontBasis m_basis;
    /** The handle of this font's copy in the current copy context. */
    private long m_copyHandle = -1;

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
        m_nCharSet = other.m_nCharSet;
        m_nHeight = other.m_nHeight;
        m_bBold = other.m_bBold;
        m_bItalic = other.m_bItalic;
        m_bUnderline = other.m_bUnderline;
        m_bStrikeout = other.m_bStrikeout;
        color = other.color;
        m_basis = other.m_basis != null ? new FontBasis(other.m_basis) : null;
    }

    /** The default sans-serif face (which the JDK maps to the locale's own face) in the given size and style. */
    public static Font2 getLocalSansSerif(LocaleContext group, int height, boolean bold, boolean italic) {
        return new Font2(group, DEFAULT_NAME, height, bold, italic);
    }

    /** True when the font scales with its chart. */
    public boolean isFontBasis() {
        return m_basis != null;
    }

    public FontBasis getFontBasis() {
        return m_basis;
    }

    /** Makes the font scale with its chart, from its current height, unless it already does. */
    public void createFontBasis() {
        if (m_basis == null) {
            m_basis = new FontBasis(m_nHeight);
        }
    }

    /** Starts the basis again from the current height; the chart size is recorded anew. */
    public void initFontBasis() {
        m_basis = new FontBasis(m_nHeight);
    }

    /** The font keeps its height whatever the chart's size. */
    public void clearFontBasis() {
        m_basis = null;
    }

    /** Sets the height in twips, the face and the italic and underline styles; bold and strikeout go off. */
    public void setFont(int height, String name, boolean italic, boolean underline) {
        setFont(height, false, italic, underline, false, false, false, 0, name, 0);
    }

    /**
     * Sets height, styles, face and character set. The outline and shadow styles and the pitch and
     * family are those a font record names; a Font2 keeps none of them.
     */
    public void setFont(int height, boolean bold, boolean italic, boolean underline, boolean strikeout,
            boolean outline, boolean shadow, int family, String name, int charset) {
        m_nHeight = height;
        m_bBold = bold;
        m_bItalic = italic;
        m_bUnderline = underline;
        m_bStrikeout = strikeout;
        m_name = name;
        m_nCharSet = charset;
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

    public boolean getUnderline() {
        return m_bUnderline;
    }

    public boolean getStrikeout() {
        return m_bStrikeout;
    }

    /** The height in twips. */
    public int getHeight() {
        return m_nHeight;
    }

    /** Sets the height in twips. */
    public void setFontName(String name) {
        m_name = name;
    }

    /** The character set of the font (0 ANSI, 1 default, 2 symbol...). */
    public int getCharSet() {
        return m_nCharSet;
    }

    public void setCharSet(int charSet) {
        m_nCharSet = charSet;
    }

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
                && getName().equals(o.getName()) && color.getRGB() == o.color.getRGB()
                && (m_basis == null ? o.m_basis == null : m_basis.equals(o.m_basis));
    }

    /** Orders fonts by face, height, styles, colour and basis; 0 when they are equal. */
    public int compare(CopySource proto) {
        Font2 o = (Font2) proto;
        int c = getName().compareTo(o.getName());
        if (c == 0) c = m_nHeight - o.m_nHeight;
        if (c == 0) c = styleBits() - o.styleBits();
        if (c == 0) c = Integer.compare(color.getRGB(), o.color.getRGB());
        if (c == 0 && m_basis != o.m_basis) c = m_basis == null ? -1 : o.m_basis == null ? 1
                : m_basis.m_sWidth != o.m_basis.m_sWidth ? m_basis.m_sWidth - o.m_basis.m_sWidth
                : m_basis.m_sHeight != o.m_basis.m_sHeight ? m_basis.m_sHeight - o.m_basis.m_sHeight
                : m_basis.m_sFontHeight != o.m_basis.m_sFontHeight ? m_basis.m_sFontHeight - o.m_basis.m_sFontHeight
                : m_basis.m_sScale - o.m_basis.m_sScale;
        return c;
    }

    private int styleBits() {
        return (m_bBold ? 1 : 0) | (m_bItalic ? 2 : 0) | (m_bUnderline ? 4 : 0) | (m_bStrikeout ? 8 : 0);
    }

    public int compare(CopySource proto, ItemComparator comparator) {
        return compare(proto);
    }

    public int compare(CopySource proto, CopyContext context) {
        return compare(proto);
    }

    public boolean equals(CopySource proto) {
        return equals((Object) proto);
    }

    public boolean equals(CopySource proto, CopyContext context) {
        return equals((Object) proto);
    }

    public boolean isEmpty() {
        return false;
    }

    /** A font holds no resources. */
    public void dispose() {
    }

    /** The copy made of this font in the context, or the font itself when none was made. */
    public DstCopyable getDstCopy(CopyContext context) {
        return context == null || context.isUndo() ? this : context.getDstCopy(m_copyHandle, this);
    }

    public void setDstCopy(DstCopyable dstCopy, CopyContext context) {
        if (context != null && !context.isUndo() && dstCopy != this && !context.isValidCopyHandle(m_copyHandle)) {
            m_copyHandle = context.addDstCopy(this, dstCopy);
        }
    }

    public boolean hasDstCopy(CopyContext context) {
        return context != null && context.isValidCopyHandle(m_copyHandle);
    }

    public int hashCode() {
        return getName().hashCode() ^ m_nHeight ^ (m_bBold ? 1 : 0) ^ (m_bItalic ? 2 : 0);
    }
}
