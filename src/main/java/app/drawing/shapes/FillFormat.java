/*
 * Loads a shape's fill settings from a PathData property set and hands them to painting code.
 * Either set overload binds the owner, and for a shape also the parent shape, before
 * readProperties runs. client() and blipStore() both read that owner, so set must run before the
 * color getters or any texture lookup. Colors come out as RGBA with the stored opacity in the top
 * byte. The texture is either shared through the group's texture store by GUID or taken from the
 * owner's image table.
 */
package app.drawing.shapes;

import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.Guid;
import app.geometry.Brush;

/**
 * Fill settings of a shape, read from its shape properties.
 */
public class FillFormat extends Brush implements ShapeFormat
{
    public FillFormat()
    {
    }

    @Override
    public Copyable newInstance( app.codec.CopyContext context )
    {
        return new FillFormat();
    }

    @Override
    public void copy( CopySource source, app.codec.CopyContext context )
    {
        copy(( FillFormat ) source );
    }

    /**
     * Field-by-field assignment, so the copy refers to the same parent shape, owner and texture
     * object as other rather than to duplicates.
     */
    public void copy( FillFormat other )
    {
        parentShape = other.parentShape;
        owner = other.owner;
        fillType = other.fillType;
        fillColor = other.fillColor;
        fillOpacity = other.fillOpacity;
        filled = other.filled;
        patternColor = other.patternColor;
        patternOpacity = other.patternOpacity;
        angle = other.angle;
        focus = other.focus;
        fillToBottom = other.fillToBottom;
        fillToLeft = other.fillToLeft;
        fillToRight = other.fillToRight;
        fillToTop = other.fillToTop;
        blipResource = other.blipResource;
    }

    @Override
    public BlobResource getTexture()
    {
        return blipResource;
    }

    /**
     * The owner is taken from the shape itself, so after this call color lookup and the texture
     * store go through the shape's owner.
     */
    public void set( ShapeSpec shape, PathData data )
    {
        parentShape = shape;
        owner = parentShape.owner;
        readProperties( data );
    }

    public void set( ShapeOwner shapeOwner, PathData data )
    {
        // A fill set up for an owner rather than a shape keeps no parent shape.
        parentShape = null;
        owner = shapeOwner;
        readProperties( data );
    }

    /**
     * Only 0 and 1 pass; readProperties turns any other stored value into 0, so a fill read here
     * is either solid or pattern.
     */
    private static boolean isValidFillType( int k )
    {
        switch( k )
        {
            case 0:
            case 1:
                return true;
        }
        return false;
    }

    /**
     * Reads every field from its own property id in data, then resolves the texture. If id 390
     * holds neither a complex value nor a blip id, blipResource keeps whatever it held before.
     */
    private void readProperties( PathData data )
    {
        fillType = data.getInt(( short ) 384 );
        if( !isValidFillType( fillType ) )
            fillType = 0;

        fillColor = data.getInt(( short ) 385 );
        fillOpacity = data.getDouble(( short ) 386 );
        filled = data.getBool(( short ) 443 );
        patternColor = data.getInt(( short ) 387 );
        patternOpacity = data.getDouble(( short ) 388 );
        angle = data.getDouble(( short ) 395 );
        focus = data.getInt(( short ) 396 );
        fillToLeft = data.getDouble(( short ) 397 );
        fillToTop = data.getDouble(( short ) 398 );
        fillToRight = data.getDouble(( short ) 399 );
        fillToBottom = data.getDouble(( short ) 400 );

        if( data.isComplexValue(( short ) 390 ) )
        {
            final byte bytes[] = data.getByteBufferDirect(( short ) 390 ).array();
            // Buffers shorter than 25 bytes cannot hold the header and are skipped, leaving the
            // texture unresolved; a 125-byte buffer gives a GUID read from offset 8 and a 100-byte
            // blip copied from offset 25.
            if( bytes.length >= 25 )
            {
                final Guid guid = new Guid( bytes, 8 );
                // Reusing a texture already in the group's store by GUID lets shapes carrying the
                // same image share one BlobResource; a new one is registered below so later
                // lookups find it.
                blipResource = blipStore().getTexture( guid );
                if( blipResource == null )
                {
                    // the blip data follows a 25-byte header
                    final byte blipBytes[] = new byte[ bytes.length - 25 ];
                    System.arraycopy( bytes, 25, blipBytes, 0, blipBytes.length );
                    blipResource = new BlobResource(
                            data.getString(( short ) 391 ), blipBytes, guid, 255 );
                    blipStore().addTexture( blipResource );
                }
            }
        }
        else if( data.isBlipIDValue(( short ) 390 ) )
            blipResource = owner.m_imageTable.getImage( data.getInt(( short ) 390 ) - 1 ).getTexture();
    }

    ////////////////////////////////////////////////////////////////////////////
    // get methods

    // Return the fill color in RGBA format.
    public final int msofillColorAsRGBA()
    {
        // Opacity is scaled to 0..255, truncated and shifted into the top byte: 0.5 gives
        // (int)127.5 = 127, so 0x7F000000 is ORed with the RGB value from ShapeUtil.getRGB.
        return ShapeUtil.getRGB( client(), fillColor, 0xffffff ) |
                (( int )( fillOpacity * 255.0f ) << 24 );
    }

    // Return the fill back color in RGBA format.
    public final int msofillBackColorAsRGBA()
    {
        // Same packing as the fill color, using the pattern color and the pattern opacity.
        return ShapeUtil.getRGB( client(), patternColor, 0xffffff ) |
                (( int )( patternOpacity * 255.0f ) << 24 );
    }

    public final double msofillAngle()
    {
        return angle;
    }

    public final int msofillFocus()
    {
        return focus;
    }

    public final boolean msofFilled()
    {
        return filled;
    }

    public final int msofillType()
    {
        return fillType;
    }

    public boolean isSolid()
    {
        return fillType == 0;
    }

    public boolean isPattern()
    {
        return fillType == 1;
    }

    public boolean isTexture()
    {
        return fillType == 2;
    }

    /**
     * Depends only on the filled flag, so a solid fill type can still be hollow.
     */
    public boolean isHollow()
    {
        return !msofFilled();
    }

    public void setSolid()
    {
        fillType = 0;
    }

    public void invert()
    {
        // Swaps only the raw color values; both opacities stay where they were.
        int temp = fillColor;
        fillColor = patternColor;
        patternColor = temp;
    }

    protected final DrawingClient client()
    {
        return owner.m_client;
    }

    protected final TextureStore blipStore()
    {
        return TextureStore.forGroup(
                owner.getGroup() );
    }

    public int getFillColor()
    {
        return msofillColorAsRGBA();
    }

    public int getPatternColor()
    {
        return msofillBackColorAsRGBA();
    }

    public boolean isGradient()
    {
        return false;
    }

    public boolean isNamedTexture()
    {
        return false;
    }

    public boolean setFillColor( int rgba )
    {
        // The result tells callers whether anything changed. The argument goes straight into
        // fillColor and fillOpacity is left untouched, while the getters combine the two.
        if( fillColor == rgba )
            return false;

        fillColor = rgba;
        return true;
    }

    public boolean setPatternColor( int rgba )
    {
        if( patternColor == rgba )
            return false;

        patternColor = rgba;
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////

    ShapeSpec parentShape;
    /**
     * Assigned by either set overload; client() and blipStore() dereference it, so they throw
     * NullPointerException until set has run.
     */
    ShapeOwner owner;
    int fillType;
    int fillColor;
    double fillOpacity;
    boolean filled;
    int patternColor;
    double patternOpacity;
    double angle;
    int focus;
    double fillToBottom;
    double fillToLeft;
    double fillToRight;
    double fillToTop;
    /**
     * Null until readProperties resolves a texture; getTexture returns it as is.
     */
    BlobResource blipResource;

}
