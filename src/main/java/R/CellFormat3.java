package R;

import app.codec.CellFormat4;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.SheetSource;
import app.geometry.AlignFormat;
import app.geometry.CellFormatBase;
import app.geometry.Fill;
import app.geometry.FillFormat;
import app.geometry.FontFormat;

/**
 * A cell format as a program sets it on a range: font, borders, fill, alignment and number
 * format, each property marked as defined or not. A {@link SheetEditListener} is shown it in
 * onFormat before the format goes onto the range's cells, and may refuse it. ConditionalFormat
 * reads and writes its font, border and fill properties.
 * <p>
 * The parts are a {@link FontFormat}, a {@link FillFormat}, the cell alignment
 * {@link CellFormat}, {@link CellBorders} and the number format {@link CellFormat4}, all owned by
 * the same source (the book), whose palette their colour indexes refer to.
 */
public class CellFormat3 extends CellFormatBase
{
	/**
	 * The owner of every part; their colour indexes refer to its palette.
	 */
	private final SheetSource m_source;
	private CellFormat m_align;
	private FontFormat m_font;
	private FillFormat m_fill;
	private CellBorders m_borders;
	private CellFormat4 m_number;

	/** An empty format of source: every part at its default, nothing defined or used. */
	public CellFormat3(SheetSource source)
	{
		m_source = source;
		m_align = new CellFormat(source);
		m_font = new FontFormat(source);
		m_fill = new FillFormat(source);
		m_borders = new CellBorders(source);
		m_number = new CellFormat4(source);
		// The parts must exist before init, because init resets each of them and then the base.
		init();
	}

	/**
	 * An empty format of the same source; copyShared then fills in the parts.
	 */
	protected Copyable newSharedInstance(CopyContext copyContext)
	{
		return new CellFormat3(m_source);
	}

	/** Copies every part of source. */
	protected void copyShared(CopySource source, CopyContext copyContext)
	{
		// The base copies first; then the parts held here take source's values.
		super.copyShared(source, copyContext);
		CellFormat3 that = (CellFormat3)source;
		m_align.copy(that.m_align, copyContext);
		m_font.copy(that.m_font, copyContext);
		m_fill.copy(that.m_fill, copyContext);
		// CellBorders keeps its values through its copy constructor, so the part is cloned.
		m_borders = (CellBorders)that.m_borders.clone(copyContext);
	}

	// ------------------------------------------------------------------------------------------
	// Parts

	protected AlignFormat getAlignFormat()
	{
		return m_align;
	}

	protected FillFormat getFillFormat()
	{
		return m_fill;
	}

	protected FontFormat getFontFormat()
	{
		return m_font;
	}

	protected CellFormat4 getNumberFormat()
	{
		return m_number;
	}

	/** The border part: a style and colour for each side, with their defined and used flags. */
	public CellBorders getBorderFormat()
	{
		return m_borders;
	}

	/**
	 * The pattern foreground colour when it is a direct colour (its RGB and the nearest palette
	 * index); null when it is a palette index, which getPatternFGIndex gives.
	 */
	public Fill getFG()
	{
		// A new Fill on every call; it is null when the colour is a palette index.
		return m_fill.isForeColorIndex() ? null : new Fill(m_fill.getForeColor(), m_fill.getForeColorIndex());
	}

	/** As getFG, for the pattern background colour. */
	public Fill getBG()
	{
		return m_fill.isBackColorIndex() ? null : new Fill(m_fill.getBackColor(), m_fill.getBackColorIndex());
	}

	// ------------------------------------------------------------------------------------------
	// The border part joins the four parts of the base

	/** Every part back to its default values; nothing defined or used. */
	public void init()
	{
		m_align.init();
		m_font.init();
		m_fill.init();
		m_borders.init();
		m_number.init();
		super.init();
	}

	public boolean isAnythingUsed()
	{
		// The base knows four parts; every override here adds the border part, or the borders
		// would be left out.
		return super.isAnythingUsed() || m_borders.isUsed();
	}

	public boolean isAnythingDefined()
	{
		return super.isAnythingDefined() || m_borders.isDefined();
	}

	public void setAllDefined(boolean defined)
	{
		super.setAllDefined(defined);
		m_borders.setAllDefined(defined);
	}

	public void setAllUsed(boolean used)
	{
		super.setAllUsed(used);
		m_borders.setAllUsed(used);
	}

	/** Turns the direct colours of the font, fill and borders into palette indexes. */
	public void values2Indexes()
	{
		super.values2Indexes();
		m_borders.values2Indexes();
	}

	/** 0 when every part, the borders included, is equal; else 1. */
	public int compare(CopySource source, CopyContext copyContext)
	{
		// The borders are compared only when all the base parts are equal.
		int result = super.compare(source, copyContext);
		if (result != 0)
		{
			return result;
		}
		// source must be a CellFormat3 here, or the cast fails.
		return m_borders.compare(((CellFormat3)source).m_borders, copyContext);
	}

	public String toString()
	{
		return super.toString();
	}
}
