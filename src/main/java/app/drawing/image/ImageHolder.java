package app.drawing.image;

/**
 * Something that holds image data in one of the raster formats below.
 */
public interface ImageHolder
{
    /**
     * The names are the ImageIO format names that readInfo looks readers up by.
     */
    ImageFormat eFormatJPEG = new ImageFormat( "jpeg" );

    ImageFormat eFormatPNG = new ImageFormat( "png" );

    ImageFormat eFormatGIF = new ImageFormat( "gif" );

    /** A device independent bitmap, with or without the 14-byte file header of a .bmp file. */
    ImageFormat eFormatDIB = new ImageFormat( "bmp" );
}
