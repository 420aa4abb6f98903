package app.drawing.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The format of a block of image data. The raster formats are the constants of
 * {@link ImageHolder}; {@link #getFormat} tells them from the first bytes of the data.
 */
public class ImageFormat
{
    /** EMUs per pixel at 96 pixels per inch: 914400 / 96. */
    static final int EMU_PER_PIXEL = 9525;

    /** EMUs per metre, to turn pixels per metre into EMUs per pixel. */
    private static final int EMU_PER_METRE = 36000000;

    /** The name image readers know the format by, or null for a format read by no reader. */
    private final String m_name;

    /** A format without a reader of its own, such as the format of unknown or broken data. */
    public ImageFormat()
    {
        this( null );
    }

    ImageFormat( String name )
    {
        m_name = name;
    }

    /**
     * The raster format of the data from its position on, told by its signature bytes; null when
     * the data is in none of them.
     */
    public static ImageFormat getFormat( ByteBuffer data )
    {
        // duplicate leaves the caller's position and byte order as they are; the absolute gets
        // never move the position.
        ByteBuffer b = data.duplicate().order( ByteOrder.LITTLE_ENDIAN );
        int p = b.position();
        int n = b.remaining();
        // Needs 8 bytes, the length of the PNG signature, though only its first 4 are compared.
        if( n >= 8 && ( b.get( p ) & 0xFF ) == 0x89 && b.get( p + 1 ) == 'P' && b.get( p + 2 ) == 'N'
                && b.get( p + 3 ) == 'G' )
            return ImageHolder.eFormatPNG;
        if( n >= 3 && ( b.get( p ) & 0xFF ) == 0xFF && ( b.get( p + 1 ) & 0xFF ) == 0xD8
                && ( b.get( p + 2 ) & 0xFF ) == 0xFF )
            return ImageHolder.eFormatJPEG;
        if( n >= 6 && b.get( p ) == 'G' && b.get( p + 1 ) == 'I' && b.get( p + 2 ) == 'F'
                && b.get( p + 3 ) == '8' )
            return ImageHolder.eFormatGIF;
        // 'BM' counts only with room for the whole 14-byte file header.
        if( n >= 14 && b.get( p ) == 'B' && b.get( p + 1 ) == 'M' )
            return ImageHolder.eFormatDIB;
        // Tried last, since any data whose first int is one of these sizes counts as a DIB.
        if( n >= 16 )
        {
            // a DIB without file header starts with the size of its info header
            int headerSize = b.getInt( p );
            if( headerSize == 12 || headerSize == 40 || headerSize == 52 || headerSize == 56
                    || headerSize == 64 || headerSize == 108 || headerSize == 124 )
                return ImageHolder.eFormatDIB;
        }
        return null;
    }

    /**
     * A reader of the size of the image in the data, read from its position on.
     *
     * @throws IllegalArgumentException when the data holds no image of this format
     */
    public ImageInfoReader getInfoReader( ByteBuffer data )
    {
        // Checked before m_name: a DIB's size and resolution come from its own header, not from
        // the bmp reader.
        if( this == ImageHolder.eFormatDIB )
            return readDibInfo( data );
        // A format made with the no-argument constructor has no reader and no size.
        if( m_name == null )
            throw new IllegalArgumentException( "image format without size information" );
        return readInfo( data );
    }

    /** Reads the size with the image reader of the format; the resolution is taken as 96 dpi. */
    private ImageInfoReader readInfo( ByteBuffer data )
    {
        // Copies the remaining bytes without moving the caller's position.
        ByteBuffer b = data.duplicate();
        byte[] bytes = new byte[ b.remaining() ];
        b.get( bytes );
        // The first reader registered for the name is used.
        Iterator readers = ImageIO.getImageReadersByFormatName( m_name );
        if( !readers.hasNext() )
            throw new IllegalArgumentException( "no reader for " + m_name );
        ImageReader reader = ( ImageReader ) readers.next();
        try
        {
            ImageInputStream in = ImageIO.createImageInputStream( new ByteArrayInputStream( bytes ) );
            try
            {
                // Seek forward only and metadata ignored: only the size of image 0 is read.
                reader.setInput( in, true, true );
                return new SizeInfo( this, reader.getWidth( 0 ), reader.getHeight( 0 ), EMU_PER_PIXEL,
                        EMU_PER_PIXEL );
            }
            finally
            {
                in.close();
            }
        }
        catch( IOException e )
        {
            throw new IllegalArgumentException( "not a " + m_name + " image", e );
        }
        finally
        {
            // The reader is disposed even when reading fails; an IOException leaves as the
            // IllegalArgumentException documented above.
            reader.dispose();
        }
    }

    /**
     * Reads the info header of a DIB (after the file header when there is one): the size and the
     * resolution in pixels per metre, 96 dpi when it is not given.
     */
    private ImageInfoReader readDibInfo( ByteBuffer data )
    {
        ByteBuffer b = data.duplicate().order( ByteOrder.LITTLE_ENDIAN );
        int h = b.position();
        // The info header follows the 14-byte file header when there is one.
        if( b.get( h ) == 'B' && b.get( h + 1 ) == 'M' )
            h += 14;
        int headerSize = b.getInt( h );
        int width, height;
        int resX = EMU_PER_PIXEL, resY = EMU_PER_PIXEL;
        if( headerSize == 12 )
        {
            // The core header holds width and height as unsigned 16-bit values.
            width = b.getShort( h + 4 ) & 0xFFFF;
            height = b.getShort( h + 6 ) & 0xFFFF;
        }
        else
        {
            width = b.getInt( h + 4 );
            // a negative height marks a top-down bitmap
            height = Math.abs( b.getInt( h + 8 ) );
            int ppmX = b.getInt( h + 24 );
            int ppmY = b.getInt( h + 28 );
            if( ppmX > 0 )
                resX = Math.round( EMU_PER_METRE / ( float ) ppmX );
            if( ppmY > 0 )
                resY = Math.round( EMU_PER_METRE / ( float ) ppmY );
        }
        // Zero or negative sizes throw, as documented; Math.abs leaves Integer.MIN_VALUE negative,
        // so that height is caught here too.
        if( width <= 0 || height <= 0 )
            throw new IllegalArgumentException( "not a bitmap" );
        return new SizeInfo( this, width, height, resX, resY );
    }

    /** The size of one image. */
    private static final class SizeInfo implements ImageInfoReader
    {
        private final ImageFormat format;
        private final int width, height, resX, resY;

        SizeInfo( ImageFormat format, int width, int height, int resX, int resY )
        {
            this.format = format;
            this.width = width;
            this.height = height;
            this.resX = resX;
            this.resY = resY;
        }

        public ImageFormat getFormat()
        {
            return format;
        }

        public int getWidth()
        {
            return width;
        }

        public int getHeight()
        {
            return height;
        }

        public int getHorizRes()
        {
            return resX;
        }

        public int getVertRes()
        {
            return resY;
        }

        public int getEmuWidth()
        {
            // An int product: 100 pixels at 9525 give 952500 EMUs; it stays in range up to 225457
            // pixels at that resolution.
            return width * resX;
        }

        public int getEmuHeight()
        {
            return height * resY;
        }
    }
}
