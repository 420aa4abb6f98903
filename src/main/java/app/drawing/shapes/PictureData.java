/*
 * Stores one picture's image bytes and metadata, either in its own buffer or by pointing at a
 * shared texture, and writes them out as a blip record. The byte-array constructor turns GIF
 * input, and DIB input when primaryWithBlip is set, into PNG; other DIB input only loses its
 * 14-byte "BM" file header. The texture constructor looks for a matching shared texture first and
 * fills the fields from the buffer only when none is found. Once a texture is attached, the data,
 * GUID, label and checksum accessors answer from it instead of the buffer. The CRC32 checksum
 * drives hashCode and the equality test in compare, so it is recomputed whenever the buffer or
 * texture is set. writePatternImage sizes and writes the record; writeImageData supplies its body.
 */
package app.drawing.shapes;

import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Guid;
import app.codec.IndexSlot;
import app.codec.LocaleContext;
import app.drawing.image.ImageConverter;
import app.drawing.image.ImageFormat;
import app.drawing.image.ImageHolder;
import app.drawing.image.ImageInfoReader;
import app.io.BufferSink;
import app.codec.ByteBuffer2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

/**
 * Holds the data blob of one picture, as well as its metadata.
 **/
public class PictureData extends IndexSlot implements ImageHolder, ExecContext {
    ImageFormat format;         // Format of this blip (one of eFormat___)

    short depth;

    /**
     * Incremented by addRef and zeroed by clearRefCount and clear; isUsed is true only while it is
     * above zero.
     */
    int refCount;               // reference count

    boolean primaryWithBlip;

    int emuWidth;
    int emuHeight;
    int width;
    int height;

    /**
     * For a texture this is copied from the texture's kind in attachTexture.
     */
    int usageCount;             // written as a byte after the GUIDs

    private String label;

    private Guid primaryGuid = new Guid();

    private Guid secondaryGuid = new Guid();

    /**
     * CRC32 of the texture data or of the buffer, or 0 when there is neither; hashCode keeps only
     * its low 32 bits.
     */
    private long checksum;      // used to compare two PictureData objects

    private ByteBuffer buffer;  // Raw blip data

    /**
     * Built lazily by getImageAdapter and then reused; copy does not carry it over.
     */
    private ImageSource imageSource; // Wrapper for the blip data

    // shared texture used instead of the buffer when present
    private BlobResource texture;

    public static final ImageFormat eFormatEMF =
        new EFormatAbstractMetafile();

    public static final ImageFormat eFormatWMF =
        new EFormatAbstractMetafile();

    public static final ImageFormat eFormatPICT =
        new EFormatAbstractMetafile();

    public static final ImageFormat eFormatError = new ImageFormat();

    public static final ImageFormat eFormatUnknown = new ImageFormat();

    /**
     * Class constructor.
     *
     * @param buffer - image data, including image file header
     * @param primaryWithBlip - whether a DIB is converted to PNG instead of having its file header stripped
     */
    PictureData(byte[] buffer, boolean primaryWithBlip) {
        // A null array gives an object in the eFormatError state with no data.
        if (buffer==null) {
            clear();
        } else {
            ByteBuffer byteBuffer = ByteBuffer2.wrap(buffer);
            ImageFormat format = ImageFormat.getFormat(byteBuffer);

            if (format==eFormatGIF) { // convert GIF => PNG
                ImageConverter converter = new ImageConverter();
                // If the conversion returns null, the original bytes are kept and the format falls
                // back to eFormatUnknown.
                byte[] bufferPNG = converter.convert(buffer,0,(short)-1);

                if (bufferPNG==null)
                    format = null;
                else {
                    format = eFormatPNG;
                    buffer = bufferPNG;
                    byteBuffer = ByteBuffer2.wrap(buffer);
                }

            } else if (format==eFormatDIB) { // convert DIB => PNG

                if (primaryWithBlip) {
                    ImageConverter converter = new ImageConverter();
                    byte[] bufferPNG = converter.convert(buffer,0,(short)7);

                    if (bufferPNG==null)
                        format = null;
                    else {
                        format = eFormatPNG;
                        buffer = bufferPNG;
                        byteBuffer = ByteBuffer2.wrap(buffer);
                    }
                } else { // strip the 14-byte file header at the front of this DIB
                    // Only a buffer longer than 14 bytes that starts with "BM" is trimmed; for
                    // example, 54 bytes become a 40-byte array copied from offset 14. Any other
                    // DIB is stored as given.
                    if ((buffer.length>14) && (buffer[0]=='B') && (buffer[1]=='M')) {
                        byte[] bufferDIB = new byte[buffer.length-14];
                        System.arraycopy(buffer,14,bufferDIB,0,bufferDIB.length);
                        buffer = bufferDIB;
                        byteBuffer = ByteBuffer2.wrap(buffer);
                    }
                }
            }

            if (format==null) format = eFormatUnknown;

            // New pictures get two random GUIDs, no label, depth 0, refCount 0 and a usage count
            // of 255.
            initFields(byteBuffer,format,null,(short)0,0,Guid.createRandom(),Guid.createRandom(),false,255);
        }
    }

    PictureData(byte[] buffer, ImageFormat format,
                String label, short depth,
                int refCount, Guid g1, Guid g2, boolean primaryWithBlip,
                LocaleContext lc, int usageCount)
    {
        // prefer a shared texture whose GUID matches
        if (buffer!=null) {
            TextureStore textureStore = TextureStore.forGroup(lc);

            // A stock texture found through the usage count is kept only if its GUID equals g1;
            // otherwise the texture is looked up by g1.
            BlobResource texture =
                textureStore.getStockTexture(usageCount);
            if (texture!=null && !texture.getGUID().equals(g1))
                texture = null;
            if (texture==null)
                texture = textureStore.getTexture(g1);
            if (texture!=null) {
                attachTexture(texture,format,refCount);
            }
        }

        // When a texture was attached, initFields is skipped, so the buffer, label, depth and own
        // GUIDs stay unset and the accessors read from the texture. A null buffer skips the
        // texture lookup entirely.
        if (!hasTexture())
            initFields(buffer!=null?ByteBuffer2.wrap(buffer):null,format,label, depth, refCount, g1, g2, primaryWithBlip,
                       usageCount);
    }

    public PictureData(BlobResource texture) {
        attachTexture(texture,eFormatDIB,1);
    }

    private PictureData() {}

    public int addRef() { return ++refCount; }

    /**
     * Width, height, usageCount and the texture reference are left as they are; an attached
     * texture is cleared in place.
     */
    public void clear() {
        format = eFormatError;
        depth = 0;
        refCount = 0;
        primaryGuid.clear();
        secondaryGuid.clear();
        label = null;
        buffer = null;
        primaryWithBlip = false;
        emuHeight = 0;
        emuWidth = 0;
        checksum = 0;
        if (hasTexture())
            texture.clear();
    }

    public Copyable newInstance(CopyContext context) { return new PictureData(); }
    /**
     * Returns 0 for equal and 1 otherwise, never a negative value. Two textured pictures match on
     * texture GUID alone. If only one side has a texture, the test falls through to format, depth
     * and content, where its checksum comes from the texture data.
     */
    public int compare(CopySource obj, CopyContext context) {
        PictureData other = (PictureData)obj;
        if (hasTexture() && other.hasTexture())
            return this.texture.guid.equals(other.texture.guid)? 0 : 1;
        else
            return format == other.format
                && depth == other.depth
                && sameContent(other)
                ? 0
                : 1;
    }
    public void copy(CopySource obj, CopyContext context) {
        PictureData other = (PictureData)obj;
        format = other.format;
        depth = other.depth;
        refCount = other.refCount;
        primaryGuid.copy(other.primaryGuid);
        secondaryGuid.copy(other.secondaryGuid);
        primaryWithBlip = other.primaryWithBlip;
        label = other.label;
        emuWidth = other.emuWidth;
        emuHeight = other.emuHeight;
        width = other.width;
        height = other.height;
        checksum = other.checksum;
        usageCount = other.usageCount;
        // The buffer is duplicated, so both objects share the bytes but keep separate positions;
        // the texture reference itself is shared.
        setBuffer(other.buffer);
        texture = other.texture;
    }

    public int hashCode() {
        if (hasTexture())
            return texture.hashCode();
        else
            return (int)checksum;
    }

    public ImageSource getImageAdapter(ShapeAdapterFactory copyable) {
        // Later calls return the cached adapter and ignore the factory argument.
        if (imageSource==null)
            imageSource = copyable.createImageAdapter(hasTexture() ? ByteBuffer2.wrap(texture.data) : buffer,format);
        return imageSource;
    }

    public byte[] getImageArray() {
        if (hasTexture())
            return texture.data;
        else if (buffer!=null)
            return buffer.array();
        else
            return null;
    }

    public Guid getPrimaryGUID() {
        // Both GUID getters return the same texture GUID when a texture is attached.
        if (hasTexture())
            return texture.guid;
        else
            return primaryGuid;
    }

    public Guid getSecondaryGUID() {
        if (hasTexture())
            return texture.guid;
        else
            return secondaryGuid;
    }

    public boolean isFormatError() { return format==eFormatError; }

    public boolean isFormatMetafile() {
        return isFormatMetafile(format);
    }

    public static boolean isFormatMetafile(ImageFormat format)
    {
        return (format instanceof EFormatAbstractMetafile);
    }


    public boolean isUsed() { return refCount>0; }

    public void clearRefCount() { refCount = 0; }

    public String toString() { return super.toString(); }

    String getLabel() {
        if (hasTexture())
            return null;
        else
            return label;
    }

    BlobResource getTexture() {
        if (hasTexture())
            return texture;
        else
            return null;
    }

    /**
     * A null texture is ignored and leaves every field unchanged. Otherwise the checksum is
     * recomputed from the texture data.
     */
    void attachTexture(BlobResource texture, ImageFormat format, int refCount) {
        if (texture!=null) {
            this.texture = texture;
            this.format = format;
            this.refCount = refCount;
            usageCount = texture.kind;
            updateChecksum();
        }
    }

    /**
     * Unlike attachTexture, this does not touch format, refCount, usageCount or the checksum.
     */
    void setTexture(BlobResource texture) {
        this.texture = texture;
    }

////////////////////////////////////////////////////////////////////////////

// EFormatAbstractMetafile

    public static class EFormatAbstractMetafile extends ImageFormat {
        /**
         * Metafile formats read their size from the metafile header rather than through the base
         * reader.
         */
        public ImageInfoReader getInfoReader(ByteBuffer buffer) {
            return new MetafileInfoReader(buffer,this);
        }
    }

////////////////////////////////////////////////////////////////////////////

// MetafileInfoReader

    public static class MetafileInfoReader implements ImageInfoReader {

        ByteBuffer data;
        ImageFormat format;
        int emuWidth;
        int emuHeight;

        public ImageFormat getFormat() {
            return format;
        }

        public int getHeight() {
            // Converts EMUs to pixels at 96 per inch (914400 EMUs), rounding to nearest; for
            // example, 914400 EMUs give 96.5, truncated to 96.
            return (int)(emuHeight*96.0/914400+0.5);
        }

        public int getWidth() {
            return (int)(emuWidth*96.0/914400+0.5);
        }

        public int getHorizRes() {
            // 9525 is 914400 / 96, the number of EMUs in one pixel at 96 per inch.
            return 9525;
        }

        public int getVertRes() {
            return 9525;
        }

        public int getEmuHeight() { return emuHeight; }

        public int getEmuWidth() { return emuWidth; }

        MetafileInfoReader(ByteBuffer buffer, ImageFormat format) {
            // Reading from a duplicate leaves the caller's buffer position unchanged.
            data = buffer.duplicate();

            data.order(ByteOrder.LITTLE_ENDIAN);

            data.mark();
            this.format = format;
            // The width and height are little-endian ints 20 and 24 bytes past the buffer's
            // current position.
            ByteBuffer2.skip(data,20); // skip 20 header bytes
            emuWidth = data.getInt();  // w
            emuHeight = data.getInt(); // h
        }

    }

    ////////////////////////////////////////////////////////////////////////////


    private void initFields(ByteBuffer buffer, ImageFormat format,
                String label, short depth, int refCount,
                Guid g1, Guid g2, boolean primaryWithBlip,
                int usageCount)
    {
        this.buffer = buffer;
        updateChecksum();

        this.format = format;

        // If the reader fails, the EMU sizes become 0 and width and height keep their previous
        // values.
        try {
            ImageInfoReader infoReader = format.getInfoReader(buffer);
            emuWidth = infoReader.getEmuWidth();
            emuHeight = infoReader.getEmuHeight();
            width = infoReader.getWidth();
            height = infoReader.getHeight();
        } catch (Exception ex) {
            emuHeight = 0;
            emuWidth = 0;
        }

        this.label = label;
        this.depth = depth;
        this.refCount = refCount;
        primaryGuid = g1;
        secondaryGuid = g2;
        this.primaryWithBlip = primaryWithBlip;

        this.usageCount = usageCount;
    }

    private boolean sameContent(PictureData other) {
        // Different checksums rule out a match cheaply. Equal checksums are then confirmed with
        // ByteBuffer.equals on the remaining bytes. With no buffer on either side, they match only
        // if both are null.
        if (checksum!=other.checksum)
            return false;
        else if (buffer!=null && other.buffer!=null)
            return buffer.equals(other.buffer);
        else
            return buffer==other.buffer;
    }

    private void setBuffer(ByteBuffer buffer) {
        if (buffer==null)
            this.buffer = null;
        else
            this.buffer = buffer.duplicate();
    }

    private void updateChecksum() {
        if (hasTexture()) {
            CRC32 crc = new CRC32();
            crc.update(texture.data,0,texture.data.length);
            checksum = crc.getValue();
         } else if (buffer!=null) {
            CRC32 crc = new CRC32();
            // CRC covers limit bytes starting at the backing array's offset.
            crc.update(buffer.array(),buffer.arrayOffset(),buffer.limit());
            checksum = crc.getValue();
         } else {
            checksum = 0;
         }
    }

    // The picture data may be in one of two places.  We have either the
    // actual image data (in the "buffer" member variable), or we have a
    // shared texture (in the "texture" member variable).  We must use
    // the one or the other consistently.
    public boolean hasTexture() {
        return texture!=null;
    }

    public int getEscherFormat() {
        // Scans s_imageFormats from the end for the entry identical to format. If none is
        // identical, it returns 1.
        int i = s_imageFormats.length;
        while (--i>=0) {
            if (s_imageFormats[i]==format)
                return i;
        }
        return 1;
    }

    public short getEscherRec(int formatInx) {
        switch(formatInx) {
        // Indices 1 to 7 map to consecutive record types, from -4071 up to -4065; any other index
        // gives -4072.
        case 1: return -4071;
        case 2: return -4070;
        case 3: return -4069;
        case 4: return -4068;
        case 5: return -4067;
        case 6: return -4066;
        case 7: return -4065;
        }
        return -4072;
    }

    public short getEscherInst(int formatInx) {
        short inst = 0;

        switch(formatInx) {
        case 1: inst = 0; break;
        case 2: inst = 980; break;
        case 3: inst = 534; break;
        case 4: inst = 1346; break;
        case 5: inst = 1130; break;
        case 6: inst = 1760; break;
        case 7: inst = 1960; break;
        }

        // primaryWithBlip sets the low bit, so index 2 yields 981 instead of 980.
        if (primaryWithBlip) {
            inst |= 1;
        }

        return inst;
    }

    public void writeImageData(int formatInx, ByteBuffer buf) {
        switch(formatInx) {
        // Only indices 2 to 7 get the GUID prefix: the secondary GUID, then the primary GUID when
        // primaryWithBlip is set, then one usage-count byte for non-metafile formats. Any other
        // index writes only the data.
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:

            // secondaryGUID after blipHeader

            buf.put(getSecondaryGUID().m_bytes);
            if (primaryWithBlip) {
                buf.put(getPrimaryGUID().m_bytes);
            }
            if (!isFormatMetafile()) {
                buf.put((byte)usageCount);
            }
            break;
        }

        // just put data blob
        buf.put(getImageArray());
    }

    public void writeImageData(int formatInx, BufferSink buf) {
         // The sink is asked for room for the image bytes plus 33 before the ByteBuffer write.
         buf.checkLimit(33 + getImageArray().length);
         writeImageData(formatInx,buf.getByteBuffer());
    }

    public boolean isUIDPrimaryWithBlip() {
        return primaryWithBlip;
    }

    public void writePatternImage(PathData data) {
        int blipType = getEscherFormat();
        short recType = getEscherRec(blipType);
        short recInst = getEscherInst(blipType);
        // With 16-byte GUIDs, primaryWithBlip off, a non-metafile format and 1000 data bytes, this
        // gives 8 + 16 + 1 + 1000 = 1025.
        int nBytes = 8                            // blip header
                     + getSecondaryGUID().getBytes().length // GUID #2
                     + (isUIDPrimaryWithBlip() ? getPrimaryGUID().getBytes().length : 0)  // GUID #1
                     + (isFormatMetafile() ? 0 : 1)    // usageCount
                     + getImageArray().length; // image data
        ByteBuffer buf = data.initByteBuffer((short)390,nBytes);

        // The instance sits above the low 4 bits, so an instance of 1347 is written as 21552.
        buf.putShort((short)(recInst<<4));
        buf.putShort(recType);

        // We need to fill in the size of the blip's data portion
        int where = buf.position();
        ByteBuffer2.skip(buf,4);

        int offset = buf.position();
        writeImageData(blipType,buf);

        // The absolute putInt leaves the position at the end. The stored length counts only the
        // bytes after the 8-byte header.
        buf.putInt(where,buf.position()-offset); // fill in header info
        data.putByteBufferDirect((short)390,buf);
    }

}
