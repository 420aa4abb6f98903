package R;

import app.codec.ShortCode;

/**
 * A short code item created from a short value.
 */
public final class TypedShortItem extends ShortCode
{


	/**
	 * Creates a new item with the given short value.
	 * 
	 * @param definedShortValue
	 */
	public TypedShortItem(final short definedShortValue)
	{
		// Passes the value straight to the base short code.
		super(definedShortValue);
	}

}
