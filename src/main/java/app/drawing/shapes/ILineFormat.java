package app.drawing.shapes;

import app.codec.PropertyOwner;
import app.codec.ShortCode;

/**
 * The line of a shape: visibility, colour, weight in points, dash style and the arrowheads at
 * both ends. Each value's code is the one stored in the shape's properties.
 */
public interface ILineFormat extends PropertyOwner
{
	/** Line keys; all share one counter, so every key has its own bit. */
	public static final class EProperty extends PropertyOwner.EProperty
	{
		/**
		 * This counter is static, so every line key gets a different position, handed out in the
		 * order the positions are requested.
		 */
		private static int m_iNextPosition = 0;

		public int getNextPosition()
		{
			return m_iNextPosition++;
		}
	}

	/**
	 * Positions follow the order of these declarations. Moving a key changes which bit it has.
	 */
	public static final ILineFormat.EProperty eVisible = new ILineFormat.EProperty();
	public static final ILineFormat.EProperty eForeColor = new ILineFormat.EProperty();
	public static final ILineFormat.EProperty eWeight = new ILineFormat.EProperty();
	public static final ILineFormat.EProperty eDashStyle = new ILineFormat.EProperty();
	public static final ILineFormat.EProperty eBeginArrowheadLength = new ILineFormat.EProperty();
	public static final ILineFormat.EProperty eBeginArrowheadStyle = new ILineFormat.EProperty();
	public static final ILineFormat.EProperty eBeginArrowheadWidth = new ILineFormat.EProperty();
	public static final ILineFormat.EProperty eEndArrowheadLength = new ILineFormat.EProperty();
	public static final ILineFormat.EProperty eEndArrowheadStyle = new ILineFormat.EProperty();
	public static final ILineFormat.EProperty eEndArrowheadWidth = new ILineFormat.EProperty();

	/** A dash style with its line-dashing code (property 462). */
	public static final class EDashStyle extends ShortCode
	{
		/**
		 * The constructor is package-private, so new dash styles can only be made in this package.
		 */
		EDashStyle(int code)
		{
			super((short)code);
		}
	}

	public static final EDashStyle eSolid = new EDashStyle(0);
	/** Round and square dots share code 2; property 471 tells them apart. */
	public static final EDashStyle eRoundDot = new EDashStyle(2);
	/**
	 * This has the same code as eRoundDot but is a separate object. The code alone cannot tell
	 * which of the two was read.
	 */
	public static final EDashStyle eSquareDot = new EDashStyle(2);
	/**
	 * Codes 1 and 3 to 5 have no dash style here.
	 */
	public static final EDashStyle eDash = new EDashStyle(6);
	public static final EDashStyle eLongDash = new EDashStyle(7);
	public static final EDashStyle eDashDot = new EDashStyle(8);
	public static final EDashStyle eLongDashDot = new EDashStyle(9);
	public static final EDashStyle eLongDashDotDot = new EDashStyle(10);

	/** An arrowhead length with its code (properties 467 and 469). */
	public static final class EArrowheadLength extends ShortCode
	{
		EArrowheadLength(int code)
		{
			super((short)code);
		}
	}

	/**
	 * Lengths use 0 to 2 from short to long, as widths use 0 to 2 from narrow to wide.
	 */
	public static final EArrowheadLength eArrowheadLengthShort = new EArrowheadLength(0);
	public static final EArrowheadLength eArrowheadLengthMedium = new EArrowheadLength(1);
	public static final EArrowheadLength eArrowheadLengthLong = new EArrowheadLength(2);

	/** An arrowhead style with its code (properties 464 and 465). */
	public static final class EArrowheadStyle extends ShortCode
	{
		EArrowheadStyle(int code)
		{
			super((short)code);
		}
	}

	/**
	 * Styles use 0 to 5, where 0 means no arrowhead.
	 */
	public static final EArrowheadStyle eArrowheadNone = new EArrowheadStyle(0);
	public static final EArrowheadStyle eArrowheadSolid = new EArrowheadStyle(1);
	public static final EArrowheadStyle eArrowheadStealth = new EArrowheadStyle(2);
	public static final EArrowheadStyle eArrowheadDiamond = new EArrowheadStyle(3);
	public static final EArrowheadStyle eArrowheadOval = new EArrowheadStyle(4);
	public static final EArrowheadStyle eArrowheadOpen = new EArrowheadStyle(5);

	/** An arrowhead width with its code (properties 466 and 468). */
	public static final class EArrowheadWidth extends ShortCode
	{
		EArrowheadWidth(int code)
		{
			super((short)code);
		}
	}

	public static final EArrowheadWidth eArrowheadWidthNarrow = new EArrowheadWidth(0);
	public static final EArrowheadWidth eArrowheadWidthMedium = new EArrowheadWidth(1);
	public static final EArrowheadWidth eArrowheadWidthWide = new EArrowheadWidth(2);
}
