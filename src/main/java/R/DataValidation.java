package R;

import app.codec.PropertyOwner;

/**
 * The properties of a validation format: the rule, a formula a value must meet, and the message
 * shown when it does not.
 */
public interface DataValidation extends PropertyOwner
{
	/** Validation keys; all share one counter, so every key has its own bit. */
	public static final class EProperty extends PropertyOwner.EProperty
	{
		private static int m_iNextPosition = 0;

		/**
		 * Returns the current position and then advances it, so the first key to ask gets 0 and
		 * the next gets 1.
		 */
		public int getNextPosition()
		{
			return m_iNextPosition++;
		}
	}

	public static final DataValidation.EProperty eRule = new DataValidation.EProperty();
	public static final DataValidation.EProperty eText = new DataValidation.EProperty();
}
