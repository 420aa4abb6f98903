package app.util;

import java.io.IOException;

/**
 *  Receiver of the bytes a PagedByteBuffer holds when its last reference is released.
 */
public interface ByteSink {
    /**
     * Takes length bytes from buffer, beginning at start.
     */
    void write(byte[] buffer, int start, int length) throws IOException;
    void flush() throws IOException;
}
