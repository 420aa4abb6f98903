package app.codec;

import java.text.Collator;
import java.util.Locale;

/**
 * Compares text by the JDK collator of a format locale, with or without case.
 */
public class StringComparator extends CachedLocaleObject
{
	/**
	 * One id for the whole class, taken once when it loads and passed to every instance.
	 */
	private static int objType = allocateId();

	/** Case-sensitive collator. */
	private final Collator m_collator;
	/** Collator that ignores case (secondary strength). */
	private final Collator m_collatorNoCase;

	public StringComparator(int lcidFormat, int lcidUI, Locale locale)
	{
		super(objType, lcidFormat, lcidUI);
		m_collator = Collator.getInstance(locale);
		m_collator.setStrength(Collator.TERTIARY);
		// A clone, so that lowering its strength below leaves the case-sensitive collator at
		// TERTIARY.
		m_collatorNoCase = (Collator) m_collator.clone();
		m_collatorNoCase.setStrength(Collator.SECONDARY);
	}

	public static int getObjType()
	{
		return objType;
	}

	/**
	 * Compares the first len1 chars of s1 with the first len2 chars of s2: negative, 0 or positive.
	 */
	public int compare(char[] s1, int len1, char[] s2, int len2, boolean ignoreCase)
	{
		// Strings are built for each call, so only the first len1 and len2 chars count, whatever
		// else the arrays hold.
		return (ignoreCase ? m_collatorNoCase : m_collator).compare(new String(s1, 0, len1), new String(s2, 0, len2));
	}

	/** A hash code that agrees with compare(..., true): texts equal but for case hash alike. */
	public int hashCode(char[] s, int len)
	{
		// Texts equal with case are also equal at secondary strength, so they too hash alike.
		return m_collatorNoCase.getCollationKey(new String(s, 0, len)).hashCode();
	}
}
