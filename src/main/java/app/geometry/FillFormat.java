package app.geometry;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.FormatBase;
import app.codec.PropertyOwner;
import app.codec.SheetSource;

/**
 * The fill part of a cell format: whether the cell is filled, solid or with a pattern, and the
 * foreground (pattern) and background colours. The pattern codes are those of the file: 0 no
 * fill, 1 solid, 2 to 18 the patterns. Colours are kept as format objects keep colours (see
 * {@link Color}).
 */
public class FillFormat extends FormatBase implements FillProperties
{
	/** The patterns in the order of their pictures, codes 2 to 0x31: slot i holds code i + 2. */
	protected static final FillProperties.EPattern[] m_patterns = new FillProperties.EPattern[0x30];

	static
	{
		// 0x30 slots hold codes 2 to 0x31, one shared instance per code, so equal codes give the
		// same object.
		for (int i = 0; i < m_patterns.length; i++)
		{
			m_patterns[i] = new FillProperties.EPattern((short)(i + 2));
		}
	}

	/** The pattern of a code 2 to 0x31. */
	public static FillProperties.EPattern patternOf(int code)
	{
		// Codes outside 2 to 0x31 fall outside the array and throw ArrayIndexOutOfBoundsException.
		// getEPattern accepts 2 to 18 only.
		return m_patterns[code - 2];
	}

	/** The code of a solid fill, as getPattern reports it. */
	private static final FillProperties.EPattern s_solid = new FillProperties.EPattern((short)1);

	protected boolean fillVisible;
	protected FillProperties.EFillType fillType;
	protected FillProperties.EPattern fillPattern;
	private int foreColor;
	private int backColor;

	public FillFormat(SheetSource source)
	{
		super(source);
		init();
	}

	protected FillFormat(FillFormat that, CopyContext copyContext)
	{
		super(that, copyContext);
	}

	public Copyable newInstance(CopyContext copyContext)
	{
		return new FillFormat(this, copyContext);
	}

	/** No fill, black on white; no property defined. */
	public void init()
	{
		super.init();
		fillVisible = false;
		fillType = eFillSolid;
		fillPattern = null;
		// Both are palette indexes, since their top byte is clear. values2Indexes passes the same
		// 8 and 9.
		foreColor = 8;
		backColor = 9;
	}

	// ------------------------------------------------------------------------------------------
	// Pattern

	/** False when the cell has no fill. */
	public boolean isVisible()
	{
		return fillVisible;
	}

	public FillProperties.EFillType getType()
	{
		return fillType;
	}

	/** The pattern of the fill: null for no fill, code 1 for a solid fill. */
	public FillProperties.EPattern getPattern()
	{
		if (!fillVisible)
			return null;
		// A patterned fill must have fillPattern set; getPatternCode reads its value.
		return fillType == eFillSolid ? s_solid : fillPattern;
	}

	/** The pattern code: 0 no fill, 1 solid, 2 to 18 the patterns. */
	private short getPatternCode()
	{
		if (!fillVisible)
			return 0;
		return fillType == eFillSolid ? 1 : fillPattern.getValue();
	}

	/** The pattern of a code 2 to 18; other codes throw. */
	public FillProperties.EPattern getEPattern(short code) throws CellStringException
	{
		if (code < 2 || code > 18)
		{
			throw new CellStringException();
		}
		return m_patterns[code - 2];
	}

	/** Code 0 removes the fill, 1 fills solid, the others fill with the pattern getEPattern gives. */
	public void setPattern(short code) throws CellStringException
	{
		if (code == 0)
		{
			fillVisible = false;
			fillType = eFillSolid;
			fillPattern = null;
			// Removing the fill still defines the type, so compare counts no fill as code 0.
			setDefineProp(eFillType, true);
		}
		else if (code == 1)
		{
			setSolid();
		}
		else
		{
			setPattern(getEPattern(code));
		}
	}

	/** Fills solid in the foreground colour. */
	public void setSolid()
	{
		fillVisible = true;
		fillType = eFillSolid;
		fillPattern = null;
		setDefineProp(eFillType, true);
	}

	/** Fills with the pattern in both colours. */
	public void setPattern(FillProperties.EPattern pattern)
	{
		fillVisible = true;
		fillType = eFillPatterned;
		fillPattern = pattern;
		setDefineProp(eFillType, true);
	}

	/** Sets the pattern code and both colours, 0xRRGGBB. */
	public void setPattern(short code, int foreColor, int backColor) throws CellStringException
	{
		// The code is set first, so an invalid code throws before either colour changes.
		setPattern(code);
		setForeColorNoSetVisible(foreColor);
		setBackColorNoSetVisible(backColor);
	}

	/**
	 * Gathers one more cell's fill into a format that stands for several cells. A property that is
	 * in use stays defined only if it was defined with the same value (colours compared as RGB); a
	 * property not in use takes the value.
	 */
	public void addPattern(short code, int foreColor, int backColor) throws CellStringException
	{
		// Colours are masked to 24 bits because the getters return RGB, so 0x12FF0000 matches a
		// stored 0xFF0000. An invalid code throws before the colours are gathered.
		if (isUseProp(eFillType))
			setDefineProp(eFillType, isDefineProp(eFillType) && getPatternCode() == code);
		else
			setPattern(code);
		if (isUseProp(eForeColor))
			setDefineProp(eForeColor, isDefineProp(eForeColor) && getForeColor() == (foreColor & 0xFFFFFF));
		else
			setForeColorNoSetVisible(foreColor);
		if (isUseProp(eBackColor))
			setDefineProp(eBackColor, isDefineProp(eBackColor) && getBackColor() == (backColor & 0xFFFFFF));
		else
			setBackColorNoSetVisible(backColor);
	}

	// ------------------------------------------------------------------------------------------
	// Colours. The setters change the colour only; whether the cell is filled stays as it is.

	/** The foreground (pattern) colour as 0xRRGGBB. */
	public int getForeColor()
	{
		return getRGB(foreColor);
	}

	public int getForeColorIndex()
	{
		return getPalette().asPaletteIndex(foreColor);
	}

	public void setForeColorNoSetVisible(int rgb)
	{
		// The top byte of rgb is replaced by the direct-colour tag: 0x00FF00 becomes 0xFF00FF00.
		foreColor = rgb | 0xFF000000;
		setDefineProp(eForeColor, true);
	}

	public void setForeColorIndexNoSetVisible(int index)
	{
		// Stored as given. It is read as a palette index only while its top byte is clear.
		foreColor = index;
		setDefineProp(eForeColor, true);
	}

	/** The background colour as 0xRRGGBB. */
	public int getBackColor()
	{
		return getRGB(backColor);
	}

	public int getBackColorIndex()
	{
		return getPalette().asPaletteIndex(backColor);
	}

	public void setBackColorNoSetVisible(int rgb)
	{
		backColor = rgb | 0xFF000000;
		setDefineProp(eBackColor, true);
	}

	public void setBackColorIndexNoSetVisible(int index)
	{
		backColor = index;
		setDefineProp(eBackColor, true);
	}

	/** Whether the foreground colour is a palette index rather than a direct colour. */
	public boolean isForeColorIndex()
	{
		return Color.isPaletteColor(foreColor);
	}

	/** Whether the background colour is a palette index rather than a direct colour. */
	public boolean isBackColorIndex()
	{
		return Color.isPaletteColor(backColor);
	}

	/** Turns direct colours into the nearest palette indexes. */
	public void values2Indexes()
	{
		foreColor = getPalette().asPaletteIndex(foreColor, 8);
		backColor = getPalette().asPaletteIndex(backColor, 9);
	}

	// ------------------------------------------------------------------------------------------
	// Format base

	/** Accepts the fill keys only. */
	public void validateProperty(PropertyOwner.EProperty property) throws CellStringException
	{
		if (!(property instanceof FillProperties.EProperty))
		{
			throw new CellStringException();
		}
	}

	public void copy(CopySource source, CopyContext copyContext)
	{
		FillFormat that = (FillFormat)source;
		// fillPattern is shared, not duplicated; patterns come from the shared table.
		fillVisible = that.fillVisible;
		fillType = that.fillType;
		fillPattern = that.fillPattern;
		foreColor = that.foreColor;
		backColor = that.backColor;
		super.copy(source, copyContext);
	}

	/** 0 when the same properties are defined with the same values (colours as RGB), else 1. */
	public int compare(CopySource source, CopyContext copyContext)
	{
		// The base comparison runs first. Only properties this side defines are then compared, and
		// colours as RGB.
		int result = super.compare(source, copyContext);
		if (result != 0)
		{
			return result;
		}
		FillFormat that = (FillFormat)source;
		// && binds tighter than ||, so each colour test applies only when that property is
		// defined.
		if (isDefineProp(eFillType) && getPatternCode() != that.getPatternCode()
			|| isDefineProp(eForeColor) && getForeColor() != that.getForeColor()
			|| isDefineProp(eBackColor) && getBackColor() != that.getBackColor())
		{
			return 1;
		}
		return 0;
	}

	public String toString()
	{
		return super.toString();
	}
}
