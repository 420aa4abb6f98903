package app.drawing.shapes;

import app.geometry.Palette;

/**
 * Helpers for the values of shape properties.
 */
public final class ShapeUtil
{
    /** Flag of a colour that is an index into the palette. */
    private static final int PALETTE_INDEX = 0x01000000;
    /** Flag of a colour that is an index into the scheme, which is the palette of the client. */
    private static final int SCHEME_INDEX = 0x08000000;
    /** Flag of a colour that is a system colour, worked out from the shape when it is drawn. */
    private static final int SYSTEM_INDEX = 0x10000000;

    private ShapeUtil()
    {
    }

    /** The largest width or height of a shape, in points (1584 inches). */
    private static final double MAX_SIZE = 1584 * 72;
    /** The largest scale of a shape, in percent. */
    private static final int MAX_SCALE = 3200;
    /** The largest turn of a shape either way, in degrees. */
    private static final int MAX_ROTATION = 3600;

    /** Whether a shape may be h points high. */
    public static boolean checkShapeHeight( double h )
    {
        // Zero is allowed. A negative value or NaN fails the tests.
        return h >= 0 && h <= MAX_SIZE;
    }

    public static boolean checkShapeWidth( double w )
    {
        return w >= 0 && w <= MAX_SIZE;
    }

    /** Whether a shape may be scaled to k percent of its height. */
    public static boolean checkShapeScaleHeight( int k )
    {
        // A scale of zero fails, unlike a width or height of zero.
        return k > 0 && k <= MAX_SCALE;
    }

    public static boolean checkShapeScaleWidth( int k )
    {
        return k > 0 && k <= MAX_SCALE;
    }

    /** Whether a shape may be turned by i degrees. */
    public static boolean checkRotation( int i )
    {
        // Both ends, -3600 and 3600, are allowed.
        return i >= -MAX_ROTATION && i <= MAX_ROTATION;
    }

    /**
     * The 0xRRGGBB value of a colour property. A plain value holds red in its low byte, then green
     * and blue; a palette or scheme index is looked up in the client's palette. A system colour, an
     * index outside the palette, or an index without a client gives defaultRGB.
     */
    public static int getRGB( DrawingClient client, int color, int defaultRGB )
    {
        // The system flag is tested first, so a value with both it and an index flag gives
        // defaultRGB.
        if(( color & SYSTEM_INDEX ) != 0 )
            return defaultRGB;
        if(( color & ( PALETTE_INDEX | SCHEME_INDEX )) != 0 )
        {
            // A scheme index keeps only its low byte, and a palette index its low two bytes. For
            // example, 0x08000105 reads index 5 and 0x01000105 reads index 261.
            int index = ( color & SCHEME_INDEX ) != 0 ? color & 0xFF : color & 0xFFFF;
            Palette palette = client != null ? client.getPalette() : null;
            if( palette == null || index >= Palette.getNumColors() )
                return defaultRGB;
            return palette.getRGB( index ) & 0xFFFFFF;
        }
        // Red is the low byte, so 0x00FF8040 gives red 0x40, green 0x80 and blue 0xFF.
        return Palette.RGB( color & 0xFF, ( color >> 8 ) & 0xFF, ( color >> 16 ) & 0xFF );
    }

    /** The copy recorded for the item in the context (the item itself when it has none); null for null. */
    public static app.codec.DstCopyable getDstCopy( app.codec.DstCopyable item, app.codec.CopyContext context )
    {
        return app.codec.CopyUtil.getDstCopy( item, context );
    }
}
