package app.util;

/**
 * A reader or writer that holds a file's resources until it is closed.
 */
public interface Closable {
    /**
     * Frees the file's resources and may throw any exception the reader or writer meets.
     */
    void close() throws Exception;
}
