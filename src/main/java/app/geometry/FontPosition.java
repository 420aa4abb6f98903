/*
 * Pairs a Font2 reference with an integer position for the codec's copy protocol. newInstance
 * passes this object and the context to the protected constructor, which hands them to the
 * ModelBase copy constructor. Equality holds when both fonts are null, the same reference, or
 * equal by Font2.equals, and the positions match.
 */
package app.geometry;

import app.codec.CopyUtil;
import app.codec.ModelBase;

///////////////////////////////////////////////////////////////////////////
public class FontPosition extends ModelBase {

	// Construction
	public FontPosition() {
	}

protected FontPosition(FontPosition src, app.codec.CopyContext context) {
	  super(src, context);
}
public app.codec.Copyable newInstance(app.codec.CopyContext context) {
	return new FontPosition(this, context);
}

public void copy(app.codec.CopySource src, app.codec.CopyContext context) {
	FontPosition other = (FontPosition)src;
	// Without a context, the copy shares the source's font object; with one, it takes the copy
	// that the context maps to that font.
	m_font = (context != null? (Font2) CopyUtil.getDstCopy(other.m_font, context): other.m_font);
	m_iPos = other.m_iPos;
}
//==================================================
public boolean equals(FontPosition other) {
	// Returns false when this font is null and the other's is not.
	return (this == other) || ((m_font == other.m_font || (m_font != null && m_font.equals(other.m_font))) && m_iPos == other.m_iPos);}

public String
toString()
{	return super.toString();}

	// Data members
	public Font2	m_font;
	public int	m_iPos;
}
