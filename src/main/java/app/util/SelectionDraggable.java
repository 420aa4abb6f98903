package app.util;

import java.io.IOException;

/**
 *  Seekable stream that can also be written at its current position.
 */
public interface SelectionDraggable extends DataPoint, SourceStream {
    /**
     * Writes length bytes from buffer at the current position.
     */
    void write(byte[] buffer, int start, int length) throws IOException;
    void flush() throws IOException;
}
