package app.geometry;

import app.codec.PropertyOwner;
import app.codec.ShortCode;

/**
 * Alignment properties of a cell or text: horizontal and vertical alignment and word wrap, with
 * their codes.
 */
public interface CellStyle extends PropertyOwner
{
	/** Alignment keys; all share one counter, so every key has its own bit. */
	public static final class EProperty extends PropertyOwner.EProperty
	{
		/**
		 * Static and private to this class, so the positions run across all alignment keys from 0,
		 * apart from the counters of other EProperty subclasses such as the fill keys.
		 */
		private static int m_iNextPosition = 0;

		public int getNextPosition()
		{
			// Returns the current value and then advances, so successive calls give 0, 1, 2 in
			// call order.
			return m_iNextPosition++;
		}
	}

	/**
	 * Keep new keys after eReadingOrder. If positions are taken as keys are created, moving a key
	 * shifts the bits of every later one.
	 */
	public static final CellStyle.EProperty eHorizontalAlignment = new CellStyle.EProperty();
	public static final CellStyle.EProperty eVerticalAlignment = new CellStyle.EProperty();
	public static final CellStyle.EProperty eWordWrap = new CellStyle.EProperty();
	public static final CellStyle.EProperty eOrientation = new CellStyle.EProperty();
	public static final CellStyle.EProperty eReadingOrder = new CellStyle.EProperty();

	/** Horizontal alignment, with its file code. */
	public static final class EHorizontal extends ShortCode
	{
		public EHorizontal(short code)
		{
			super(code);
		}
	}

	/**
	 * The numbers are the file codes, so renumbering changes what is read and written.
	 */
	public static final EHorizontal eHorizontalGeneral = new EHorizontal((short)0);
	public static final EHorizontal eHorizontalLeft = new EHorizontal((short)1);
	public static final EHorizontal eHorizontalCenter = new EHorizontal((short)2);
	public static final EHorizontal eHorizontalRight = new EHorizontal((short)3);
	public static final EHorizontal eHorizontalFill = new EHorizontal((short)4);
	public static final EHorizontal eHorizontalJustify = new EHorizontal((short)5);
	public static final EHorizontal eHorizontalCenterAcrossCells = new EHorizontal((short)6);

	/** Vertical alignment, with its file code. */
	public static final class EVertical extends ShortCode
	{
		public EVertical(short code)
		{
			super(code);
		}
	}

	/**
	 * Here centre is 1 and bottom 2. DigitSubstitutor's option word uses the reverse (1 bottom, 2
	 * centre) and maps between the two.
	 */
	public static final EVertical eVerticalTop = new EVertical((short)0);
	public static final EVertical eVerticalCenter = new EVertical((short)1);
	public static final EVertical eVerticalBottom = new EVertical((short)2);
	public static final EVertical eVerticalJustify = new EVertical((short)3);

	/**
	 * Text orientation, with its code: 0 horizontal, 1 letters stacked top to bottom, 2 turned
	 * 90 degrees counter-clockwise, 3 turned 90 degrees clockwise. Custom stands for a rotation by
	 * any other angle, which the format keeps as its rotation.
	 */
	public static final class EOrientation extends ShortCode
	{
		public EOrientation(short code)
		{
			super(code);
		}
	}

	public static final EOrientation eOrientationNone = new EOrientation((short)0);
	public static final EOrientation eOrientationTopToBottom = new EOrientation((short)1);
	public static final EOrientation eOrientationCounterClockwise = new EOrientation((short)2);
	public static final EOrientation eOrientationClockwise = new EOrientation((short)3);
	/**
	 * -1 is outside the file's orientation codes 0 to 3. It marks a rotation by an angle the four
	 * fixed orientations do not cover.
	 */
	public static final EOrientation eOrientationCustom = new EOrientation((short)-1);

	/** Reading order, with its code: 0 from the content, 1 left to right, 2 right to left. */
	public static final class EReadingOrder extends ShortCode
	{
		public EReadingOrder(short code)
		{
			super(code);
		}
	}

	public static final EReadingOrder eReadingOrderContext = new EReadingOrder((short)0);
	public static final EReadingOrder eReadingOrderLeftToRight = new EReadingOrder((short)1);
	public static final EReadingOrder eReadingOrderRightToLeft = new EReadingOrder((short)2);

	public EHorizontal getHorizontalAlignment();

	public void setHorizontalAlignment(EHorizontal horizontalAlignment);

	public EVertical getVerticalAlignment();

	public void setVerticalAlignment(EVertical verticalAlignment);

	public boolean isWordWrap();

	public void setWordWrap(boolean wordWrap);
}
