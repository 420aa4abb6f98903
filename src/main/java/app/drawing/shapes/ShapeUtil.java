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

    /**
     * The 0xRRGGBB value of a colour property. A plain value holds red in its low byte, then green
     * and blue; a palette or scheme index is looked up in the client's palette. A system colour, an
     * index outside the palette, or an index without a client gives defaultRGB.
     */
    public static int getRGB( DrawingClient client, int color, int defaultRGB )
    {
        if(( color & SYSTEM_INDEX ) != 0 )
            return defaultRGB;
        if(( color & ( PALETTE_INDEX | SCHEME_INDEX )) != 0 )
        {
            int index = ( color & SCHEME_INDEX ) != 0 ? color & 0xFF : color & 0xFFFF;
            Palette palette = client != null ? client.getPalette() : null;
            if( palette == null || index >= Palette.getNumColors() )
                return defaultRGB;
            return palette.getRGB( index ) & 0xFFFFFF;
        }
        return Palette.RGB( color & 0xFF, ( color >> 8 ) & 0xFF, ( color >> 16 ) & 0xFF );
    }
}
