package app.codec;

import app.geometry.Color;
import app.geometry.Palette;

/**
 * Base of the format objects (alignment, borders, number format, validation, chart and shape
 * formats). Each property key owns one bit, at its position, in three masks: defined, used and
 * changed. Subclasses keep the values and set the defined bit in their setters; validateProperty
 * names the keys a subclass accepts.
 */
public abstract class FormatBase extends ModelBase implements PropertyOwner
{
	private SheetSource m_source;
	private long m_nDefined;
	private long m_nUsed;
	private long m_nChanged;

	protected FormatBase(SheetSource source)
	{
		m_source = source;
	}

	/**
	 * For a format that is itself the source of its parts (a chart series format, which gives its
	 * parts the chart's palette and group).
	 */
	protected FormatBase()
	{
		// The subclass must itself implement SheetSource, or this cast throws while it is being
		// constructed.
		m_source = (SheetSource)this;
	}

	/** Starts a copy of that owned by the same source; copy() fills in the flags. */
	protected FormatBase(FormatBase that, CopyContext copyContext)
	{
		super(that, copyContext);
		// The copy shares the source; it is not copied.
		m_source = that.m_source;
	}

	public SheetSource getSource()
	{
		return m_source;
	}

	public Palette getPalette()
	{
		return m_source.getPalette();
	}

	/** Returns the 0xRRGGBB value of a stored colour (a palette index or a tagged RGB value). */
	public int getRGB(int color)
	{
		return Color.getRGB(getPalette(), color);
	}

	/** Clears the defined, used and changed flags of every property. */
	public void init()
	{
		m_nDefined = 0;
		m_nUsed = 0;
		m_nChanged = 0;
	}

	public abstract void validateProperty(PropertyOwner.EProperty property) throws CellStringException;

	private static long bit(PropertyOwner.EProperty property)
	{
		// Positions must lie in 0..63: Java takes a long shift modulo 64, so position 64 would
		// alias bit 0.
		return 1L << property.getPosition();
	}

	public boolean isDefineProp(PropertyOwner.EProperty property)
	{
		return (m_nDefined & bit(property)) != 0;
	}

	public void setDefineProp(PropertyOwner.EProperty property, boolean value)
	{
		m_nDefined = value ? m_nDefined | bit(property) : m_nDefined & ~bit(property);
	}

	public boolean isUseProp(PropertyOwner.EProperty property)
	{
		return (m_nUsed & bit(property)) != 0;
	}

	public void setUseProp(PropertyOwner.EProperty property, boolean value)
	{
		m_nUsed = value ? m_nUsed | bit(property) : m_nUsed & ~bit(property);
	}

	public void setChangeProp(PropertyOwner.EProperty property, boolean value)
	{
		m_nChanged = value ? m_nChanged | bit(property) : m_nChanged & ~bit(property);
	}

	public boolean isDefined(PropertyOwner.EProperty property) throws CellStringException
	{
		// The checked forms validate first and throw before any flag is read or changed; the
		// ...Prop forms skip the check.
		validateProperty(property);
		return isDefineProp(property);
	}

	public void setDefined(PropertyOwner.EProperty property, boolean value) throws CellStringException
	{
		validateProperty(property);
		setDefineProp(property, value);
	}

	public boolean isUsed(PropertyOwner.EProperty property) throws CellStringException
	{
		validateProperty(property);
		return isUseProp(property);
	}

	public void setUsed(PropertyOwner.EProperty property, boolean value) throws CellStringException
	{
		validateProperty(property);
		setUseProp(property, value);
	}

	public boolean isDefined()
	{
		return m_nDefined != 0;
	}

	public boolean isUsed()
	{
		return m_nUsed != 0;
	}

	public void setAllDefined(boolean value)
	{
		// -1L sets all 64 bits, including keys the subclass does not accept, so isDefined()
		// becomes true.
		m_nDefined = value ? -1L : 0;
	}

	public void setAllUsed(boolean value)
	{
		m_nUsed = value ? -1L : 0;
	}

	/** Copies the flags; the values are copied by the subclasses. */
	public void copy(CopySource source, CopyContext copyContext)
	{
		FormatBase that = (FormatBase)source;
		m_nDefined = that.m_nDefined;
		m_nUsed = that.m_nUsed;
		// The changed flags are copied along with the defined and used flags.
		m_nChanged = that.m_nChanged;
	}

	/** 0 when source is a format of the same class with the same defined flags, else 1. */
	public int compare(CopySource source, CopyContext copyContext)
	{
		// Null or a different class always counts as different.
		if (source == null || source.getClass() != getClass())
		{
			return 1;
		}
		// Only the defined masks are compared; values and the used and changed flags are ignored.
		// The result is 0 or 1 and is not an ordering.
		return ((FormatBase)source).m_nDefined == m_nDefined ? 0 : 1;
	}

	public String toString()
	{
		return super.toString();
	}
}
