package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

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
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        buffer.write(data, 0, 8000);
        buffer.write(data, 8000, 2000);
        assertEquals(10000L, buffer.length());

        buffer.seek(8190);
        byte[] part = new byte[4];
        assertEquals(4, buffer.read(part, 0, 4));
        assertArrayEquals(new byte[] { data[8190], data[8191], data[8192], data[8193] }, part);
        buffer.seek(8191);
        assertEquals(data[8191] & 0xff, buffer.read());
        assertEquals(data[8192] & 0xff, buffer.read());
        assertEquals(8193L, buffer.getPosition());

        buffer.seek(9998);
        assertEquals(2, buffer.read(new byte[10], 0, 10));
        assertEquals(-1, buffer.read(new byte[10], 0, 10));

        assertEquals(0, buffer.release());
        assertArrayEquals(data, out.toByteArray());
    }

    /** Or and And ask the selector they decorate and the second one; Count counts what passes. */
    @Test
    public void orAndAndCountSelectorsAskTheSelectorTheyDecorate() {
        IteratorUtils.Selector all = IteratorUtils.Selector.SELECT_ALL, none = IteratorUtils.Selector.SELECT_NONE;
        assertTrue(new IteratorUtils.Selector.Or(none, all).select("x"));
        assertFalse(new IteratorUtils.Selector.And(all, none).select("x"));
        Counter counter = new Counter();
        Iterator it = IteratorUtils.select(Arrays.asList("a", "b").iterator(), new IteratorUtils.Selector.Count(all, counter));
        assertEquals(Arrays.asList("a", "b"), IteratorUtils.addAll(new ArrayList(), it));
        assertEquals(2, counter.get());
    }

    @Test
    public void aSelectIteratorGivesItsNextElementWithoutAskingHasNextFirst() {
        Iterator it = IteratorUtils.select(Arrays.asList("a", "b").iterator(), null);
        assertEquals("a", it.next());
        assertEquals("b", it.next());
        assertFalse(it.hasNext());
    }
}
