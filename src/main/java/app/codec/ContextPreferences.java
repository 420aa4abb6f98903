package app.codec;

/**
 * Base of the preferences kept once per context (see {@link ContextLocal}): each instance belongs
 * to the context it was made for.
 */
public abstract class ContextPreferences
{
	protected final LocaleContext group;

	protected ContextPreferences(LocaleContext group)
	{
		this.group = group;
	}

	/** The API object of a preferences instance. */
	public class API
	{
		/** Takes the lock of the context the preferences belong to. */
		protected void getLock()
		{
			// The lock is the context's, so all preferences of one context share it.
			group.getLock();
		}

		protected void releaseLock()
		{
			// Pair each call with an earlier getLock.
			group.releaseLock();
		}
	}
}
