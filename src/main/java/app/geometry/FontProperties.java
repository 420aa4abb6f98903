package app.geometry;

import app.codec.PropertyOwner;
import app.codec.ShortCode;

/**
 * The font properties of a format: face name, size, style flags, underline, colour and
 * character set.
 */
public interface FontProperties extends PropertyOwner
{
	/** Font keys; all share one counter, so every key has its own bit. */
	public static final class EProperty extends PropertyOwner.EProperty
	{
		/**
		 * Static and never reset, so each call returns one more than the last across every font
		 * key, starting at 0.
		 */
		private static int m_iNextPosition = 0;

		public int getNextPosition()
		{
			return m_iNextPosition++;
		}
	}

	public static final FontProperties.EProperty eName = new FontProperties.EProperty();
	public static final FontProperties.EProperty eSize = new FontProperties.EProperty();
	public static final FontProperties.EProperty eBold = new FontProperties.EProperty();
	public static final FontProperties.EProperty eItalic = new FontProperties.EProperty();
	public static final FontProperties.EProperty eUnderline = new FontProperties.EProperty();
	public static final FontProperties.EProperty eStrikethrough = new FontProperties.EProperty();
	public static final FontProperties.EProperty eColor = new FontProperties.EProperty();
	public static final FontProperties.EProperty eOutline = new FontProperties.EProperty();
	public static final FontProperties.EProperty eShadow = new FontProperties.EProperty();
	public static final FontProperties.EProperty eCharSet = new FontProperties.EProperty();

	/** Underline style, with its file code: 0 none, 1 single. */
	public static final class EUnderline extends ShortCode
	{
		public EUnderline(short code)
		{
			super(code);
		}
	}

	/**
	 * FontFormat compares underline styles by reference, so these two instances stand for the
	 * styles. Another EUnderline with code 1 would not match eUnderlineSingle.
	 */
	public static final EUnderline eUnderlineNone = new EUnderline((short)0);
	public static final EUnderline eUnderlineSingle = new EUnderline((short)1);
}
