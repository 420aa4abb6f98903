package R;

/**
 * Hands out the handles that identify the kinds of source objects; each call gives a new one.
 */
public class SourceHandles
{
	private static int s_nLast;

	public static synchronized int newSourceHandle()
	{
		// Synchronized so that two threads never get the same handle. The first call gives 1.
		return ++s_nLast;
	}
}
