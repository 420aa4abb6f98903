/*
 * Holds the style and color of each border slot of a cell format, in two parallel arrays indexed
 * by BorderSet.EProperty.getValue(). Every setter stores into the slot and then flags the property
 * as both defined and changed on the FormatBase state, so set calls are what mark a border as
 * explicit. A color is kept either as a palette index or as an RGB value with its top byte set,
 * and is resolved through the palette when it is read or compared. Numeric style codes are mapped
 * to EStyle by styleFromCode.
 */
package R;

import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.CellStringException;
import app.codec.PropertyOwner;
import app.codec.SheetSource;
import app.codec.CopyUtil;
import app.geometry.Color;
import app.codec.FormatBase;

import java.util.Arrays;

public class CellBorders extends FormatBase implements BorderSet
{
	/**
	 * One style per border slot, sized 7 and indexed by the property's getValue().
	 */
	private final EStyle[] styles;
	/**
	 * Color per slot: either a palette index, or an RGB value whose top byte setColor forces on.
	 */
	private final int[] asPaletteIndex;

	protected CellBorders(CellBorders that, CopyContext copyContext)
	{
		super(that, copyContext);
		// The style entries are shared enum constants, so a shallow clone gives the copy its own
		// array; the color array is cloned separately.
		this.styles = (BorderSet.EStyle[])CopyUtil.shallowClone(that.styles, copyContext);
		this.asPaletteIndex = CopyUtil.clone(that.asPaletteIndex);
	}

	public CellBorders(SheetSource StyleSource)
	{
		super(StyleSource);
		this.styles = new BorderSet.EStyle[7];
		this.asPaletteIndex = new int[7];
	}

	@Override
	public void init()
	{
		super.init();
		// Colors are not touched here and stay 0 from construction.
		Arrays.fill(this.styles, eBorderNone);
	}

	@Override
	public Copyable newInstance(CopyContext copyContext)
	{
		return new CellBorders(this, copyContext);
	}

	public void clearAll()
	{
		this.setStyleAndColorIndex(eBorderBottom, eBorderNone, 0);
		this.setStyleAndColorIndex(eBorderDiagDown, eBorderNone, 0);
		this.setStyleAndColorIndex(eBorderDiagUp, eBorderNone, 0);
		this.setStyleAndColorIndex(eBorderInsideHoriz, eBorderNone, 0);
		this.setStyleAndColorIndex(eBorderInsideVert, eBorderNone, 0);
		this.setStyleAndColorIndex(eBorderLeft, eBorderNone, 0);
		this.setStyleAndColorIndex(eBorderRight, eBorderNone, 0);
		this.setStyleAndColorIndex(eBorderTop, eBorderNone, 0);
	}

	public void clear(BorderSet.EProperty property)
	{
		this.setStyleAndColorIndex(property, eBorderNone, 0);
	}

	public int getColor(BorderSet.EProperty property)
	{
		// Resolves the stored slot, whether index or RGB, to an RGB value through getRGB.
		return this.getRGB(this.asPaletteIndex[property.getValue()]);
	}

	public int getColorIndex(BorderSet.EProperty property)
	{
		return this.getPalette().asPaletteIndex(this.asPaletteIndex[property.getValue()]);
	}

	public EStyle getStyle(BorderSet.EProperty property)
	{
		return this.styles[property.getValue()];
	}

	public boolean isColorIndex(BorderSet.EProperty property)
	{
		return Color.isPaletteColor(this.asPaletteIndex[property.getValue()]);
	}

	public void setStyleAndColor(BorderSet.EProperty property, EStyle style, int n)
	{
		this.setStyle(property, style);
		this.setColor(property, n);
	}

	public void setStyleAndColorIndex(BorderSet.EProperty property, EStyle style, int n)
	{
		this.setStyle(property, style);
		this.setColorIndex(property, n);
	}

	@Override
	public boolean isSameStyle(BorderSet.EProperty property, short s)
	{
		try
		{
			// An unknown code makes styleFromCode throw, which is reported as a mismatch rather
			// than an error.
			return this.getStyle(property) == styleFromCode(s);
		}
		catch (CellStringException cellStringException)
		{
			return false;
		}
	}

	public void setColor(BorderSet.EProperty property, int n)
	{
		// Example: 0x00336699 is stored as 0xFF336699, whereas setColorIndex stores its argument
		// unchanged.
		this.asPaletteIndex[property.getValue()] = n | 0xFF000000;
		this.setDefineProp(property, true);
		this.setChangeProp(property, true);
	}

	public void setColorIndex(BorderSet.EProperty property, int n)
	{
		this.asPaletteIndex[property.getValue()] = n;
		this.setDefineProp(property, true);
		this.setChangeProp(property, true);
	}

	public void setStyle(BorderSet.EProperty property, short s) throws CellStringException
	{
		// The code is converted first, so an invalid code throws before the slot or its flags
		// change.
		this.setStyle(property, styleFromCode(s));
	}

	public void setStyle(BorderSet.EProperty property, EStyle style)
	{
		this.styles[property.getValue()] = style;
		this.setDefineProp(property, true);
		this.setChangeProp(property, true);
	}

	public void setStyleAndColorIndex(BorderSet.EProperty property, short s, int n) throws CellStringException
	{
		this.setStyleAndColorIndex(property, styleFromCode(s), n);
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	@Override
	public void validateProperty(PropertyOwner.EProperty property) throws CellStringException
	{
		if (!(property instanceof BorderSet.EProperty))
		{
			throw new CellStringException();
		}
	}

	public void values2Indexes()
	{
		// Rewrites every slot through the palette's asPaletteIndex with a second argument of 0.
		for (int i = 0; i < this.asPaletteIndex.length; ++i)
		{
			this.asPaletteIndex[i] = this.getPalette().asPaletteIndex(this.asPaletteIndex[i], 0);
		}
	}

	protected EStyle styleFromCode(short borderStyle) throws CellStringException
	{
		// Codes 0 to 13 map one to one onto the styles below; any other value throws
		// CellStringException.
		switch (borderStyle)
		{
			case 0:
				return eBorderNone;
			case 1:
				return eBorderThin;
			case 2:
				return eBorderMedium;
			case 3:
				return eBorderDashed;
			case 4:
				return eBorderDotted;
			case 5:
				return eBorderThick;
			case 6:
				return eBorderDouble;
			case 7:
				return eBorderHair;
			case 8:
				return eBorderMediumDashed;
			case 9:
				return eBorderDashDot;
			case 10:
				return eBorderMediumDashDot;
			case 11:
				return eBorderDashDotDot;
			case 12:
				return eBorderMediumDashDotDot;
			case 13:
				return eBorderSlantedDashDot;
			default:
				throw new CellStringException();
		}
	}

	@Override
	public void copy(CopySource source, CopyContext context)
	{
		super.copy(source, context);
	}

	@Override
	public int compare(CopySource source, CopyContext context)
	{
		// Returns 1 for any difference and never a negative value, so it tells equal from unequal
		// rather than giving an order.
		int result = super.compare(source, context);
		if (result != 0)
		{
			return result;
		}
		CellBorders cellBorders = (CellBorders)source;
		int i = 0;
		while (i < this.styles.length)
		{
			if (this.styles[i] != cellBorders.styles[i]) return 1;
			++i;
		}
		i = 0;
		while (i < this.asPaletteIndex.length)
		{
			// Colors count only for borders that are drawn, and are compared as resolved RGB, so a
			// palette index and an RGB value of the same color match; two eBorderNone slots with
			// colors 3 and 5 still compare equal.
			if (this.styles[i] != eBorderNone && this.getRGB(this.asPaletteIndex[i]) != cellBorders.getRGB(cellBorders.asPaletteIndex[i])) return 1;
			++i;
		}
		return 0;
	}
}
