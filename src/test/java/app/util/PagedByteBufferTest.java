/*
 * Writes 10000 patterned bytes to a PagedByteBuffer in two calls that cross its 8192-byte page
 * boundary. It then seeks and reads back over that boundary and at the end of the data. Last,
 * releasing the reference must push every byte to the sink once and in order.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PagedByteBufferTest {

    /**
     * Pages hold 8 KiB: a write across the boundary, then seek and read back across it, and the
     * sink gets every byte once when the last reference goes.
     */
    @Test
    public void writeSeekAndReadAcrossPageBoundary() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        PagedByteBuffer buffer = new PagedByteBuffer(new ByteSink() {
            public void write(byte[] b, int start, int length) { out.write(b, start, length); }
            public void flush() { }
        });
        byte[] data = new byte[10000];
        // Multiplying by 7 before truncating to a byte gives neighbouring positions different
        // values, so a misplaced read shows.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        buffer.write(data, 0, 8000);
        buffer.write(data, 8000, 2000);
        assertEquals(10000L, buffer.length());

        // Bytes 8190 to 8193 are the last two of the first page and the first two of the second.
        buffer.seek(8190);
        byte[] part = new byte[4];
        assertEquals(4, buffer.read(part, 0, 4));
        assertArrayEquals(new byte[] { data[8190], data[8191], data[8192], data[8193] }, part);
        buffer.seek(8191);
        assertEquals(data[8191] & 0xff, buffer.read());
        assertEquals(data[8192] & 0xff, buffer.read());
        assertEquals(8193L, buffer.getPosition());

        // Only bytes 9998 and 9999 remain, so ten are asked for but two come back; the next read
        // at the end returns -1.
        buffer.seek(9998);
        assertEquals(2, buffer.read(new byte[10], 0, 10));
        assertEquals(-1, buffer.read(new byte[10], 0, 10));

        // Zero references left means this release was the last, which is when the sink receives
        // the data.
        assertEquals(0, buffer.release());
        assertArrayEquals(data, out.toByteArray());
    }
}
