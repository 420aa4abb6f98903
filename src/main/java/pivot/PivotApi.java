package pivot;

/**
 * The public face of a pivot object: calls on it hold the lock of its book.
 */
public interface PivotApi
{
    /**
     * Takes the book's lock; each call needs a matching releaseLock.
     */
    void getLock();

    void releaseLock();
}
