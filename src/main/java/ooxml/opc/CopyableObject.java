package ooxml.opc;

import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * Base of the OPC package readers: holds the parts of the package, keyed by their PartName.
 */
public abstract class CopyableObject {

    /**
     * The parts read so far, PartName to part entry; left null until the reader first fills it.
     */
    protected Map parts;

    /** The content types part, kept apart from the parts; null when the package has none. */
    protected ZipEntry contentTypes;

    /** Opens the zip package read from in; its parts are read on the first call of getParts. */
    public static CopyableObject open(InputStream in) {
        // Nothing is read from the stream until the parts are first asked for.
        return new ZipPackageReader(in);
    }

    /** Every part of the package except the content types part. */
    public ZipEntry[] getParts() {
        // This always calls getPartsImpl; the other getters call it only while parts is null.
        return getPartsImpl();
    }

    /** The part of the given name, or null when the package has no such part. */
    public ZipEntry getPart(PartName name) {
        // getPartsImpl must fill parts and contentTypes; otherwise every lookup reads the package
        // again.
        if (parts == null)
            getPartsImpl();
        return getPartImpl(name);
    }

    /** The [Content_Types].xml part, or null when the package has none. */
    public ZipEntry getContentTypesPart() {
        if (parts == null)
            getPartsImpl();
        return contentTypes;
    }

    protected abstract ZipEntry[] getPartsImpl();

    protected abstract ZipEntry getPartImpl(PartName part);

    public abstract InputStream getInputStream(ZipEntry part);
}
