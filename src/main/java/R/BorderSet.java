package R;

import app.codec.CellStringException;
import app.codec.PropertyOwner;
import app.codec.ShortCode;

/**
 * The borders of a cell or range: a style and a colour for each side. The two diagonals share one
 * slot (a cell has one diagonal line style) but have flags of their own, which tell which
 * diagonals are drawn.
 */
public interface BorderSet extends PropertyOwner
{
	/** Border side keys; the value is the storage slot, 0 to 6. */
	public static final class EProperty extends PropertyOwner.EProperty
	{
		/**
		 * One counter for every EProperty: each getNextPosition call, on any side, takes the next
		 * number.
		 */
		private static int m_iNextPosition = 0;

		EProperty(int slot)
		{
			super(slot);
		}

		public int getNextPosition()
		{
			return m_iNextPosition++;
		}
	}

	public static final BorderSet.EProperty eBorderLeft = new BorderSet.EProperty(0);
	public static final BorderSet.EProperty eBorderRight = new BorderSet.EProperty(1);
	public static final BorderSet.EProperty eBorderTop = new BorderSet.EProperty(2);
	public static final BorderSet.EProperty eBorderBottom = new BorderSet.EProperty(3);
	public static final BorderSet.EProperty eBorderInsideHoriz = new BorderSet.EProperty(4);
	public static final BorderSet.EProperty eBorderInsideVert = new BorderSet.EProperty(5);
	/**
	 * The two diagonals share slot 6, so setting the style or colour through either one sets both.
	 */
	public static final BorderSet.EProperty eBorderDiagUp = new BorderSet.EProperty(6);
	/**
	 * Only the drawn flags kept with the border tell this side apart from eBorderDiagUp.
	 */
	public static final BorderSet.EProperty eBorderDiagDown = new BorderSet.EProperty(6);

	/** Line style of a border, with its file code 0 to 13. */
	public static final class EStyle extends ShortCode
	{
		EStyle(int code)
		{
			super((short)code);
		}
	}

	/**
	 * The codes are the file codes; 0 draws no line.
	 */
	public static final EStyle eBorderNone = new EStyle(0);
	public static final EStyle eBorderThin = new EStyle(1);
	public static final EStyle eBorderMedium = new EStyle(2);
	public static final EStyle eBorderDashed = new EStyle(3);
	public static final EStyle eBorderDotted = new EStyle(4);
	public static final EStyle eBorderThick = new EStyle(5);
	public static final EStyle eBorderDouble = new EStyle(6);
	public static final EStyle eBorderHair = new EStyle(7);
	public static final EStyle eBorderMediumDashed = new EStyle(8);
	public static final EStyle eBorderDashDot = new EStyle(9);
	public static final EStyle eBorderMediumDashDot = new EStyle(10);
	public static final EStyle eBorderDashDotDot = new EStyle(11);
	public static final EStyle eBorderMediumDashDotDot = new EStyle(12);
	public static final EStyle eBorderSlantedDashDot = new EStyle(13);

	public EStyle getStyle(BorderSet.EProperty side);

	public void setStyle(BorderSet.EProperty side, EStyle style);

	/**
	 * Takes the style by its file code, 0 to 13.
	 */
	public void setStyle(BorderSet.EProperty side, short code) throws CellStringException;

	/** True when the side's style has the given code; an unknown code gives false. */
	public boolean isSameStyle(BorderSet.EProperty side, short code);

	/** The side's colour as 0xRRGGBB. */
	public int getColor(BorderSet.EProperty side);

	public void setColor(BorderSet.EProperty side, int rgb);

	public int getColorIndex(BorderSet.EProperty side);

	public void setColorIndex(BorderSet.EProperty side, int index);

	/**
	 * True when the side's colour is a palette index rather than a direct RGB colour; getColor and
	 * getColorIndex are read to match it.
	 */
	public boolean isColorIndex(BorderSet.EProperty side);

	public void setStyleAndColor(BorderSet.EProperty side, EStyle style, int rgb);

	public void setStyleAndColorIndex(BorderSet.EProperty side, EStyle style, int index);

	public void clear(BorderSet.EProperty side);

	public void clearAll();
}
