package pivot;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ValueFormat;
import app.geometry.Palette;

import app.grid.BorderFormat;
import app.grid.BorderSide;
import app.grid.CellFormat;
import app.grid.CellFormatBase;
import app.grid.CellFormats;
import R.CellRange2;
import R.FontFactory;

import com.mirafen.CellException;

/**
 * A BorderedCellFormat object represents a cell format with inside borders
 * belonging to a pivot range.
 */
public class BorderedCellFormat
extends CellFormatBase
implements Criterion.Data
{
	/**
	 * Criterion.
	 */
	private Criterion value;
	
	/**
	 * Is the whole cell format applied directly?
	 */
	private boolean copy;
	
	/**
	 * Is the interior horizontal border defined?
	 */
	private boolean horizontalInsideBorderDefined;
	
	 /**
	  * Style of BorderSide.EBorderInsideHoriz.
	  */
	private byte horizontalInsideStyle;
	
	 /**
	  * Color of BorderSide.EBorderInsideHoriz.
	  */
	private byte horizontalInsideColor;
	
	/**
	 * Is the interior vertical border defined?
	 */
	private boolean verticalInsideBorderDefined;
	
	 /**
	  * Style of BorderSide.EBorderInsideVert.
	  */
	private byte verticalInsideStyle;
	
	 /**
	  * Color of BorderSide.EBorderInsideVert.
	  */
	private byte verticalInsideColor;
	
	/**
	 * The Pivot Range used by this format.
	 */
	private final PivotRange pivotRange;
		
	
	/**
	 * Construct a new BorderedCellFormat object.
	 *
	 */
	public BorderedCellFormat(PivotRange pivotRange)
	{
		super(pivotRange.getSheet());
		
		this.pivotRange = pivotRange;
		// New formats start as direct copies, so applyCellFormats applies the whole format.
		copy = true;
	}
	
	/**
	 * Create a new BorderedCellFormat with a PivotRange from
	 * a destination copy context.
	 *
	 * @param copyContext copy context
	 * @return Copyable destination copy
	 */
	public Copyable newInstance(CopyContext copyContext)
	{
		return new BorderedCellFormat((PivotRange)pivotRange.getDstCopy(copyContext));
	}
	
	/**
	 * Copy from a source using an existing destination copy context.
	 *
	 * @param source source to copy
	 * @param copyContext CopyContext containing source-to-dest objects
	 */
	public void copy(CopySource source, CopyContext copyContext)
	{
		BorderedCellFormat other = (BorderedCellFormat)source;
		// The criterion is mapped into the destination copy context rather than shared with the
		// source.
		value = (Criterion)other.value.getDstCopy(copyContext);
		copy = other.copy;
		horizontalInsideBorderDefined = other.horizontalInsideBorderDefined;
		horizontalInsideStyle = other.horizontalInsideStyle;
		horizontalInsideColor = other.horizontalInsideColor;
		verticalInsideBorderDefined = other.verticalInsideBorderDefined;
		verticalInsideStyle = other.verticalInsideStyle;
		verticalInsideColor = other.verticalInsideColor;
		super.copy(source, copyContext);
	}
	
	/**
	 * Get the value as a {@link Criterion criterion}.
	 */
	protected Criterion getValue()
	{
		return value;
	}
	
	/**
	 * Set to a {@link Criterion criterion}.
	 */
	protected void setValue(Criterion criterion)
	throws CriterionException
	{
		value = criterion;
	}
	
	/**
	 * Get/set the copy yes/no?
	 */
	protected boolean isCopy()
	{
		return copy;
	}
	protected void setCopy(boolean copy_)
	{
		this.copy = copy_;
	}
	
	
	/**
	 * Set the defined flag of the horizontal inside {@link BorderSide border}.
	 */
	protected void setHorizontalInsideBorderDefined(boolean defined)
	{
		horizontalInsideBorderDefined = defined;
	}
	/**
	 * Get the defined flag of the horizontal inside {@link BorderSide border}.
	 */
	public boolean isHorizontalInsideBorderDefined()
	{
		return horizontalInsideBorderDefined;
	}
	
	/**
	 * Set the style of the horizontal inside {@link BorderSide border}.
	 */
	protected void setHorizontalInsideStyle(byte i)
	{
		horizontalInsideStyle = i;
	}
	protected byte getHorizontalInsideStyle()
	{
		return horizontalInsideStyle;
	}
	
	/**
	 * Set the color of the horizontal inside {@link BorderSide border}.
	 */
	protected void setHorizontalInsideColor(byte color)
	{
		horizontalInsideColor = color;
	}
	protected byte getHorizontalInsideColor()
	{
		return horizontalInsideColor;
	}
	
	/**
	 * Set the defined flag of the vertical inside {@link BorderSide border}.
	 */
	public void setIsVerticalInsideBorderDefined(boolean defined)
	{
		verticalInsideBorderDefined = defined;
	}
	/**
	 * Get the defined flag of the vertical inside {@link BorderSide border}.
	 */
	public boolean isVerticalInsideBorderDefined()
	{
		return verticalInsideBorderDefined;
	}
	
	/**
	 * Set the style of the vertical inside {@link BorderSide border}.
	 */
	protected void setVerticalInsideStyle(byte i)
	{
		verticalInsideStyle = i;
	}
	protected byte getVerticalInsideStyle()
	{
		return verticalInsideStyle;
	}
	
	/**
	 * Set the color of the vertical inside {@link BorderSide border}.
	 */
	protected void setVerticalInsideColor(byte color)
	{
		verticalInsideColor = color;
	}
	protected byte getVerticalInsideColor()
	{
		return verticalInsideColor;
	}
	
	/**
	 * Get a CellFormat representing the entire CellFormat, including the
	 * inside borders.
	 */
	public CellFormat getCellFormat()
	{
		FontFactory book = getBook();
		// The book lock is held while the format is built and is released before returning.
		book.getLock();
		CellFormat cellFormat = super.getCellFormat();
		// All attributes are marked used, so the full format, not only the defined parts, is
		// applied.
		cellFormat.useAllFormats(); // use all format attributes
		try
		{
			// inside border
			if (isBorderDefined())
			{
				BorderFormat borderFormat = cellFormat.getBorderFormat();
				Palette palette = book.getPalette();
				if (isHorizontalInsideBorderDefined())
				{
					borderFormat.setStyle(BorderSide.eBorderInsideHoriz, (short)getHorizontalInsideStyle());
					// The stored byte is a palette index and is resolved to RGB through the book's
					// palette.
					borderFormat.setColor(BorderSide.eBorderInsideHoriz,
										  palette.getRGB(getHorizontalInsideColor()));
				}
				if (isVerticalInsideBorderDefined())
				{
					borderFormat.setStyle(BorderSide.eBorderInsideVert, (short)getVerticalInsideStyle());
					borderFormat.setColor(BorderSide.eBorderInsideVert,
										  palette.getRGB(getVerticalInsideColor()));
				}
			}
		}
		catch (Throwable e){}
		CellFormat ec = cellFormat;	
		book.releaseLock();
		return ec;
	}
	
	protected void markValueFormatUsed()
	{
		// Only a defined, non-null value format is marked as used.
		if (isValueFormatDefined())
		{
			ValueFormat valueFormat = getValueFormat();
			if (valueFormat != null)
			{
				valueFormat.setUsed();
			}
		}
	}
	
	protected void applyCellFormats(CellFormats formats)
	throws CellException
	{
		// When copy is false, each target area is formatted by the pivot range instead of applying
		// this format.
		if (isCopy())
		{
			getCellFormat().setCellFormats(formats);
		}
		else
		{
			for (int i = 0, j = formats.getAreaCount(); i < j; i++)
			{
				CellRange2 range = formats.getAreaConst(i);
				pivotRange.formatArea(range);
			}
		}
	}
}
