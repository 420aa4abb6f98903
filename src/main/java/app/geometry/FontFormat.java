package app.geometry;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.FormatBase;
import app.codec.PropertyOwner;
import app.codec.SheetSource;

/**
 * The font part of a format: face name, size in twips, bold, italic, underline, strikethrough,
 * outline, shadow, colour and character set. The colour is kept as format objects keep colours
 * (see {@link Color}): a palette index, or a direct RGB colour tagged in the top byte.
 */
public class FontFormat extends FormatBase implements FontProperties
{
	/** The smallest and largest font sizes, in twips (1 to 409 points). */
	public static final int kMinSizeTwips = 20;
	/**
	 * 409 * 20 = 8180 twips.
	 */
	public static final int kMaxSizeTwips = 409 * 20;

	private String name;
	private int sizeTwips;
	private boolean bold;
	private boolean italic;
	private FontProperties.EUnderline underline;
	private boolean strikethrough;
	private boolean outline;
	private boolean shadow;
	private int color;
	private int charSet;

	public FontFormat(SheetSource source)
	{
		super(source);
		init();
	}

	protected FontFormat(FontFormat that, CopyContext copyContext)
	{
		super(that, copyContext);
	}

	public Copyable newInstance(CopyContext copyContext)
	{
		return new FontFormat(this, copyContext);
	}

	/** The default face at 10 points, plain, in the window text colour; no property defined. */
	public void init()
	{
		// The fields are assigned directly rather than through the setters, so no property becomes
		// defined. Colour 0 is palette index 0, since it has no direct-colour tag.
		super.init();
		name = Font2.DEFAULT_NAME;
		sizeTwips = 200;
		bold = false;
		italic = false;
		underline = eUnderlineNone;
		strikethrough = false;
		outline = false;
		shadow = false;
		color = 0;
		charSet = 0;
	}

	// ------------------------------------------------------------------------------------------
	// Properties

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
		setDefineProp(eName, true);
	}

	public int getSizeTwips()
	{
		return sizeTwips;
	}

	public double getSizePoints()
	{
		// For example, 240 twips gives 12.0 points.
		return sizeTwips / 20.0;
	}

	/** Sizes outside 1 to 409 points throw. */
	public void setSizeTwips(int sizeTwips) throws CellStringException
	{
		// Both limits are allowed: 20 and 8180 pass, while 19 or 8181 throw and leave both the
		// size and its defined flag as they were.
		if (sizeTwips < kMinSizeTwips || sizeTwips > kMaxSizeTwips)
		{
			throw new CellStringException();
		}
		this.sizeTwips = sizeTwips;
		setDefineProp(eSize, true);
	}

	/** The size is rounded to the nearest twip. */
	public void setSizePoints(double sizePoints) throws CellStringException
	{
		// For example, 10.26 points gives 205.2, which rounds to 205 twips. 0.5 points gives 10
		// twips and throws.
		setSizeTwips((int)Math.round(sizePoints * 20.0));
	}

	public boolean isBold()
	{
		return bold;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
		setDefineProp(eBold, true);
	}

	public boolean isItalic()
	{
		return italic;
	}

	public void setItalic(boolean italic)
	{
		this.italic = italic;
		setDefineProp(eItalic, true);
	}

	public FontProperties.EUnderline getUnderline()
	{
		return underline;
	}

	public void setUnderline(FontProperties.EUnderline underline)
	{
		this.underline = underline;
		setDefineProp(eUnderline, true);
	}

	public boolean isStrikethrough()
	{
		return strikethrough;
	}

	public void setStrikethrough(boolean strikethrough)
	{
		this.strikethrough = strikethrough;
		setDefineProp(eStrikethrough, true);
	}

	public boolean isOutline()
	{
		return outline;
	}

	public void setOutline(boolean outline)
	{
		this.outline = outline;
		setDefineProp(eOutline, true);
	}

	public boolean isShadow()
	{
		return shadow;
	}

	public void setShadow(boolean shadow)
	{
		this.shadow = shadow;
		setDefineProp(eShadow, true);
	}

	/** The colour as 0xRRGGBB. */
	public int getColor()
	{
		return getRGB(color);
	}

	/** The colour as a palette index; a direct colour gives the nearest document colour. */
	public int getColorIndex()
	{
		return getPalette().asPaletteIndex(color);
	}

	/** Sets a direct colour, 0xRRGGBB. */
	public void setColor(int rgb)
	{
		// The top byte 0xFF marks a direct colour, so 0x336699 is stored as 0xFF336699.
		color = rgb | 0xFF000000;
		setDefineProp(eColor, true);
	}

	public void setColorIndex(int index)
	{
		// Stored without the tag, so the value reads back as a palette index.
		color = index;
		setDefineProp(eColor, true);
	}

	public int getCharSet()
	{
		return charSet;
	}

	public void setCharSet(int charSet)
	{
		this.charSet = charSet;
		setDefineProp(eCharSet, true);
	}

	// ------------------------------------------------------------------------------------------
	// Fonts and text runs

	/** The stored colour of a font's colour: its index, or its RGB tagged as a direct colour. */
	private static int storedColor(Font2 font)
	{
		Fill c = font.getColor();
		// An index keeps only its low 8 bits, so 0x10A is stored as 0x0A. A direct colour gets the
		// 0xFF tag.
		return c.isIndexOnly() ? c.getIndex() & 0xFF : c.getRGB() | 0xFF000000;
	}

	/** Takes and defines the face, size, style, underline, strikethrough and colour of font. */
	public void set(Font2 font)
	{
		setName(font.getName());
		// Assigned without the 1 to 409 point check, so a font height outside that range is kept
		// and nothing throws.
		sizeTwips = font.m_nHeight;
		setDefineProp(eSize, true);
		setBold(font.m_bBold);
		setItalic(font.m_bItalic);
		// Font2 knows only on or off, so this maps to single or none.
		setUnderline(font.m_bUnderline ? eUnderlineSingle : eUnderlineNone);
		setStrikethrough(font.m_bStrikeout);
		// Set directly to keep index and direct colours apart, which setColor alone could not do.
		// Outline, shadow and charset are left untouched.
		color = storedColor(font);
		setDefineProp(eColor, true);
	}

	/**
	 * The font of a rich text: the properties its runs share are defined, the others not. Without
	 * runs the text has the one font.
	 */
	public void set(Font2 font, TextRuns runs)
	{
		if (runs == null || runs.getNumFonts() == 0)
		{
			set(font);
			return;
		}
		set(font, runs, 0, Integer.MAX_VALUE);
	}

	/**
	 * The font of the characters start to end - 1 of a rich text: the properties that the runs
	 * over those characters share are defined, the others not.
	 */
	public void set(Font2 font, TextRuns runs, int start, int end)
	{
		if (runs == null || runs.getNumFonts() == 0)
		{
			set(font);
			return;
		}
		// An empty range (end <= start) uses only the run at start.
		int first = runs.getRunAt(start);
		int last = end > start ? runs.getRunAt(end - 1) : first;
		set(runs.getFont(first));
		for (int i = first + 1; i <= last; i++)
		{
			narrow(runs.getFont(i));
		}
	}

	/** Leaves defined only the properties whose value equals that of font. */
	private void narrow(Font2 font)
	{
		// Flags only ever go off here. The face is compared with getName, so a null face matches
		// the default face.
		setDefineProp(eName, isDefineProp(eName) && java.util.Objects.equals(name, font.getName()));
		setDefineProp(eSize, isDefineProp(eSize) && sizeTwips == font.m_nHeight);
		setDefineProp(eBold, isDefineProp(eBold) && bold == font.m_bBold);
		setDefineProp(eItalic, isDefineProp(eItalic) && italic == font.m_bItalic);
		// Underline is compared only as on or off.
		setDefineProp(eUnderline, isDefineProp(eUnderline)
			&& (underline != eUnderlineNone) == font.m_bUnderline);
		setDefineProp(eStrikethrough, isDefineProp(eStrikethrough) && strikethrough == font.m_bStrikeout);
		// Colours are compared by RGB, so an index and a direct colour with the same RGB match.
		setDefineProp(eColor, isDefineProp(eColor) && getRGB(color) == getRGB(storedColor(font)));
	}

	/**
	 * Gathers one more cell's font into a format that stands for several cells: while the font
	 * properties are in use, a property stays defined only if it has the same value in font;
	 * otherwise the format takes the font.
	 */
	public void add(Font2 font)
	{
		// The first font gathered sets the format, and each later one narrows it.
		if (isUsed())
		{
			narrow(font);
		}
		else
		{
			set(font);
		}
	}

	/** As add(font), for a rich text: every run font of the text is gathered. */
	public void add(Font2 font, TextRuns runs)
	{
		if (runs == null || runs.getNumFonts() == 0)
		{
			add(font);
			return;
		}
		// Each run font is gathered in turn, and the font argument itself is not gathered.
		for (int i = 0; i < runs.getNumFonts(); i++)
		{
			add(runs.getFont(i));
		}
	}

	/** Writes the defined face, size, style, underline, strikethrough and colour into font. */
	public void get(Font2 font)
	{
		// Properties that are not defined leave the font's own values in place.
		if (isDefineProp(eName))
			font.m_name = name;
		if (isDefineProp(eSize))
			font.m_nHeight = sizeTwips;
		if (isDefineProp(eBold))
			font.m_bBold = bold;
		if (isDefineProp(eItalic))
			font.m_bItalic = italic;
		if (isDefineProp(eUnderline))
			font.m_bUnderline = underline != eUnderlineNone;
		if (isDefineProp(eStrikethrough))
			font.m_bStrikeout = strikethrough;
		// A palette colour becomes an index-only Fill. A direct colour keeps its low 24 bits as
		// RGB, together with the nearest palette index.
		if (isDefineProp(eColor))
			font.setColor(Color.isPaletteColor(color) ? new Fill(color)
				: new Fill(color & 0xFFFFFF, getPalette().asPaletteIndex(color)));
	}

	/** Turns a direct colour into the nearest palette index. */
	public void values2Indexes()
	{
		// Only the stored value changes; the defined flag stays as it was.
		color = getPalette().asPaletteIndex(color, 0);
	}

	// ------------------------------------------------------------------------------------------
	// Format base

	/** Accepts the font keys only. */
	public void validateProperty(PropertyOwner.EProperty property) throws CellStringException
	{
		if (!(property instanceof FontProperties.EProperty))
		{
			throw new CellStringException();
		}
	}

	public void copy(CopySource source, CopyContext copyContext)
	{
		FontFormat that = (FontFormat)source;
		name = that.name;
		sizeTwips = that.sizeTwips;
		bold = that.bold;
		italic = that.italic;
		underline = that.underline;
		strikethrough = that.strikethrough;
		outline = that.outline;
		shadow = that.shadow;
		color = that.color;
		charSet = that.charSet;
		super.copy(source, copyContext);
	}

	/** 0 when the same properties are defined with the same values (colours as RGB), else 1. */
	public int compare(CopySource source, CopyContext copyContext)
	{
		// The base comparison runs first. After that only the properties defined here are
		// compared, and the result is 0 or 1, never an order.
		int result = super.compare(source, copyContext);
		if (result != 0)
		{
			return result;
		}
		FontFormat that = (FontFormat)source;
		if (isDefineProp(eName) && !java.util.Objects.equals(name, that.name)
			|| isDefineProp(eSize) && sizeTwips != that.sizeTwips
			|| isDefineProp(eBold) && bold != that.bold
			|| isDefineProp(eItalic) && italic != that.italic
			|| isDefineProp(eUnderline) && underline != that.underline
			|| isDefineProp(eStrikethrough) && strikethrough != that.strikethrough
			|| isDefineProp(eOutline) && outline != that.outline
			|| isDefineProp(eShadow) && shadow != that.shadow
			|| isDefineProp(eColor) && getRGB(color) != that.getRGB(that.color)
			|| isDefineProp(eCharSet) && charSet != that.charSet)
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
