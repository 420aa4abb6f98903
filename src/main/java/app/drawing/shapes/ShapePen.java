package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.geometry.Pen;

/**
 * Line settings of a shape, read from its shape properties: the line colour with its opacity, and
 * whether the shape has a line at all.
 */
public class ShapePen extends Pen
{
    public ShapePen()
    {
    }

    @Override
    public Copyable newInstance( CopyContext context )
    {
        return new ShapePen();
    }

    @Override
    public void copy( CopySource source, CopyContext context )
    {
        copy(( ShapePen ) source );
    }

    /**
     * Shallow copy: the owner is shared with the other instance.
     */
    public void copy( ShapePen other )
    {
        owner = other.owner;
        lineColor = other.lineColor;
        lineOpacity = other.lineOpacity;
        lined = other.lined;
    }

    /**
     * Reads the line properties; the shape owner resolves palette colours.
     */
    public void set( ShapeOwner shapeOwner, PathData data )
    {
        owner = shapeOwner;
        lineColor = data.getInt(( short ) 448 );
        lineOpacity = data.getDouble(( short ) 449 );
        lined = data.getBool(( short ) 508 );
    }

    /** True when the shape has no line. */
    public boolean isNull()
    {
        return !lined;
    }

    /** The line colour in RGBA format: the opacity in the top byte. */
    public int getColor()
    {
        return ShapeUtil.getRGB( owner != null ? owner.m_client : null, lineColor, 0 ) |
                (( int )( lineOpacity * 255.0f ) << 24 );
    }

    ////////////////////////////////////////////////////////////////////////////

    ShapeOwner owner;
    int lineColor;
    double lineOpacity = 1.0;
    boolean lined = true;
}
