/*
 * Adapts an InputStream to DataPoint and counts bytes consumed so getPosition reports how far
 * reading has got; a reference count decides when the stream gets closed.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;

/**
 *  Wraps an InputStream as a DataPoint that is not
 *  seekable; seek and length are not supported.
 */
public class NonSeekableInputStream implements DataPoint {
    private InputStream stream;
    private boolean      close;
    private long         bytesRead      = 0L;

    public NonSeekableInputStream(InputStream stream) {
        this(stream, true);
    }

    /**
     * The stream is closed only when release brings this to zero and the close flag is set;
     * further releases go negative and do not close it again.
     */
    protected int refCount = 1;
    public int addRef() {
        return ++refCount;
    }
    public int release() throws IOException {
        refCount--;
        if(0 == refCount && close) {
            stream.close();
        }
        return refCount;        
    }

    public NonSeekableInputStream(InputStream stream, boolean close) {
        this.stream = stream;
        this.close  = close;
    }


    public boolean isSeekable() { return false; }
    public long length() throws IOException { throw new IOException(); }

    public int read() throws IOException {
        bytesRead++;
        return stream.read();
    }
    public int read(byte[] buffer, int start, int length) throws IOException {
        int total = 0;
        // Loops until the request is filled or the stream ends; asking for 100 bytes that arrive
        // as 60 then 40 returns 100.
        while (total < length) {
            int numRead = stream.read(buffer, start + total, length - total);
            if (numRead < 0) {
                // Returns -1 only when nothing was read before the end; a partial read returns its
                // count.
                int result = total <= 0 ? -1 : total;
                bytesRead += total;
                return result;
            }
            total += numRead;
        }
        bytesRead += total;
        return total;
    }

    public void seek(long pos) throws IOException { throw new IOException(); }
    public long getPosition() throws IOException { return bytesRead; }
}
