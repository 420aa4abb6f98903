package app.codec;

/**
 * The model a view shows (a book): its lock, which is the lock of its locale group, and the group.
 */
public interface DocumentModel extends CopySource {
    /**
     * Each getLock needs a matching releaseLock; the lock counts levels, which unwindLock and
     * rewindLock rely on.
     */
    void getLock();

    void releaseLock();

    /** Releases every level of the lock the current thread holds and returns how many there were. */
    int unwindLock();

    /** Takes the lock count times, to undo an unwindLock. */
    void rewindLock(int count);

    LocaleContext getGroup();

    /**
     * What the last read of the model's file noted for recovery, while the model is being read
     * from a file again; null for a model not being read (the book overrides it).
     */
    default Object getFileRecoveryCookie() {
        return null;
    }
}
