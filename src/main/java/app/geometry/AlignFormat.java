package app.geometry;

import app.codec.CellStringException;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.FormatBase;
import app.codec.PropertyOwner;
import app.codec.SheetSource;

import com.mirafen.CellException;

/**
 * The alignment part of a format: horizontal and vertical alignment, word wrap, text orientation
 * and reading order. The general, fill and center-across codes belong to cells only and are added
 * by the cell format.
 */
public abstract class AlignFormat extends FormatBase implements CellStyle
{
	protected CellStyle.EHorizontal horizontalAlignment;
	protected CellStyle.EVertical verticalAlignment;
	protected boolean wordWrap;
	protected CellStyle.EOrientation orientation;
	/** The angle of a custom orientation, -90 to 90 degrees, counter-clockwise positive. */
	protected short rotation;
	protected CellStyle.EReadingOrder readingOrder;

	protected AlignFormat(SheetSource source)
	{
		super(source);
	}

	protected AlignFormat(AlignFormat that, CopyContext copyContext)
	{
		super(that, copyContext);
	}

	/**
	 * Left alignment, bottom alignment, no wrap, horizontal text read in the order of its content;
	 * no property defined.
	 */
	public void init()
	{
		super.init();
		horizontalAlignment = eHorizontalLeft;
		verticalAlignment = eVerticalBottom;
		wordWrap = false;
		orientation = eOrientationNone;
		rotation = 0;
		readingOrder = eReadingOrderContext;
	}

	public CellStyle.EHorizontal getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(CellStyle.EHorizontal horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
		// Each setter also marks its property defined.
		setDefineProp(eHorizontalAlignment, true);
	}

	public void setHorizontalAlignment(short code) throws CellException
	{
		setHorizontalAlignment(getEHorizontal(code));
	}

	/** Codes 1 left, 2 center, 3 right and 5 justify; any other code throws. */
	public CellStyle.EHorizontal getEHorizontal(short code) throws CellException
	{
		switch (code)
		{
			case 1:
				return eHorizontalLeft;
			case 2:
				return eHorizontalCenter;
			case 3:
				return eHorizontalRight;
			case 5:
				return eHorizontalJustify;
			default:
				throw new CellStringException();
		}
	}

	public CellStyle.EVertical getVerticalAlignment()
	{
		return verticalAlignment;
	}

	public void setVerticalAlignment(CellStyle.EVertical verticalAlignment)
	{
		this.verticalAlignment = verticalAlignment;
		setDefineProp(eVerticalAlignment, true);
	}

	/** Codes 0 top, 1 center, 2 bottom and 3 justify; any other code throws. */
	public void setVerticalAlignment(short code) throws CellException
	{
		switch (code)
		{
			case 0:
				setVerticalAlignment(eVerticalTop);
				break;
			case 1:
				setVerticalAlignment(eVerticalCenter);
				break;
			case 2:
				setVerticalAlignment(eVerticalBottom);
				break;
			case 3:
				setVerticalAlignment(eVerticalJustify);
				break;
			default:
				throw new CellStringException();
		}
	}

	public boolean isWordWrap()
	{
		return wordWrap;
	}

	public void setWordWrap(boolean wordWrap)
	{
		this.wordWrap = wordWrap;
		setDefineProp(eWordWrap, true);
	}

	/** The orientation; for eOrientationCustom the angle is getRotation(). */
	public CellStyle.EOrientation getOrientation()
	{
		return orientation;
	}

	/** The angle of a custom orientation in degrees, counter-clockwise positive; 0 otherwise. */
	public short getRotation()
	{
		return rotation;
	}

	/**
	 * Codes 0 to 3 are the fixed orientations (see CellStyle.EOrientation); any other code from
	 * -90 to 90 is a custom rotation by that many degrees. Other codes throw.
	 */
	public void setOrientation(short code) throws CellException
	{
		// Codes 0 to 3 are matched first, so they never give a custom rotation of 1 to 3 degrees.
		switch (code)
		{
			case 0:
				orientation = eOrientationNone;
				break;
			case 1:
				orientation = eOrientationTopToBottom;
				break;
			case 2:
				orientation = eOrientationCounterClockwise;
				break;
			case 3:
				orientation = eOrientationClockwise;
				break;
			default:
				// A code out of range throws before anything changes.
				if (code < -90 || code > 90)
				{
					throw new CellStringException();
				}
				orientation = eOrientationCustom;
				rotation = code;
				setDefineProp(eOrientation, true);
				return;
		}
		// A fixed orientation sets the rotation back to 0, so getRotation is 0 for it.
		rotation = 0;
		setDefineProp(eOrientation, true);
	}

	/** The orientation code as setOrientation takes it: the rotation for a custom orientation. */
	private short getOrientationCode()
	{
		// Custom orientations compare and gather by their angle: rotation 45 gives 45.
		return orientation == eOrientationCustom ? rotation : orientation.getValue();
	}

	public CellStyle.EReadingOrder getReadingOrder()
	{
		return readingOrder;
	}

	/** Codes 0 from the content, 1 left to right, 2 right to left; other codes throw. */
	public void setReadingOrder(short code) throws CellException
	{
		switch (code)
		{
			case 0:
				readingOrder = eReadingOrderContext;
				break;
			case 1:
				readingOrder = eReadingOrderLeftToRight;
				break;
			case 2:
				readingOrder = eReadingOrderRightToLeft;
				break;
			default:
				throw new CellStringException();
		}
		setDefineProp(eReadingOrder, true);
	}

	/** Sets and defines all five properties. */
	public void set(short horizontalAlignment, short verticalAlignment, short readingOrder, boolean wordWrap,
		short orientation) throws CellException
	{
		// Each setter throws on a bad code, so the properties set before the bad one stay set.
		setHorizontalAlignment(horizontalAlignment);
		setVerticalAlignment(verticalAlignment);
		setReadingOrder(readingOrder);
		setWordWrap(wordWrap);
		setOrientation(orientation);
	}

	/**
	 * Gathers one more cell's alignment into a format that stands for several cells. A property
	 * that is in use stays defined only if it was defined with the same value; a property not in
	 * use takes the value.
	 */
	public void add(short horizontalAlignment, short verticalAlignment, short readingOrder, boolean wordWrap,
		short orientation) throws CellException
	{
		// The check needs the property still defined, so once a cell differs the property stays
		// undefined for all later cells. getEHorizontal runs, and can throw, only while the
		// property is defined.
		if (isUseProp(eHorizontalAlignment))
			setDefineProp(eHorizontalAlignment, isDefineProp(eHorizontalAlignment)
				&& this.horizontalAlignment == getEHorizontal(horizontalAlignment));
		else
			setHorizontalAlignment(horizontalAlignment);
		// Vertical alignment and reading order compare the code with getValue, so an unknown code
		// leaves the property undefined rather than throwing.
		if (isUseProp(eVerticalAlignment))
			setDefineProp(eVerticalAlignment, isDefineProp(eVerticalAlignment)
				&& this.verticalAlignment.getValue() == verticalAlignment);
		else
			setVerticalAlignment(verticalAlignment);
		if (isUseProp(eReadingOrder))
			setDefineProp(eReadingOrder, isDefineProp(eReadingOrder) && this.readingOrder.getValue() == readingOrder);
		else
			setReadingOrder(readingOrder);
		if (isUseProp(eWordWrap))
			setDefineProp(eWordWrap, isDefineProp(eWordWrap) && this.wordWrap == wordWrap);
		else
			setWordWrap(wordWrap);
		// Orientation is compared by code, so two custom rotations match only at the same angle.
		if (isUseProp(eOrientation))
			setDefineProp(eOrientation, isDefineProp(eOrientation) && getOrientationCode() == orientation);
		else
			setOrientation(orientation);
	}

	/** Accepts the five alignment keys only. */
	public void validateProperty(PropertyOwner.EProperty property) throws CellStringException
	{
		if (property != eHorizontalAlignment && property != eVerticalAlignment && property != eWordWrap
			&& property != eOrientation && property != eReadingOrder)
		{
			throw new CellStringException();
		}
	}

	public void copy(CopySource source, CopyContext copyContext)
	{
		AlignFormat that = (AlignFormat)source;
		horizontalAlignment = that.horizontalAlignment;
		verticalAlignment = that.verticalAlignment;
		wordWrap = that.wordWrap;
		orientation = that.orientation;
		rotation = that.rotation;
		readingOrder = that.readingOrder;
		// The fields are taken before the base copy runs.
		super.copy(source, copyContext);
	}

	/** Compares the defined properties only. */
	public int compare(CopySource source, CopyContext copyContext)
	{
		// The base's result decides first.
		int result = super.compare(source, copyContext);
		if (result != 0)
		{
			return result;
		}
		AlignFormat that = (AlignFormat)source;
		// Only defined properties count, and any difference gives 1, so the result tells equal
		// from unequal but gives no order.
		if (isDefineProp(eHorizontalAlignment) && horizontalAlignment != that.horizontalAlignment
			|| isDefineProp(eVerticalAlignment) && verticalAlignment != that.verticalAlignment
			|| isDefineProp(eWordWrap) && wordWrap != that.wordWrap
			|| isDefineProp(eOrientation) && getOrientationCode() != that.getOrientationCode()
			|| isDefineProp(eReadingOrder) && readingOrder != that.readingOrder)
		{
			return 1;
		}
		return 0;
	}
}
