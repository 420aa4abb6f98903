package app.drawing.shapes;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.geometry.Pen;

/**
 * Line settings of a shape: the line colour with its opacity, and whether the shape has a line at
 * all.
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
        // The owner is shared, not copied, so both pens read colours through the same client's
        // palette.
        owner = other.owner;
        lineColor = other.lineColor;
        lineOpacity = other.lineOpacity;
        lined = other.lined;
    }

    /** True when the shape has no line. */
    public boolean isNull()
    {
        return !lined;
    }

    /** The line colour in RGBA format: the opacity in the top byte. */
    public int getColor()
    {
        // The opacity fills the top byte; the default 1.0 gives 0xFF, a fully opaque line.
        return ShapeUtil.getRGB( owner != null ? owner.m_client : null, lineColor, 0 ) |
                (( int )( lineOpacity * 255.0f ) << 24 );
    }

    ////////////////////////////////////////////////////////////////////////////

    ShapeOwner owner;
    int lineColor;
    double lineOpacity = 1.0;
    /**
     * A new pen has a line until lined is cleared.
     */
    boolean lined = true;
}
