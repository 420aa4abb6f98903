package app.codec;

/**
 * Null-safe string tests.
 */
public final class AbstractCollection
{
	private AbstractCollection()
	{
	}

	/**
	 * True for null or "", and with trim also for a string of only whitespace.
	 */
	public static boolean isNullOrEmpty( final String s, final boolean trim )
	{
		// trim only affects the test and the string is not changed. For example, "  " counts as
		// empty with trim but not without it.
		return s == null || ( trim ? s.trim() : s ).length() == 0;
	}

	public static boolean isNotNullOrEmpty( final String s, final boolean trim )
	{
		// null counts as empty, so this is false for null.
		return !isNullOrEmpty( s, trim );
	}

	/**
	 * Two nulls are equal; null never equals a string.
	 */
	public static boolean equals( final String a, final String b )
	{
		return a == null ? b == null : a.equals( b );
	}
}
