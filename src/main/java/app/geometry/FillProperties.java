package app.geometry;

import app.codec.PropertyOwner;
import app.codec.ShortCode;

/**
 * The fill properties of a cell format: the kind of fill (solid or a pattern of two colours), the
 * pattern, and the foreground (pattern) and background colours.
 */
public interface FillProperties extends PropertyOwner
{
	/** Fill keys; all share one counter, so every key has its own bit. */
	public static final class EProperty extends PropertyOwner.EProperty
	{
		/**
		 * Separate from the alignment keys' counter, so fill keys also number from 0.
		 */
		private static int m_iNextPosition = 0;

		public int getNextPosition()
		{
			return m_iNextPosition++;
		}
	}

	public static final FillProperties.EProperty eFillType = new FillProperties.EProperty();
	public static final FillProperties.EProperty eForeColor = new FillProperties.EProperty();
	public static final FillProperties.EProperty eBackColor = new FillProperties.EProperty();

	/** The kind of fill: solid in the foreground colour, or a pattern of both colours. */
	public static final class EFillType extends ShortCode
	{
		public EFillType(short code)
		{
			super(code);
		}
	}

	/**
	 * Fill type codes, not pattern codes: solid shares code 1 with the solid pattern, while
	 * patterned 2 means a pattern of any code.
	 */
	public static final EFillType eFillSolid = new EFillType((short)1);
	public static final EFillType eFillPatterned = new EFillType((short)2);

	/**
	 * A fill pattern, with its file code: 2 to 18 the grey shades, stripes, hatches and dots of
	 * the cell format dialog, 0x13 to 0x31 the further patterns of shapes (code 0 is no fill and
	 * 1 the solid fill, which are fill types rather than patterns).
	 */
	public static final class EPattern extends ShortCode
	{
		public EPattern(short code)
		{
			super(code);
		}
	}
}
