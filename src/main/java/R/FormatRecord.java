package R;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.ModelBase;
import app.geometry.Border;
import app.geometry.Fill;

/**
 * A format that a sheet keeps beside its cells (the base of {@link ConditionalFormat}): font
 * style, strikeout, underline and colour, the four borders and the diagonal, and the fill pattern
 * with its colours, each group and each property with a flag telling whether it is defined. Only
 * the defined properties take part: getCellFormat hands them out as a {@link CellFormat3}, and a
 * subclass lays them over a cell's style.
 */
public abstract class FormatRecord extends ModelBase
{
	/**
	 * Group flags (kFont, kBorder, kPattern) sit beside the flags of their members. The setters
	 * never keep the two in step, so a caller that defines a member sets its group as well.
	 */
	private static final int kFont = 0x1;
	private static final int kFontStyle = 0x2;
	private static final int kFontStrikeout = 0x4;
	private static final int kFontUnderline = 0x8;
	private static final int kFontColor = 0x10;
	private static final int kBorder = 0x20;
	private static final int kTopBorder = 0x40;
	private static final int kLeftBorder = 0x80;
	private static final int kBottomBorder = 0x100;
	private static final int kRightBorder = 0x200;
	private static final int kPattern = 0x400;
	private static final int kFillPattern = 0x800;
	private static final int kPatternFG = 0x1000;
	private static final int kPatternBG = 0x2000;

	private final Sheet m_sheet;

	/** The defined flags, the k* bits. */
	private int m_nDefined;

	private boolean m_bFontBold;
	private boolean m_bFontItalic;
	private boolean m_bFontStrikeout;
	/** 0 no underline, 1 single. */
	private short m_nFontUnderline;
	/** The font colour, a palette index. */
	private int m_nFontColor;
	/** Styles and colours of the sides and of the diagonal, which is drawn up, down or both. */
	private final Border m_border = new Border();
	/** The fill pattern code: 0 none, 1 solid, 2 to 18 the patterns. */
	private byte m_nFillPattern;
	/**
	 * The two fill colours start as Fill(8) and Fill(9) until a copy or setter replaces them.
	 */
	private Fill m_fgColor = new Fill(8);
	private Fill m_bgColor = new Fill(9);

	protected FormatRecord(Sheet sheet)
	{
		m_sheet = sheet;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	public DataPointInfo getBook()
	{
		return m_sheet.m_book;
	}

	// ------------------------------------------------------------------------------------------
	// Copying and comparing

	/** Takes the defined flags and every value of source. */
	public void copy(CopySource source, CopyContext copyContext)
	{
		super.copy(source, copyContext);
		FormatRecord that = (FormatRecord)source;
		m_nDefined = that.m_nDefined;
		m_bFontBold = that.m_bFontBold;
		m_bFontItalic = that.m_bFontItalic;
		m_bFontStrikeout = that.m_bFontStrikeout;
		m_nFontUnderline = that.m_nFontUnderline;
		m_nFontColor = that.m_nFontColor;
		// m_border is final, so the source's values are copied into this format's own Border.
		m_border.copy(that.m_border);
		m_nFillPattern = that.m_nFillPattern;
		// The Fill objects are assigned, not copied: after copy this format and source hold the
		// same two Fill instances.
		m_fgColor = that.m_fgColor;
		m_bgColor = that.m_bgColor;
	}

	/**
	 * True when source is a format with the same defined flags and the same values in the
	 * defined properties.
	 */
	public boolean equals(CopySource source)
	{
		if (!(source instanceof FormatRecord))
			return false;
		FormatRecord that = (FormatRecord)source;
		// Comparing the flags first means that only the values of defined properties are compared
		// below. Two formats that differ only in an undefined value count as equal.
		if (m_nDefined != that.m_nDefined)
			return false;
		if (is(kFontStyle) && (m_bFontBold != that.m_bFontBold || m_bFontItalic != that.m_bFontItalic))
			return false;
		if (is(kFontStrikeout) && m_bFontStrikeout != that.m_bFontStrikeout)
			return false;
		if (is(kFontUnderline) && m_nFontUnderline != that.m_nFontUnderline)
			return false;
		if (is(kFontColor) && m_nFontColor != that.m_nFontColor)
			return false;
		Border b = that.m_border;
		if (is(kTopBorder) && (m_border.m_nTopStyle != b.m_nTopStyle || !m_border.m_nTopColor.Equal(b.m_nTopColor)))
			return false;
		if (is(kLeftBorder) && (m_border.m_nLeftStyle != b.m_nLeftStyle || !m_border.m_nLeftColor.Equal(b.m_nLeftColor)))
			return false;
		if (is(kBottomBorder)
			&& (m_border.m_nBottomStyle != b.m_nBottomStyle || !m_border.m_nBottomColor.Equal(b.m_nBottomColor)))
			return false;
		if (is(kRightBorder)
			&& (m_border.m_nRightStyle != b.m_nRightStyle || !m_border.m_nRightColor.Equal(b.m_nRightColor)))
			return false;
		if (is(kFillPattern) && m_nFillPattern != that.m_nFillPattern)
			return false;
		if (is(kPatternFG) && !m_fgColor.Equal(that.m_fgColor))
			return false;
		if (is(kPatternBG) && !m_bgColor.Equal(that.m_bgColor))
			return false;
		return true;
	}

	public String toString()
	{
		return super.toString();
	}

	// ------------------------------------------------------------------------------------------
	// As a cell format

	/**
	 * A cell format of the book holding the defined properties of this format, defined; the others
	 * stay undefined. Colours are palette indexes, or direct colours where this format has them.
	 */
	public CellFormat3 getCellFormat()
	{
		CellFormat3 f = new CellFormat3(getBook());
		if (isFontStyleDefined())
		{
			f.setFontBold(m_bFontBold);
			f.setFontItalic(m_bFontItalic);
		}
		if (isFontStrikeoutDefined())
			f.setFontStrikeout(m_bFontStrikeout);
		// Any nonzero underline code counts as underlined.
		if (isFontUnderlineDefined())
			f.setFontUnderline(m_nFontUnderline != 0);
		if (isFontColorDefined())
			f.setFontColorIndex(m_nFontColor);
		try
		{
			CellBorders borders = f.getBorderFormat();
			if (isTopBorderDefined())
				CellFormat2.setSide(borders, BorderSet.eBorderTop, m_border.m_nTopStyle, m_border.m_nTopColor);
			if (isLeftBorderDefined())
				CellFormat2.setSide(borders, BorderSet.eBorderLeft, m_border.m_nLeftStyle, m_border.m_nLeftColor);
			if (isBottomBorderDefined())
				CellFormat2.setSide(borders, BorderSet.eBorderBottom, m_border.m_nBottomStyle, m_border.m_nBottomColor);
			if (isRightBorderDefined())
				CellFormat2.setSide(borders, BorderSet.eBorderRight, m_border.m_nRightStyle, m_border.m_nRightColor);
			// The diagonals are set whenever m_bDiagUp or m_bDiagDown is true; no defined flag is
			// checked for them.
			if (m_border.m_bDiagUp)
				CellFormat2.setSide(borders, BorderSet.eBorderDiagUp, m_border.m_nDiagStyle, m_border.m_nDiagColor);
			if (m_border.m_bDiagDown)
				CellFormat2.setSide(borders, BorderSet.eBorderDiagDown, m_border.m_nDiagStyle, m_border.m_nDiagColor);
			if (isFillPatternDefined())
				f.setPattern((short)m_nFillPattern);
		}
		catch (CellStringException e)
		{
			// the stored style and pattern codes are ones the setters accept
		}
		if (isPatternFGDefined())
		{
			if (m_fgColor.isIndexOnly())
				f.setPatternFGIndex(m_fgColor.getIndex() & 0xFF);
			else
				f.setPatternFG(m_fgColor.getRGB());
		}
		if (isPatternBGDefined())
		{
			if (m_bgColor.isIndexOnly())
				f.setPatternBGIndex(m_bgColor.getIndex() & 0xFF);
			else
				f.setPatternBG(m_bgColor.getRGB());
		}
		return f;
	}

	// ------------------------------------------------------------------------------------------
	// Defined flags

	private boolean is(int flag)
	{
		return (m_nDefined & flag) != 0;
	}

	private void set(int flag, boolean defined)
	{
		// Sets or clears just the one bit. For example, 0x12 with kFontStyle cleared becomes 0x10.
		m_nDefined = defined ? m_nDefined | flag : m_nDefined & ~flag;
	}

	/** Whether the format has a font group: any of style, strikeout, underline and colour. */
	public boolean isFontDefined() { return is(kFont); }
	public void setIsFontDefined(boolean defined) { set(kFont, defined); }

	/** Bold and italic are defined together. */
	public boolean isFontStyleDefined() { return is(kFontStyle); }
	public void setIsFontStyleDefined(boolean defined) { set(kFontStyle, defined); }

	public boolean isFontStrikeoutDefined() { return is(kFontStrikeout); }
	public void setIsFontStrikeoutDefined(boolean defined) { set(kFontStrikeout, defined); }

	public boolean isFontUnderlineDefined() { return is(kFontUnderline); }
	public void setIsFontUnderlineDefined(boolean defined) { set(kFontUnderline, defined); }

	public boolean isFontColorDefined() { return is(kFontColor); }
	public void setIsFontColorDefined(boolean defined) { set(kFontColor, defined); }

	/** Whether the format has a border group: any of the four sides. */
	public boolean isBorderDefined() { return is(kBorder); }
	public void setIsBorderDefined(boolean defined) { set(kBorder, defined); }

	public boolean isTopBorderDefined() { return is(kTopBorder); }
	public void setIsTopBorderDefined(boolean defined) { set(kTopBorder, defined); }

	public boolean isLeftBorderDefined() { return is(kLeftBorder); }
	public void setIsLeftBorderDefined(boolean defined) { set(kLeftBorder, defined); }

	public boolean isBottomBorderDefined() { return is(kBottomBorder); }
	public void setIsBottomBorderDefined(boolean defined) { set(kBottomBorder, defined); }

	public boolean isRightBorderDefined() { return is(kRightBorder); }
	public void setIsRightBorderDefined(boolean defined) { set(kRightBorder, defined); }

	/** Whether the format has a fill group: any of pattern, foreground and background. */
	public boolean isPatternDefined() { return is(kPattern); }
	public void setIsPatternDefined(boolean defined) { set(kPattern, defined); }

	public boolean isFillPatternDefined() { return is(kFillPattern); }
	public void setIsFillPatternDefined(boolean defined) { set(kFillPattern, defined); }

	public boolean isPatternFGDefined() { return is(kPatternFG); }
	public void setIsPatternFGDefined(boolean defined) { set(kPatternFG, defined); }

	public boolean isPatternBGDefined() { return is(kPatternBG); }
	public void setIsPatternBGDefined(boolean defined) { set(kPatternBG, defined); }

	// ------------------------------------------------------------------------------------------
	// Values

	public boolean isFontBold() { return m_bFontBold; }
	public void setIsFontBold(boolean bold) { m_bFontBold = bold; }

	public boolean isFontItalic() { return m_bFontItalic; }
	public void setIsFontItalic(boolean italic) { m_bFontItalic = italic; }

	public boolean isFontStrikeout() { return m_bFontStrikeout; }
	public void setIsFontStrikeout(boolean strikeout) { m_bFontStrikeout = strikeout; }

	/** 0 no underline, 1 single. */
	public short getFontUnderline() { return m_nFontUnderline; }
	public void setFontUnderline(short underline) { m_nFontUnderline = underline; }

	/** The font colour as a palette index. */
	public int getFontColor() { return m_nFontColor; }
	public void setFontColor(int index) { m_nFontColor = index; }

	/** The border styles and colours; changed in place (set), read by the subclass. */
	public Border getBorder() { return m_border; }

	/** The fill pattern code: 0 none, 1 solid, 2 to 18 the patterns. */
	public byte getFillPattern() { return m_nFillPattern; }
	public void setFillPattern(byte pattern) { m_nFillPattern = pattern; }

	public Fill getFGColor() { return m_fgColor; }
	public void setFGColor(Fill color) { m_fgColor = color; }

	public Fill getBGColor() { return m_bgColor; }
	public void setBGColor(Fill color) { m_bgColor = color; }
}
