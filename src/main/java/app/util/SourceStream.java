package app.util;

import java.io.IOException;

/**
 * A stream a file is written to: the bytes go out through write; a stream that is not seekable
 * gets its data once, in order, so a writer that must seek wraps it in a {@link PagedByteBuffer}.
 */
public interface SourceStream extends ByteSink {
    /**
     * When false, the data must come once and in order; wrap the stream to seek.
     */
    boolean isSeekable();

    int release() throws IOException;
}
