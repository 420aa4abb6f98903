package app.codec;

/**
 * Thrown by an object asked for an operation its kind does not support.
 */
public class NotSupportedException extends RuntimeException
{
	/**
	 * Carries no message; the class of the exception alone names the failure.
	 */
	public NotSupportedException()
	{
	}
}
