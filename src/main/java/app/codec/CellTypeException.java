package app.codec;

/**
 * Thrown when a value is not of the type an operation needs. The user has already been told, so
 * views do not show it again.
 */
public class CellTypeException extends RuntimeException {
    /**
     * No message; the user has already been told what went wrong.
     */
    public CellTypeException() {
    }

    public CellTypeException(String message) {
        super(message);
    }
}
