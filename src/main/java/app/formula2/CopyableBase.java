package app.formula2;

import app.codec.ModelBase;

/**
 * Base of the copyable objects of the formula engine, with the helpers they share.
 */
public class CopyableBase extends ModelBase
{
	/**
	 * The base code of a token code: operand and function codes (32 and up) keep their low five
	 * bits with class 32, so 68 (a value reference) and 100 (an array reference) give 36. Codes
	 * below 32 and the extended codes from 0x100 on are their own base.
	 */
	public static short getBaseToken(short token)
	{
		// Only codes 32 to 127 are folded; 0x44 and 0x64 both give 0x24.
		if (token >= 32 && token < 128)
			return (short) ((token & 0x1f) | 0x20);
		return token;
	}

	/**
	 * Returns an array of the component type with room for at least size elements: array itself
	 * when it is large enough, else a copy grown by at least grow more elements.
	 */
	public static Object[] checkSize(Class componentType, Object[] array, int size, int grow)
	{
		if (array != null && array.length >= size)
			return array;
		// A grow below 1 still adds one element: size 10 with grow 0 gives length 11. Old elements
		// keep their indexes.
		Object[] bigger = (Object[]) java.lang.reflect.Array.newInstance(componentType, size + Math.max(grow, 1));
		if (array != null)
			System.arraycopy(array, 0, bigger, 0, array.length);
		return bigger;
	}
}
