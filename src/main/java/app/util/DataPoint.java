package app.util;

import java.io.IOException;

/**
 *  Reference-counted byte input. A seekable one also reports its
 *  length and can be moved to any position; a non-seekable one
 *  throws IOException from seek and length.
 */
public interface DataPoint {
    /**
     * Adds a reference and returns the new count.
     */
    int addRef();
    /**
     * Drops a reference and returns the new count; the data is freed when it reaches zero.
     */
    int release() throws IOException;
    /**
     * Check this before calling length or seek, since a non-seekable input throws from both.
     */
    boolean isSeekable();
    long length() throws IOException;
    /**
     * The offset of the next byte to read, counted from the start.
     */
    long getPosition() throws IOException;
    void seek(long pos) throws IOException;
    /**
     * Returns the next byte as 0..255, or -1 at the end.
     */
    int read() throws IOException;
    /**
     * Reads up to length bytes into buffer at start. A short count happens only at the end of the
     * data; -1 means nothing was left.
     */
    int read(byte[] buffer, int start, int length) throws IOException;
}
