/*
 * Holds a named binary blob with a Guid and an integer kind, and caches a CRC-32 of the bytes. The
 * constructors set the fields and compute the checksum, which hashCode returns. Equality against
 * another BlobResource compares only the Guid. Copying works in two steps: newInstance builds an
 * empty object, then copy fills it from the source.
 */
package app.drawing.shapes;

import app.codec.LocaleContext;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.Guid;
import app.codec.IndexSlot;
import app.resources.PatternResources;

import java.util.zip.CRC32;

public class BlobResource extends IndexSlot {
    String name;
    byte[] data;
    Guid guid;
    int kind;
    /**
     * Stays -1 only on an object made by newInstance, and only until copy overwrites it.
     */
    private int checksum = -1;

    public BlobResource(LocaleContext appGroup, int rscId, Guid guid, int kind) {
        // The name and the bytes are both read under the same resource id.
        this(PatternResources.lockAndGetResources(appGroup).getString(rscId),
                PatternResources.lockAndGetResources(appGroup).getBlob(rscId), guid, kind);
    }
    public BlobResource(String name, byte[] data, Guid guid, int kind) {
        this.name = name;
        this.data = data;
        this.guid = guid;
        this.kind = kind;
        // data must be non-null here, because the CRC runs over the whole array.
        computeChecksum();
    }

    private BlobResource() {}

    public Copyable newInstance(CopyContext ctx) {
        return new BlobResource();
    }

    public void copy(CopySource csrc, CopyContext ctx) {
        super.copy(csrc, ctx);
        BlobResource src = (BlobResource) csrc;
        this.name = src.name;
        if (src.data == null)
            this.data = null;
        else {
            // Gives the copy its own array, so writes to one blob's bytes do not reach the other.
            data = new byte [src.data.length];
            System.arraycopy(src.data, 0, this.data, 0, src.data.length);
        }
        this.guid = (Guid) src.guid.clone();
        this.kind = src.kind;
        // The checksum is carried over rather than recomputed, since the copied bytes are
        // identical.
        this.checksum = src.checksum;
    }

    public byte[] getData() {
        return data;
    }
    public Guid getGUID() {
        return guid;
    }
    public String getName() {
        return name;
    }

    public int hashCode() {
        return checksum;
    }

    private void computeChecksum() {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        // CRC32 returns an unsigned 32-bit value held in a long; the cast keeps the low 32 bits,
        // so values above Integer.MAX_VALUE become negative ints.
        checksum = (int) crc.getValue();
    }

    public boolean equals(CopySource pattern) {
        return guid.equals(((BlobResource) pattern).getGUID());
    }
}
