package app.drawing.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

/**
 * Turns image data into PNG data.
 */
public class ImageConverter
{
    /** Type of data that is a DIB, with or without its file header. */
    private static final short TYPE_DIB = 7;

    public ImageConverter()
    {
    }

    /**
     * The PNG data of the image in data from offset on, or null when it cannot be read. type 7
     * marks a DIB; with -1 the format is told from the data.
     */
    public byte[] convert( byte[] data, int offset, short type )
    {
        try
        {
            // A DIB gets a new array that starts with a file header, so its stream starts at 0
            // rather than at offset.
            byte[] in = type == TYPE_DIB ? toBmpFile( data, offset ) : data;
            int start = type == TYPE_DIB ? 0 : offset;
            BufferedImage image = ImageIO.read( new ByteArrayInputStream( in, start, in.length - start ) );
            if( image == null )
                return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // False when no PNG writer takes the image.
            if( !ImageIO.write( image, "png", out ) )
                return null;
            return out.toByteArray();
        }
        catch( IOException e )
        {
            return null;
        }
        catch( RuntimeException e )
        {
            // broken headers make the readers fail with index or argument errors
            return null;
        }
    }

    /**
     * The DIB as the data of a .bmp file: a DIB without the 14-byte file header gets one, which
     * points past the info header and the colour table to the pixels.
     */
    private static byte[] toBmpFile( byte[] data, int offset )
    {
        int length = data.length - offset;
        if( length >= 2 && data[ offset ] == 'B' && data[ offset + 1 ] == 'M' )
        {
            // Copied so that the stream starts at 0, as for a DIB given a header.
            byte[] file = new byte[ length ];
            System.arraycopy( data, offset, file, 0, length );
            return file;
        }
        ByteBuffer dib = ByteBuffer.wrap( data, offset, length ).slice().order( ByteOrder.LITTLE_ENDIAN );
        // The info header starts with its own size; 12 marks the core header, with 16-bit fields
        // and 3-byte colour entries.
        int headerSize = dib.getInt( 0 );
        int colors;
        int bitCount;
        int entrySize;
        if( headerSize == 12 )
        {
            bitCount = dib.getShort( 10 );
            colors = 0;
            entrySize = 3;
        }
        else
        {
            bitCount = dib.getShort( 14 );
            colors = dib.getInt( 32 );
            entrySize = 4;
            // bit-field masks follow a 40-byte header of a 16 or 32 bit bitmap with BI_BITFIELDS
            if( headerSize == 40 && dib.getInt( 16 ) == 3 )
                headerSize += 12;
        }
        // A zero colour count means the full table up to 8 bits: 8 bits give 256 entries, bitmaps
        // above 8 bits get none.
        if( colors == 0 && bitCount <= 8 )
            colors = 1 << bitCount;
        // Example: a 40-byte header with 256 four-byte entries puts the pixels at 14 + 40 + 1024 =
        // 1078.
        int pixelOffset = 14 + headerSize + colors * entrySize;
        ByteBuffer file = ByteBuffer.allocate( 14 + length ).order( ByteOrder.LITTLE_ENDIAN );
        // The size field counts the whole file, the added header included; the 4 reserved bytes
        // stay zero.
        file.put(( byte ) 'B' ).put(( byte ) 'M' ).putInt( 14 + length ).putInt( 0 ).putInt( pixelOffset );
        file.put( data, offset, length );
        return file.array();
    }
}
