package app.codec;

import java.util.HashMap;
import java.util.Locale;

/**
 * Keywords and the codes they stand for, such as the names of the kinds of a hyperlink. A
 * subclass adds its entries in its constructor and says whether case counts and what an unknown
 * keyword gives.
 */
public abstract class KeywordMap
{
	private final HashMap m_codes = new HashMap();

	/** The code of a keyword that is not in the map. */
	public abstract int invalidValue();

	/** Whether keywords that differ only in case are different keywords. */
	public abstract boolean isCaseSensitive();

	protected void addEntry(String keyword, int code)
	{
		// A keyword added twice keeps the later code.
		m_codes.put(key(keyword), Integer.valueOf(code));
	}

	/** The code of the keyword, or invalidValue() when it is not in the map. */
	public int getValue(String keyword)
	{
		Integer code = (Integer)m_codes.get(key(keyword));
		return code != null ? code.intValue() : invalidValue();
	}

	private String key(String keyword)
	{
		// Lower-casing uses Locale.ROOT so keys do not depend on the default locale; a null
		// keyword fails here when case does not count.
		return isCaseSensitive() ? keyword : keyword.toLowerCase(Locale.ROOT);
	}
}
