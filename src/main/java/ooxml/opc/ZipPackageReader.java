/*
 * Reads a ZIP stream once and copies every entry's bytes into memory, so each part can later be
 * opened any number of times. getPartsImpl walks the entries in archive order. It keeps
 * [Content_Types].xml apart and maps the other entries by part name. getPartImpl finds entries
 * only after getPartsImpl has filled that map.
 */
package ooxml.opc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A "fake" ZIP reader to read all parts into memory.
 */
public final class ZipPackageReader extends CopyableObject {

    public static class FakeZipEntry extends ZipEntry {

        public FakeZipEntry(ZipEntry _zipEntry, ZipInputStream _zip)
                throws IOException {
            // The loop reads until -1, which ZipInputStream returns at the end of the current
            // entry, leaving the stream ready for getNextEntry.
            super(_zipEntry.getName());
            // slurp the entry into memory
            int len = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while ((len = _zip.read(buf)) != -1)
                    out.write(buf, 0, len);
            data = out.toByteArray();
        }

        public InputStream getInputStream() {
            // Each call wraps the same byte array in a new stream, so a part can be reread from
            // its start.
            return new ByteArrayInputStream(data);
        }

        private byte[] data;
    }

    private final ZipInputStream zipStream;

    public ZipPackageReader() {
        zipStream = null;
    }

    ZipPackageReader(InputStream we) throws RuntimeException {
        zipStream = new ZipInputStream(we);
    }

    protected ZipEntry[] getPartsImpl() throws RuntimeException {
        if (parts == null) {
            parts = new HashMap();
        }
        // With no stream, the parts map is still created but null is returned.
        if (zipStream == null) {
            return null;
        }
        boolean evtAvailable = true;
        try {
            while (evtAvailable) {

                final ZipEntry evt = zipStream.getNextEntry();

                if (evt != null) {
                    PartName pn = null;
                    // Do not put the Content types part in parts list
                    try {
                        // The name match is exact and case-sensitive.
                        if (evt.getName().equals("[Content_Types].xml")) {
                            contentTypes = new FakeZipEntry(evt, zipStream);
                            continue;
                        }

                        // Get part name from zip item name
                        pn = PartNameFactory.createPartName(OpcNames
                            .getOPCNameFromZipItemName(evt.getName()));
                    } catch (Exception e) {
                        // Entries whose names cannot become part names are skipped unread;
                        // getNextEntry moves past their bytes.
                        continue;
                    }
                    try {
                        // A duplicate part name replaces the earlier entry in the map.
                        parts.put(pn, new FakeZipEntry(evt, zipStream));
                    } catch (RuntimeException r) {
                        // Is raised when we cannot create a FakeZipEntry
                        // object.
                        throw new RuntimeException(r.getMessage());
                    }
                } else
                    evtAvailable = false;
            }
        } catch (IOException e) {
            // I/O failures surface as unchecked exceptions.
            throw new RuntimeException(e);
        }
        // Return parts list
        return (ZipEntry[]) parts.values().toArray(
            new FakeZipEntry[parts.size()]);
    }

    protected ZipEntry getPartImpl(PartName part) {
        if (parts.containsKey(part) == true) {
            return (ZipEntry) parts.get(part);
        } else {
            return null;
        }
    }

    public InputStream getInputStream(ZipEntry part) {
        // The cast requires an entry created by this reader.
        return ((FakeZipEntry) part).getInputStream();
    }
}
