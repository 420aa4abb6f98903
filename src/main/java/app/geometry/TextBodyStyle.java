package app.geometry;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;

/**
 * The text style of a chart label or a text body: its orientation type is 0 for horizontal text,
 * 1 for letters stacked top to bottom, 2 for text turned 90 degrees upward and 3 for text turned
 * 90 degrees downward.
 */
public class TextBodyStyle extends ModelBase implements DataPoint
{
	private int m_nOrientationType;
	private int m_nInterLineSpacing;
	/** 1 left, 2 centre, 3 right; 0 leaves it to the caller. */
	private int m_nHorizontalAlignment;
	/** 0 top, 1 centre, 2 bottom. */
	private int m_nVerticalAlignment;
	private boolean m_bWordWrap;
	private boolean m_bCharacterWrap;
	private boolean m_bOrientationAuto;
	/** The angle of turned text in degrees, counterclockwise (used when the orientation is not automatic). */
	private int m_nOrientationValue;
	/** 0 by context, 1 left to right, 2 right to left. */
	private int m_nReadingOrder;
	private boolean m_bTextWidthKludge;
	private boolean m_bTopLineAdjustment;

	/**
	 * A new style is all 0 and false: horizontal, alignment left to the caller, top, reading order
	 * by context, orientation not automatic.
	 */
	public TextBodyStyle()
	{
	}

	public Copyable newInstance(CopyContext copyContext)
	{
		return new TextBodyStyle();
	}

	public void copy(CopySource source, CopyContext copyContext)
	{
		// Every field is copied; a field added to the class needs a line here too, or copies keep
		// its default.
		m_nOrientationType = ((TextBodyStyle)source).m_nOrientationType;
		m_nInterLineSpacing = ((TextBodyStyle)source).m_nInterLineSpacing;
		TextBodyStyle src = (TextBodyStyle)source;
		m_nHorizontalAlignment = src.m_nHorizontalAlignment;
		m_nVerticalAlignment = src.m_nVerticalAlignment;
		m_bWordWrap = src.m_bWordWrap;
		m_bCharacterWrap = src.m_bCharacterWrap;
		m_bOrientationAuto = src.m_bOrientationAuto;
		m_nOrientationValue = src.m_nOrientationValue;
		m_nReadingOrder = src.m_nReadingOrder;
		m_bTextWidthKludge = src.m_bTextWidthKludge;
		m_bTopLineAdjustment = src.m_bTopLineAdjustment;
	}

	public int getHorizontalAlignment()
	{
		return m_nHorizontalAlignment;
	}

	public void setHorizontalAlignment(int alignment)
	{
		// No range check: a value outside 0-3 is stored as given.
		m_nHorizontalAlignment = alignment;
	}

	/** True when the horizontal alignment is left to the caller (0); a text body then starts its lines at the left. */
	public boolean isHorizontalAlignmentAuto()
	{
		return m_nHorizontalAlignment == 0;
	}

	/** True when the text keeps the default place at the top (0), where a text body puts it when it names none. */
	public boolean isVerticalAlignmentAuto()
	{
		return m_nVerticalAlignment == 0;
	}

	public int getVerticalAlignment()
	{
		return m_nVerticalAlignment;
	}

	public void setVerticalAlignment(int alignment)
	{
		// No range check: a value outside 0-2 is stored as given.
		m_nVerticalAlignment = alignment;
	}

	/** True when lines break between words to fit the width. */
	public boolean isWordWrap()
	{
		return m_bWordWrap;
	}

	public void setWordWrap(boolean wrap)
	{
		m_bWordWrap = wrap;
	}

	public boolean isCharacterWrap()
	{
		return m_bCharacterWrap;
	}

	public void setCharacterWrap(boolean wrap)
	{
		m_bCharacterWrap = wrap;
	}

	/** True when the orientation follows the space the text has (axis labels). */
	public boolean isOrientationAuto()
	{
		return m_bOrientationAuto;
	}

	public void setOrientationAuto(boolean auto)
	{
		// The orientation value is kept while automatic, so turning it off brings the old angle
		// back.
		m_bOrientationAuto = auto;
	}

	public int getOrientationValue()
	{
		return m_nOrientationValue;
	}

	public void setOrientationValue(int degrees)
	{
		m_nOrientationValue = degrees;
	}

	public int getReadingOrder()
	{
		return m_nReadingOrder;
	}

	public void setReadingOrder(int order)
	{
		m_nReadingOrder = order;
	}

	/** True when the text width is measured with the extra margin chart labels take. */
	public boolean isTextWidthKludge()
	{
		return m_bTextWidthKludge;
	}

	public void setTextWidthKludge(boolean kludge)
	{
		m_bTextWidthKludge = kludge;
	}

	/** True when the first line sits at the top of its box without the leading above it. */
	public boolean isTopLineAdjustment()
	{
		return m_bTopLineAdjustment;
	}

	public void setTopLineAdjustment(boolean adjust)
	{
		m_bTopLineAdjustment = adjust;
	}

	public int getOrientationType()
	{
		return m_nOrientationType;
	}

	public void setOrientationType(int type)
	{
		// Values outside 0-3 are stored as given, and isOrientationRightAngle is false for them.
		m_nOrientationType = type;
	}

	/** The extra space between lines, in percent of the line height. */
	public int getInterLineSpacing()
	{
		return m_nInterLineSpacing;
	}

	public void setInterLineSpacing(int spacing)
	{
		m_nInterLineSpacing = spacing;
	}

	public boolean isOrientationRightAngle()
	{
		// Only the turned types count; stacked text (1) and horizontal text (0) are not turned.
		return m_nOrientationType == 2 || m_nOrientationType == 3;
	}
}
