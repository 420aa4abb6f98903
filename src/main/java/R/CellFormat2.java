package R;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.CopyableArray;
import app.codec.IndexHolder;
import app.codec.LocaleContext;
import app.geometry.Border;
import app.geometry.CellStyle;
import app.geometry.Fill;
import app.geometry.Font2;

import com.mirafen.CellException;

/**
 * A cell style of a book: alignment, font, borders, fill and protection. The book keeps one object for each
 * distinct style in its {@link StyleFormatList} and the cells share them, so a style is changed
 * on a copy that the list then interns (StyleFormatList.makeNew).
 * <p>
 * The parts that a program reads and writes are {@link CellFormat} (alignment, indent, merge,
 * shrink), {@link CellBorders} and {@link CellProtection}: the set methods take only the defined
 * properties of a part, the get methods fill a part with every property of this style.
 */
public class CellFormat2 extends IndexHolder
{
	/** Horizontal alignment, the CellStyle.EHorizontal code: 0 general to 6 center across cells. */
	public short m_nHAlign;
	/** Vertical alignment, the CellStyle.EVertical code: 0 top to 3 justify. */
	public short m_nVAlign = 2;
	/**
	 * setAlignment sets word wrap and shrink to fit together, because CellFormat keeps both under
	 * eWordWrap.
	 */
	public boolean m_bWordWrap;
	public boolean m_bShrinkToFit;
	/** Indent level, 0 to 250; only with left or right alignment. */
	public int m_nIndent;
	public boolean m_bMergeCells;

	/**
	 * copy and setBorders each give this style a new Border object, built from the old one.
	 */
	public Border m_border = new Border();
	/** True when the style draws a border of its own. */
	public boolean m_bUseBorder;

	/** The font of the cell's text; styles share fonts, a style changes a copy (Font2.clone). */
	public Font2 m_font = new Font2((LocaleContext)null);
	/** True when the style has a font of its own. */
	public boolean m_bUseFont;

	/** The fill pattern code: 0 none, 1 solid, 2 to 18 the patterns of both colours. */
	public short m_nFillPattern;
	/** The pattern (foreground) and background colours of the fill. */
	public Fill m_nFGColor = new Fill(8);
	/**
	 * copy shares the Fill objects with the source style, so replace a colour rather than change
	 * it in place.
	 */
	public Fill m_nBGColor = new Fill(9);
	/** True when the style has a fill of its own. */
	public boolean m_bUsePattern;

	/** A locked cell cannot be changed while its sheet is protected; cells start locked. */
	public boolean m_bLocked = true;
	/** The formula of a hidden cell is not shown while its sheet is protected. */
	public boolean m_bHidden;

	/** The number format: an index into the book's value formats (DataPointInfo.getValueFormat); 0 is General. */
	public short m_nValueFormat;

	/** The same style with the merge flag flipped, once StyleFormatList.withMergeCells made it. */
	CellFormat2 mergeCellsCopy;
	/** The same style unlocked, once StyleFormatList.withUnlocked made it. */
	CellFormat2 unlockedCopy;

	/** The index this style takes when its list is renumbered; -1 while it is unused. */
	private int m_nNewIndex = -1;
	/** The index of this style's copy in the destination list of a copy; -1 when none. */
	private int m_nCopyIndex = -1;

	/** The default cell style: general alignment at the bottom, no border, locked. */
	public CellFormat2()
	{
	}

	/**
	 * An empty default style; copy fills it with the properties.
	 */
	public Copyable newInstance(CopyContext copyContext)
	{
		return new CellFormat2();
	}

	/** Takes every property of source; the border is copied, the cached variants are not. */
	public void copy(CopySource source, CopyContext copyContext)
	{
		CellFormat2 src = (CellFormat2)source;
		m_nHAlign = src.m_nHAlign;
		m_nVAlign = src.m_nVAlign;
		m_bWordWrap = src.m_bWordWrap;
		m_bShrinkToFit = src.m_bShrinkToFit;
		m_nIndent = src.m_nIndent;
		m_bMergeCells = src.m_bMergeCells;
		m_border = new Border(src.m_border);
		m_bUseBorder = src.m_bUseBorder;
		// The font and the fill colours are shared with source by reference; only the border gets
		// an object of its own.
		m_font = src.m_font;
		m_bUseFont = src.m_bUseFont;
		m_nFillPattern = src.m_nFillPattern;
		m_nFGColor = src.m_nFGColor;
		m_nBGColor = src.m_nBGColor;
		m_bUsePattern = src.m_bUsePattern;
		m_bLocked = src.m_bLocked;
		m_bHidden = src.m_bHidden;
		m_nValueFormat = src.m_nValueFormat;
		// The cached variants were made from source's properties, so they are dropped here; the
		// list makes them again when they are asked for.
		mergeCellsCopy = null;
		unlockedCopy = null;
	}

	/** 0 when source is a style with the same properties; else the sign of the first difference. */
	public int compare(CopySource source, CopyContext copyContext)
	{
		// The same object is always equal to itself.
		if (source == this)
			return 0;
		// Anything that is not a style compares as greater.
		if (!(source instanceof CellFormat2))
			return 1;
		CellFormat2 o = (CellFormat2)source;
		// The properties are compared in a fixed order, and the first difference decides. The
		// short and indent differences cannot overflow an int.
		int d = m_nHAlign - o.m_nHAlign;
		if (d == 0)
			d = m_nVAlign - o.m_nVAlign;
		if (d == 0)
			d = m_nIndent - o.m_nIndent;
		if (d == 0)
			d = flags() - o.flags();
		if (d == 0)
			d = m_nValueFormat - o.m_nValueFormat;
		if (d == 0 && m_bUseBorder != o.m_bUseBorder)
			d = m_bUseBorder ? 1 : -1;
		if (d == 0 && !m_border.equals(o.m_border))
			d = m_border.hashCode() < o.m_border.hashCode() ? -1 : 1;
		if (d == 0 && m_bUseFont != o.m_bUseFont)
			d = m_bUseFont ? 1 : -1;
		if (d == 0 && !m_font.equals(o.m_font))
			d = m_font.hashCode() < o.m_font.hashCode() ? -1 : 1;
		if (d == 0)
			d = m_nFillPattern - o.m_nFillPattern;
		if (d == 0 && m_bUsePattern != o.m_bUsePattern)
			d = m_bUsePattern ? 1 : -1;
		if (d == 0 && !(m_nFGColor.Equal(o.m_nFGColor) && m_nBGColor.Equal(o.m_nBGColor)))
			d = m_nFGColor.getRGB() * 31 + m_nBGColor.getRGB() < o.m_nFGColor.getRGB() * 31 + o.m_nBGColor.getRGB() ? -1 : 1;
		// The result is reduced to -1, 0 or 1.
		return d < 0 ? -1 : d > 0 ? 1 : 0;
	}

	private int flags()
	{
		// Packs the five flags into bits; for example, word wrap and locked give 1 | 8 = 9.
		return (m_bWordWrap ? 1 : 0) | (m_bShrinkToFit ? 2 : 0) | (m_bMergeCells ? 4 : 0) | (m_bLocked ? 8 : 0) | (m_bHidden ? 16 : 0);
	}

	// ------------------------------------------------------------------------------------------
	// Index state in the book's list (IndexedElement)

	public void prepareForCopy(CopyableArray ownerTable, CopyContext context)
	{
		// Clears the indexes that an earlier renumbering or copy left behind.
		m_nNewIndex = -1;
		m_nCopyIndex = -1;
	}

	public boolean isUnusedIndexFlag()
	{
		// Any index of 0 or above marks the style as in use.
		return m_nNewIndex < 0;
	}

	public void setUnusedIndexFlag()
	{
		m_nNewIndex = -1;
	}

	public void setLegacyNewIndex(int index)
	{
		m_nNewIndex = index;
	}

	public int getLegacyNewIndex()
	{
		return m_nNewIndex;
	}

	public boolean isCopyIndex()
	{
		return m_nCopyIndex >= 0;
	}

	public int getCopyIndex()
	{
		return m_nCopyIndex;
	}

	public void setCopyIndex(int index, CopyContext context)
	{
		m_nCopyIndex = index;
	}

	/** source is the equal style already held at dstIndex in the destination list. */
	public void setCopyIndex(int dstIndex, CopySource source, CopyContext context)
	{
		m_nCopyIndex = dstIndex;
	}

	// ------------------------------------------------------------------------------------------
	// Alignment

	/** Sets the horizontal alignment code (0 general to 6 center across cells). */
	public void setHorizontalAlignment(short hAlign)
	{
		m_nHAlign = hAlign;
		// Codes 1 and 3 are the left and right alignments, the only ones that keep an indent.
		// Setting code 2, for example, clears an indent of 4 to 0.
		if (hAlign != 1 && hAlign != 3)
			m_nIndent = 0;
	}

	/**
	 * Takes the defined properties of align. Shrink to fit goes with word wrap (CellFormat keeps
	 * them under one key). An indent stays only with left or right alignment: a new indent turns
	 * other alignment to left, unless an alignment was given too, which then drops the indent.
	 */
	public void setAlignment(CellFormat align)
	{
		boolean hDefined = align.isDefineProp(CellStyle.eHorizontalAlignment);
		if (hDefined)
			m_nHAlign = align.getHorizontalAlignment().getValue();
		if (align.isDefineProp(CellStyle.eVerticalAlignment))
			m_nVAlign = align.getVerticalAlignment().getValue();
		if (align.isDefineProp(CellStyle.eWordWrap)) {
			m_bWordWrap = align.isWordWrap();
			m_bShrinkToFit = align.isShrinkToFit();
		}
		boolean indentDefined = align.isDefineProp(FormatHolder.eIndent);
		if (indentDefined)
			m_nIndent = align.getIndent();
		if (align.isDefineProp(FormatHolder.eMergeCells))
			m_bMergeCells = align.isMergeCells();
		// For example, an indent of 2 given alone while the alignment is center turns the
		// alignment to 1. An indent of 2 given together with alignment 2 is dropped to 0. So is a
		// stored indent when the new alignment is not left or right.
		if (m_nIndent != 0 && m_nHAlign != 1 && m_nHAlign != 3) {
			if (indentDefined && !hDefined)
				m_nHAlign = 1;
			else
				m_nIndent = 0;
		}
	}

	/** Fills align with this style's alignment; every property of it is defined afterwards. */
	public void getAlignment(CellFormat align) throws CellException
	{
		// init first, so nothing from align's earlier content is left behind.
		align.init();
		align.setHorizontalAlignment(m_nHAlign);
		align.setVerticalAlignment(m_nVAlign);
		align.setWordWrap(m_bWordWrap);
		align.setShrinkToFit(m_bShrinkToFit);
		align.setIndent(m_nIndent);
		align.setMergeCells(m_bMergeCells);
	}

	// ------------------------------------------------------------------------------------------
	// Borders

	/**
	 * Takes the defined sides of borders for a cell of a range that borders were set on. The
	 * flags tell where the cell lies: a side on the edge of the range takes the outline side
	 * (top, bottom, left, right), a side inside it the inside border (horizontal, vertical). The
	 * diagonals, when one is defined, take the diagonal style, drawn in the defined directions.
	 */
	public void setBorders(CellBorders borders, boolean firstRow, boolean lastRow, boolean firstCol, boolean lastCol)
	{
		// Works on a new Border and puts it in place at the end.
		Border b = new Border(m_border);
		// In a 3x3 range, the middle cell takes the inside horizontal border for both its top and
		// its bottom. A one-row range takes its top and its bottom from the outline.
		BorderSet.EProperty side = firstRow ? BorderSet.eBorderTop : BorderSet.eBorderInsideHoriz;
		if (borders.isDefineProp(side)) {
			b.m_nTopStyle = borders.getStyle(side).getValue();
			b.m_nTopColor = toFill(borders, side);
		}
		side = lastRow ? BorderSet.eBorderBottom : BorderSet.eBorderInsideHoriz;
		if (borders.isDefineProp(side)) {
			b.m_nBottomStyle = borders.getStyle(side).getValue();
			b.m_nBottomColor = toFill(borders, side);
		}
		side = firstCol ? BorderSet.eBorderLeft : BorderSet.eBorderInsideVert;
		if (borders.isDefineProp(side)) {
			b.m_nLeftStyle = borders.getStyle(side).getValue();
			b.m_nLeftColor = toFill(borders, side);
		}
		side = lastCol ? BorderSet.eBorderRight : BorderSet.eBorderInsideVert;
		if (borders.isDefineProp(side)) {
			b.m_nRightStyle = borders.getStyle(side).getValue();
			b.m_nRightColor = toFill(borders, side);
		}
		boolean up = borders.isDefineProp(BorderSet.eBorderDiagUp);
		boolean down = borders.isDefineProp(BorderSet.eBorderDiagDown);
		if (up || down) {
			// Both diagonals read slot 6, so either one gives the shared style.
			side = up ? BorderSet.eBorderDiagUp : BorderSet.eBorderDiagDown;
			b.m_nDiagStyle = borders.getStyle(side).getValue();
			b.m_nDiagColor = toFill(borders, side);
			// A diagonal with style 0 is not drawn, so its direction flag is cleared.
			b.m_bDiagUp = up && b.m_nDiagStyle != 0;
			b.m_bDiagDown = down && b.m_nDiagStyle != 0;
		}
		m_border = b;
		// Colour index 0 counts as no colour. The inside borders have no place in Border, so they
		// play no part here.
		m_bUseBorder = (b.m_nTopStyle | b.m_nTopColor.getIndex() | b.m_nLeftStyle | b.m_nLeftColor.getIndex()
			| b.m_nBottomStyle | b.m_nBottomColor.getIndex() | b.m_nRightStyle | b.m_nRightColor.getIndex()) != 0
			|| b.m_bDiagUp || b.m_bDiagDown;
	}

	/**
	 * Fills borders with this style's four sides and its diagonals (those drawn); the inside
	 * borders stay undefined.
	 */
	public void getBorders(CellBorders borders) throws CellStringException
	{
		borders.init();
		Border b = m_border;
		setSide(borders, BorderSet.eBorderTop, b.m_nTopStyle, b.m_nTopColor);
		setSide(borders, BorderSet.eBorderBottom, b.m_nBottomStyle, b.m_nBottomColor);
		setSide(borders, BorderSet.eBorderLeft, b.m_nLeftStyle, b.m_nLeftColor);
		setSide(borders, BorderSet.eBorderRight, b.m_nRightStyle, b.m_nRightColor);
		// A diagonal style that is not drawn is left out of borders.
		if (b.m_bDiagUp)
			setSide(borders, BorderSet.eBorderDiagUp, b.m_nDiagStyle, b.m_nDiagColor);
		if (b.m_bDiagDown)
			setSide(borders, BorderSet.eBorderDiagDown, b.m_nDiagStyle, b.m_nDiagColor);
	}

	/** A palette colour keeps its index; a direct colour keeps its RGB and the nearest index. */
	private static Fill toFill(CellBorders borders, BorderSet.EProperty side)
	{
		int index = borders.getColorIndex(side);
		// The index from borders is kept alongside a direct RGB colour.
		return borders.isColorIndex(side) ? new Fill(index) : new Fill(borders.getColor(side), index);
	}

	static void setSide(CellBorders borders, BorderSet.EProperty side, int style, Fill color) throws CellStringException
	{
		borders.setStyle(side, (short)style);
		// The mask keeps the index in the range 0..255.
		if (color.isIndexOnly())
			borders.setColorIndex(side, color.getIndex() & 0xFF);
		else
			borders.setColor(side, color.getRGB());
	}

	// ------------------------------------------------------------------------------------------
	// Protection

	/** Takes the defined locked and hidden flags of protection. */
	public void setProtection(CellProtection protection)
	{
		// A property that is not defined leaves the style's flag as it was.
		if (protection.isDefineProp(CellProtection.eLocked))
			m_bLocked = protection.isLocked();
		if (protection.isDefineProp(CellProtection.eHidden))
			m_bHidden = protection.isHidden();
	}

	/** Sets the locked and hidden flags of protection from this style. */
	public void getProtection(CellProtection protection) throws CellException
	{
		protection.setLocked(m_bLocked);
		protection.setHidden(m_bHidden);
	}
}
