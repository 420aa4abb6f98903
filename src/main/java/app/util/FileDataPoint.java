package app.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 *  Seekable DataPoint reading a file in place through a RandomAccessFile;
 *  the file is closed when the last reference is released.
 */
public class FileDataPoint implements DataPoint {
    private final RandomAccessFile file;
    /**
     * The creator holds the first reference, so the count starts at 1.
     */
    protected int refCount = 1;

    /**
     * Opens file with a RandomAccessFile mode ("r" to read).
     */
    public static FileDataPoint create(File file, String mode) throws IOException {
        return new FileDataPoint(new RandomAccessFile(file, mode));
    }

    protected FileDataPoint(RandomAccessFile file) {
        this.file = file;
    }

    public int addRef() {
        return ++refCount;
    }
    public int release() throws IOException {
        refCount--;
        // Only the release that brings the count to zero closes the file.
        if (refCount == 0) {
            file.close();
        }
        return refCount;
    }

    public boolean isSeekable() { return true; }
    public long length() throws IOException { return file.length(); }
    public long getPosition() throws IOException { return file.getFilePointer(); }
    public void seek(long pos) throws IOException {
        // Same range as PagedByteBuffer: 0 up to the length.
        if (pos < 0 || pos > file.length()) throw new IOException();
        file.seek(pos);
    }

    public int read() throws IOException {
        return file.read();
    }
    /**
     * Loops until length bytes are read or the end of the file is reached.
     */
    public int read(byte[] buffer, int start, int length) throws IOException {
        // A length of 0 returns 0 without reading.
        int total = 0;
        while (total < length) {
            // RandomAccessFile may read fewer bytes than asked, so the loop goes on until the
            // count is reached.
            int numRead = file.read(buffer, start + total, length - total);
            if (numRead < 0) {
                // At end of file a partial read gives its count. -1 comes only when no byte was
                // read.
                return total <= 0 ? -1 : total;
            }
            total += numRead;
        }
        return total;
    }
}
