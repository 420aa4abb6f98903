package R;

import net.sf.retrotranslator.runtime.java.lang.Enum_;

/**
 * Token sets of the worksheet part.
 */
public final class SheetModel
{
	/**
	 * Holds only nested token classes and is never instantiated.
	 */
	private SheetModel()
	{
	}

	/**
	 * Attribute tokens of the worksheet part, the attribute class of an XmlReader over a sheet;
	 * each constant stands for the attribute of its own name. The constants come with the
	 * sheet-part reader that reads them.
	 */
	public static final class Attribute4Sheet extends Enum_
	{
		private Attribute4Sheet(String name, int ordinal)
		{
			super(name, ordinal);
		}

		/**
		 * Orders by declaration. Ordinals are small and non-negative, so the difference cannot
		 * overflow. Another type fails the cast.
		 */
		public int compareTo(Object other)
		{
			return ordinal() - ((Attribute4Sheet) other).ordinal();
		}
	}
}
