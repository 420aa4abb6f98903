package app.util;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.EntryUtils;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * A storage of an OLE compound file: named streams and sub-storages. The container itself is
 * Apache POI's POIFS, held in memory; a storage made for writing puts the whole file out to its
 * stream when it is released.
 */
public class OleStorage {
    private final POIFSFileSystem m_fs;
    private final DirectoryEntry m_dir;
    /** The stream the file is written to on release; null for a storage only read. */
    private final SelectionDraggable m_out;
    /**
     * The creator holds the first reference.
     */
    private int m_refCount = 1;

    OleStorage(POIFSFileSystem fs, DirectoryEntry dir, SelectionDraggable out) {
        m_fs = fs;
        m_dir = dir;
        m_out = out;
    }

    /** Reads the compound file in stream from its current position. */
    public static OleStorage open(DataPoint stream) throws IOException {
        // POIFS reads the stream to its end and keeps the whole file in memory.
        return new OleStorage(new POIFSFileSystem(new DataPointInputStream(stream)), null, null);
    }

    /** A new, empty compound file, written to out when released. */
    public static OleStorage create(SelectionDraggable out) {
        return new OleStorage(new POIFSFileSystem(), null, out);
    }

    private DirectoryEntry getDir() {
        // A null m_dir marks the root storage. A sub-storage holds its own directory.
        return m_dir != null ? m_dir : m_fs.getRoot();
    }

    /** The stream of that name, read into a seekable buffer; throws when there is none. */
    public DataPoint openStream(String name, int mode) throws IOException {
        Entry entry = getDir().getEntry(name);
        if (!(entry instanceof DocumentEntry))
            throw new FileNotFoundException(name);
        DocumentInputStream in = new DocumentInputStream((DocumentEntry)entry);
        try {
            // The document is copied into a buffer, so the data outlives the POIFS stream that is
            // closed below.
            PagedByteBuffer buffer = new PagedByteBuffer((InputStream)in);
            // The caller reads from the first byte, whatever position the filling left.
            buffer.seek(0);
            return buffer;
        }
        finally {
            in.close();
        }
    }

    /**
     * A new stream of that name, replacing one there; what is written to it becomes the stream's
     * data when it is released.
     */
    public SourceStream createStream(final String name, int mode) throws IOException {
        return new PagedByteBuffer(new ByteSink() {
            // Written bytes collect here until flush puts them into the storage as one document.
            private final PagedByteBuffer m_data = new PagedByteBuffer();

            public void write(byte[] buffer, int start, int length) {
                m_data.write(buffer, start, length);
            }

            public void flush() throws IOException {
                // Any entry already under that name is deleted first, so the new document replaces
                // it.
                if (getDir().hasEntry(name))
                    getDir().getEntry(name).delete();
                getDir().createDocument(name, new ByteArrayInputStream(m_data.toByteArray()));
            }
        });
    }

    /** The sub-storage of that name; throws when there is none. */
    public OleStorage openStorage(String name, int mode) throws IOException {
        Entry entry = getDir().getEntry(name);
        if (!(entry instanceof DirectoryEntry))
            throw new FileNotFoundException(name);
        // A sub-storage shares the file system and has no output, so only the root writes the
        // file.
        return new OleStorage(m_fs, (DirectoryEntry)entry, null);
    }

    /** The names of the streams and storages right under this storage. */
    public String[] getElementNames() {
        return getDir().getEntryNames().toArray(new String[0]);
    }

    /**
     * Puts the element of that name, with all it holds, into dest under newName; with flags 1 the
     * element is copied, else moved (it leaves this storage).
     */
    public void moveElementTo(String name, OleStorage dest, String newName, int flags) throws IOException {
        Entry entry = getDir().getEntry(name);
        // Whatever already sits under newName in dest is removed, together with everything it
        // holds.
        if (dest.getDir().hasEntry(newName))
            deleteRecursively(dest.getDir().getEntry(newName));
        if (entry instanceof DirectoryEntry) {
            DirectoryEntry copy = dest.getDir().createDirectory(newName);
            // The class id belongs to the directory itself, so it is copied apart from the
            // children.
            copy.setStorageClsid(((DirectoryEntry)entry).getStorageClsid());
            // Children are copied one by one into the new directory, so the copy takes newName
            // rather than the old name.
            String[] children = ((DirectoryEntry)entry).getEntryNames().toArray(new String[0]);
            for (int i = 0; i < children.length; i++)
                EntryUtils.copyNodeRecursively(((DirectoryEntry)entry).getEntry(children[i]), copy);
        }
        else {
            DocumentInputStream in = new DocumentInputStream((DocumentEntry)entry);
            try {
                dest.getDir().createDocument(newName, in);
            }
            finally {
                in.close();
            }
        }
        // In a move the source is deleted only after the copy is complete. If copying throws, the
        // source stays.
        if ((flags & 1) == 0)
            deleteRecursively(entry);
    }

    private static void deleteRecursively(Entry entry) throws IOException {
        if (entry instanceof DirectoryEntry) {
            // The names are taken first, since deleting changes the directory's entries.
            String[] children = ((DirectoryEntry)entry).getEntryNames().toArray(new String[0]);
            for (int i = 0; i < children.length; i++)
                deleteRecursively(((DirectoryEntry)entry).getEntry(children[i]));
        }
        // POIFS deletes only an empty directory, so the children go first.
        entry.delete();
    }

    /** Lets go of the storage; the last release of a storage made for writing writes the file. */
    public int release() throws IOException {
        // Only the root writes and closes the file system. A sub-storage's last release only
        // counts down.
        if (--m_refCount == 0 && m_dir == null) {
            if (m_out != null) {
                // The file is written from the start of out, over any bytes already there.
                m_out.seek(0);
                m_fs.writeFilesystem(new OutputStream() {
                    // Single bytes also go through the array write, so out receives every byte
                    // through one method.
                    public void write(int b) throws IOException {
                        m_out.write(new byte[] {(byte)b}, 0, 1);
                    }

                    public void write(byte[] b, int off, int len) throws IOException {
                        m_out.write(b, off, len);
                    }
                });
                // Flushes so the written file reaches out's own sink.
                m_out.flush();
            }
            m_fs.close();
        }
        return m_refCount;
    }

    /** Reads a DataPoint as an InputStream, for POIFS. */
    static class DataPointInputStream extends InputStream {
        private final DataPoint m_in;

        DataPointInputStream(DataPoint in) {
            m_in = in;
        }

        public int read() throws IOException {
            return m_in.read();
        }

        public int read(byte[] b, int off, int len) throws IOException {
            // A zero-length read must return 0, as InputStream requires, and never -1 at the end
            // of the data.
            return len == 0 ? 0 : m_in.read(b, off, len);
        }
    }
}
