package app.codec;

/**
* An internal error that wraps the throwable that caused it.
*/

public class WrappedError extends InternalError {
    private Throwable cause;
    /**
     * The cause is also kept in a field, so getCause returns it even when initCause has already
     * been used.
     */
    public WrappedError(Throwable e) {
	super();
	cause=e;
	initCause(e);
    }
    public Throwable getCause() {
	return cause;
    }
}
