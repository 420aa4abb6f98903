package app.codec;

/**
 * A file being read that can tell the parts it reads how to recover from a fault found when it was
 * read before.
 */
public interface RecoverableSource {
    /** What the last read of the file noted for recovery, or null. */
    Object getFileRecoveryCookie();
}
