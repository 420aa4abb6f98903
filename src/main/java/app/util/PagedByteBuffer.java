/*
 * Keeps bytes in an array of equal-size pages, 8 KiB by default or one page that is the caller's
 * own array, and exposes them as a seekable read/write stream. pageIndex, pageStart and offset
 * locate the cursor, whose absolute position is pageStart+offset; size is the highest position
 * written or loaded. Loading from a DataPoint or InputStream fills pages to the end of the source
 * and then seeks back to 0, so a freshly loaded buffer reads from the start. When the reference
 * count drops to zero, the pages are written to the optional ByteSink.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;

/**
 *   Simple paged buffer that holds data in a growable list of pages.
 */
public class PagedByteBuffer implements SelectionDraggable {
    protected int refCount = 1;
    public int addRef() {
        return ++refCount;
    }
    public int release() throws IOException {
        refCount--;
        if (refCount == 0) {
            flushOnRelease();
        }
        return refCount;
    }
    
    public void flush() throws IOException { }

    private byte[][] pages;
    private int     pageSize;
    private int     pageIndex;
    private int     pageStart;
    private int     pageCount;
    private int     offset;
    private int     size;
    private byte[]  currentPage;
    private ByteSink sink;
    /**
     * The cast selects the byte[] constructor, since a bare null would match several overloads.
     */
    public PagedByteBuffer() { this((byte[])null); }
    public PagedByteBuffer(byte[] initialBuffer) {
        try {
            if (initialBuffer != null) {
                pages            = new byte[1][];
                pages[0] = currentPage = initialBuffer;
                // The page size is the array's length, and the whole array counts as data.
                pageSize = size  = currentPage.length;
            }
            else {
                pages            = new byte[1][];
                pages[0] = currentPage = new byte[pageSize = 8*1024];
            }
            pageCount = 1;
        } catch(Throwable t) {
            // A failed construction leaves the buffer marked as already released.
            refCount = 0;
        }
    }
    public PagedByteBuffer(ByteSink sink) {
        this();
        this.sink = sink;
    }
    public PagedByteBuffer(byte[] initialBuffer, int bufferDataCount, DataPoint seedIn) throws IOException {
        this();
        // The seed bytes go into the first page with the cursor after them, so bufferDataCount
        // must fit in one 8 KiB page; the rest is then loaded from seedIn.
        size = offset = bufferDataCount;
        System.arraycopy(initialBuffer, 0, currentPage, 0, bufferDataCount);
        read(seedIn);
    }
    public PagedByteBuffer(DataPoint input) throws IOException { this(); read(input); }
    public PagedByteBuffer(InputStream input) throws IOException { this(); read(input); }

    // writes all pages to the sink, if one is set
    public void flushOnRelease() throws IOException {
        if (sink != null) {
            for (int i = 0; i < pageCount; i++) {
                byte[] page = pages[i];
                // The last page writes only its used part: with pageSize 8192 and size 10000, page
                // 0 writes 8192 bytes and page 1 writes 1808.
                sink.write(page, 0, i+1 >= pageCount ? (size-(i*pageSize)) : pageSize);
            }
            sink.flush();
        }
    }

    public long getPosition() throws IOException {
        return (long)(pageStart+offset);
    }
    public boolean isSeekable() { return true; }
    public long length() throws IOException { return (long)size; }


    public int read() throws IOException {
        // The end check comes before any page switch, so reading at size returns -1 without moving
        // past the last page.
        if (pageStart+offset >= size) return -1;
        // Moves to the next page lazily, only when the current one is used up.
        if (offset == pageSize) {
            pageStart += pageSize;
            offset = 0;
            currentPage = pages[++pageIndex];
        }
        // Masking gives 0..255, leaving -1 free to mean end of data.
        return currentPage[offset++]  & 0xFF;
    }
    public int read(byte[] buffer, int start, int length) throws IOException {
        // On the last page only size-pageStart bytes hold data.
        int endPageSize = (pageIndex+1) == pageCount ? size - pageStart : pageSize;
        if (offset + length <= endPageSize) {
            System.arraycopy(currentPage, offset, buffer, start, length);
            offset += length;
            return length;
        }
        int total = 0;
        while (total < length) {
            int part = length - total;
            if (part > endPageSize - offset) part = endPageSize - offset;
            System.arraycopy(currentPage, offset, buffer, start, part);
            start += part;
            offset += part;
            total += part;
            if (total == length) {
                return total;
            }
            else if ((pageIndex+1) == pageCount) {
                // Stops at the end of data with a partial count: size 100, offset 90, length 20
                // copies 10 and returns 10; nothing copied returns -1.
                return (total <= 0 ? -1 : total);
            }
            else {
                pageStart += pageSize;
                currentPage = pages[++pageIndex];
                offset = 0;
                endPageSize = (pageIndex+1) == pageCount ? size - pageStart : pageSize;
            }
        }
        return total;
    }
    public void seek(long pos) throws IOException {
        // pos equal to size is allowed, so a seek can place the cursor for appending.
        if (pos < 0 || pos > size) throw new IOException();
        int intPos = (int)pos;
        int nPage  = intPos / pageSize;
        if (nPage != pageIndex) {
            // Reaching exactly pageCount*pageSize allocates a fresh page, so currentPage is always
            // a real array.
            if (nPage == pageCount) {
                growPages();
            }
            currentPage = pages[pageIndex=nPage];
            pageStart = nPage * pageSize;
        }
        offset = intPos - pageStart;
    }

    public void write(byte[] buffer, int start, int length) {
        // Spills across pages: pageSize 8192, offset 8000, length 500 writes 192 bytes here,
        // advances, then writes 308 bytes into the next page.
        if (offset + length > pageSize) {
            while (true) {
                int part = length;
                if (part > pageSize - offset) part = pageSize - offset;
                System.arraycopy(buffer, start, currentPage, offset, part);
                offset += part;
                length -= part;
                if (length == 0) {
                    break;
                }
                start += part;
                advancePage();
            }
        }
        else {
            System.arraycopy(buffer, start, currentPage, offset, length);
            offset += length;
        }
        int end = pageStart + offset;
        // size only grows; overwriting bytes in the middle leaves it unchanged.
        if (end > size) {
            size = end;
        }
    }

    public void read(DataPoint input) throws IOException {
        while (true) {
            if (offset == pageSize) {
                advancePage();
            }
            // Reads at most what fits in the current page; the cursor sits at the end of data
            // while loading, so size grows in step with offset.
            int numRead = input.read(currentPage, offset, pageSize-offset);
            if (numRead < 0) {
                // Rewinds so the loaded data reads from the start.
                seek(0L);
                return;
            }
            offset += numRead;
            size += numRead;
        }
    }
    public void read(InputStream input) throws IOException {
        while (true) {
            if (offset == pageSize) {
                advancePage();
            }
            int numRead = input.read(currentPage, offset, pageSize-offset);
            if (numRead < 0) {
                seek(0L);
                return;
            }
            offset += numRead;
            size += numRead;
        }
    }

    public byte[] toByteArray() {
        byte[] array = new byte[size];
        for (int i = 0; i < pageCount; i++) {
            byte[] page = pages[i];
            System.arraycopy(page, 0, array, i*pageSize, i+1 >= pageCount ? size-(i*pageSize) : pageSize);
        }
        return array;
    }


    // grow
    private void growPages() {
        // Doubles the page table when it is full; pages already allocated are kept.
        if (pageCount == pages.length) {
            byte[][] nPages = new byte[pageCount*2][];
            System.arraycopy(pages, 0, nPages, 0, pageCount);
            pages = nPages;
        }
        // Allocates a page only when the slot is still empty.
        if (pages[pageCount] == null) {
            pages[pageCount] = new byte[pageSize];
        }
        pageCount++;
    }
    private void advancePage() {
        int nPage = pageIndex + 1;
        if (nPage == pageCount) {
            growPages();
        }
        pageStart += pageSize;
        offset = 0;
        currentPage = pages[pageIndex=nPage];
    }
    
    
}
