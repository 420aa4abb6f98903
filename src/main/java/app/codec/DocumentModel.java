package app.codec;

/**
 * The model a view shows (a book): its lock, which is the lock of its locale group, and the group.
 */
public interface DocumentModel extends CopySource {
    void getLock();

    void releaseLock();

    /** Releases every level of the lock the current thread holds and returns how many there were. */
    int unwindLock();

    /** Takes the lock count times, to undo an unwindLock. */
    void rewindLock(int count);

    LocaleContext getGroup();
}
