/*
 * Edits a shape's size, scale, aspect lock and rotation as a property set in which each value
 * carries a defined flag. put loads every value from a top-level anchored shape and marks all of
 * them defined. add then clears the flag of each value that differs on another shape, so the flags
 * mark values equal across every top-level anchored shape passed in. get writes the defined values
 * back, resizing the anchor in EMUs and storing the flags and rotation as shape properties.
 * Setters validate through ShapeUtil, throw CellStringException on rejected input and record which
 * values the next get applies.
 */
package app.drawing.shapes;

import app.codec.CellStringException;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.FormatBase;
import app.codec.PropertyOwner;
import app.geometry.LongRect;
import app.geometry.LongSize;

import R.ClientAnchor;

public class ShapeSize extends FormatBase implements ShapeSizing, ShapeOptionsHolder
{
    public ShapeSize( DrawingContainer context )
    {
        super( context );
        init ();;
    }

    @Override
    public Copyable newInstance( app.codec.CopyContext context )
    {
        // Copying through the codec is not supported for this type; both copy entry points throw.
        throw new UnsupportedOperationException ();
    }

    @Override
    public void copy( CopySource source, app.codec.CopyContext context )
    {
        throw new UnsupportedOperationException ();
    }

    /**
     * Scale percentages start at 100, which get turns into a factor of 100/100 and so leaves sizes
     * unchanged.
     */
    public void init()
    {
        super.init ();;
        scaleHeight = 100;
        scaleWidth = 100;
    }

    public double getHeight()
    {
        return height;
    }

    public double getOriginalHeight()
    {
        return originalHeight;
    }

    public double getOriginalWidth()
    {
        return originalWidth;
    }

    public int getRotation()
    {
        return rotation;
    }

    public int getScaleHeight()
    {
        // With relative scaling the percentage is taken from the original size and truncated:
        // height 75 over an original of 50 gives 150. Otherwise the result is 100, whatever
        // setScaleHeight stored.
        return scaleRelativeToOriginal ?
                ( int ) ( 100.0 * height / originalHeight ) : 100;
    }

    public int getScaleWidth()
    {
        return scaleRelativeToOriginal ?
                ( int ) ( 100.0 * width / originalWidth ) : 100;
    }

    public double getWidth()
    {
        return width;
    }

    public boolean isLockAspectRatio()
    {
        return lockAspectRatio;
    }

    public boolean isScaleRelativeToOriginalSize()
    {
        return scaleRelativeToOriginal;
    }

    /**
     * With the aspect lock, width follows in proportion: width 40 and height 20 with h = 30 gives
     * width 60. Clearing eWidth makes get take the width from the anchor's own ratio instead of
     * this value, and clearing eScaleHeight stops get treating the stored scale as set.
     */
    public void setHeight( double h ) throws CellStringException
    {
        if( !ShapeUtil.checkShapeHeight( h ) )
            throw new CellStringException ();

        if( lockAspectRatio )
        {
            width = ( h * width ) / height;
            setDefineProp( eWidth, false );
        }
        height = h;
        setDefineProp( eHeight, true );
        setDefineProp( eScaleHeight, false );
    }

    public void setLockAspectRatio( boolean flag )
    {
        lockAspectRatio = flag;
        setDefineProp( eLockAspectRatio, true );
    }

    public void setRotation( int i ) throws CellStringException
    {
        if( !ShapeUtil.checkRotation( i ) )
            throw new CellStringException ();

        rotation = i;
        setDefineProp( eRotation, true );
    }

    public void setScaleHeight( int k ) throws CellStringException
    {
        if( !ShapeUtil.checkShapeScaleHeight( k ) )
            throw new CellStringException ();

        // The base is the original height under relative scaling, else the current height;
        // original 50 with k = 200 gives 100. eHeight keeps its flag, so get uses this new height
        // when eHeight is set and otherwise scales the anchor's height by k.
        double newHeight = ( scaleRelativeToOriginal ?
                originalHeight : height ) * k / 100D;
        if( lockAspectRatio )
        {
            width = ( newHeight * width ) / height;
            setDefineProp( eWidth, false );
        }
        height = newHeight;
        scaleHeight = k;
        setDefineProp( eScaleHeight, true );
    }

    public void setScaleRelativeToOriginalSize( boolean flag )
    {
        scaleRelativeToOriginal = flag;
        setDefineProp( eScaleRelativeToOriginalSize, true );
    }

    public void setScaleWidth( int l ) throws CellStringException
    {
        if( !ShapeUtil.checkShapeScaleWidth( l ) )
            throw new CellStringException ();

        double newWidth = ( scaleRelativeToOriginal ?
                originalWidth : width ) * l / 100D;
        if( lockAspectRatio )
        {
            // Height is computed from the old width before width is replaced, which keeps the
            // ratio: width 40, height 20 and a new width of 60 give height 30.
            height = ( newWidth * height ) / width;
            setDefineProp( eHeight, false );
        }
        width = newWidth;
        scaleWidth = l;
        setDefineProp( eScaleWidth, true );
    }

    public void setWidth( double w ) throws CellStringException
    {
        if( !ShapeUtil.checkShapeWidth( w ) )
            throw new CellStringException ();

        // Mirror of setHeight: height follows the old ratio, and clearing eHeight lets get take
        // the height from the anchor's ratio.
        if( lockAspectRatio )
        {
            height = ( w * height ) / width;
            setDefineProp( eHeight, false );
        }
        width = w;
        setDefineProp( eWidth, true );
        setDefineProp( eScaleWidth, false );
    }

    @Override
    public void validateProperty( PropertyOwner.EProperty property ) throws CellStringException
    {
        // Only the size constants declared in ShapeSizing are accepted; any other property is
        // rejected.
        if( !( property instanceof ShapeSizing.EProperty ) )
            throw new CellStringException ();
    }

    /**
     * Only top-level anchored shapes are resized; other shapes receive just the aspect lock, the
     * relative-scale flag and the rotation. Sizes start from the anchor's current rectangle and
     * are replaced only where defined.
     */
    public void get( ShapeSpec pageField )
    {
        if( pageField.isTopLevel () && pageField.isAnchored () )
        {
            final LongRect rect = new LongRect ();
            pageField.m_dg.getClient ().getRectEMUs( pageField.getClientAnchorReadOnly (), rect );
            long widthEmu = rect.getWidth ();
            long heightEmu = rect.getHeight ();
            // sizes are kept in points; 12700 EMUs per point
            if( isDefineProp( eHeight ) )
            {
                // Rounded to the nearest EMU: 10 points gives 127000.5, truncated to 127000.
                heightEmu = ( long ) (( ( height * 12700D ) + 0.5D ) );
                // The undefined side follows the anchor's current ratio: a 200000 by 100000
                // rectangle with height 10 points gives width 2.0 × 127000 + 0.5, truncated to
                // 254000.
                if( lockAspectRatio && !isDefineProp( eWidth ) )
                    widthEmu = ( long )( (( ( ( double ) rect.getWidth () / rect.getHeight () ) * ( height * 12700D ) ) + 0.5D));

            }
            if( isDefineProp( eWidth ) )
            {
                widthEmu = ( long )( (( ( width * 12700D ) + 0.5D ) ));
                if( lockAspectRatio && !isDefineProp( eHeight ) )
                    heightEmu = ( long )( (( ( ( double ) rect.getHeight () / rect.getWidth () ) * ( width * 12700D ) ) + 0.5D));

            }
            // A scale applies only when no explicit size is defined, using integer EMUs: 100000 at
            // 150 percent becomes 150000.
            if( isDefineProp( eScaleHeight ) && !isDefineProp( eHeight ) )
                heightEmu = ( heightEmu * scaleHeight ) / 100L;

            if( isDefineProp( eScaleWidth ) && !isDefineProp( eWidth ) )
                widthEmu = ( widthEmu * scaleWidth ) / 100L;

            // The anchor is written only when a size changed; releaseClientAnchor follows in both
            // cases.
            if( widthEmu != rect.getWidth () || heightEmu != rect.getHeight () )
            {
                final ClientAnchor anchor = pageField.getClientAnchor ();
                pageField.m_dg.getClient ().setSizeEMUs( anchor, widthEmu, heightEmu );
            }
            pageField.releaseClientAnchor ();
            if( isDefineProp( eLockAspectRatio ) )
                pageField.putBool(( short ) 120, lockAspectRatio );

            if( isDefineProp( eScaleRelativeToOriginalSize ) )
                pageField.putBool(( short ) 827, scaleRelativeToOriginal );

            if( isDefineProp( eRotation ) )
                pageField.putDouble(( short ) 4, rotation );

            pageField.invalidateObjLayout ();
        }
        else
        {
            if( isDefineProp( eLockAspectRatio ) )
                pageField.putBool(( short ) 120, lockAspectRatio );

            if( isDefineProp( eScaleRelativeToOriginalSize ) )
                pageField.putBool(( short ) 827, scaleRelativeToOriginal );

            if( isDefineProp( eRotation ) )
                pageField.putDouble(( short ) 4, rotation );

            pageField.invalidateObjLayout ();
        }
    }

    /**
     * Only top-level anchored shapes load values; for other shapes the object and its flags stay
     * as they were. Dividing by 12700 turns EMUs into points: 254000 EMUs gives 20 points.
     */
    public void put( ShapeSpec pageField )
    {
        if( pageField.isTopLevel () && pageField.isAnchored () )
        {
            setDefineProp( eHeight, true );
            setDefineProp( eWidth, true );
            setDefineProp( eOriginalHeight, true );
            setDefineProp( eOriginalWidth, true );
            setDefineProp( eScaleHeight, true );
            setDefineProp( eScaleWidth, true );
            setDefineProp( eLockAspectRatio, true );
            setDefineProp( eScaleRelativeToOriginalSize, true );
            setDefineProp( eRotation, true );
            final LongSize size = new LongSize ();
            pageField.m_dg.getClient ().getSizeEMUs( pageField.getClientAnchorReadOnly (), size );
            width = size.cx / 12700D;
            height = size.cy / 12700D;
            pageField.getOriginalSizeEMUs( size );
            originalWidth = size.cx / 12700D;
            originalHeight = size.cy / 12700D;
            lockAspectRatio = pageField.getBool(( short ) 120 );
            scaleRelativeToOriginal = pageField.getBool(( short ) 827 );
            // The cast truncates toward zero, so a stored 45.9 becomes 45.
            rotation = ( int ) pageField.getDouble(( short ) 4 );
        }
    }

    /**
     * Each check keeps a flag only if it is already set and this shape holds an equal value, with
     * sizes compared exactly as doubles; a flag once cleared stays cleared. Shapes that are not
     * top-level and anchored change nothing.
     */
    public void add( ShapeSpec pageField )
    {
        if( pageField.isTopLevel () && pageField.isAnchored () )
        {
            final LongSize size = new LongSize ();
            pageField.m_dg.getClient ().getSizeEMUs( pageField.getClientAnchorReadOnly (), size );
            if( isDefineProp( eHeight ) )
                setDefineProp( eHeight, height == size.cy / 12700D );
            if( isDefineProp( eWidth ) )
                setDefineProp( eWidth, width == size.cx / 12700D );
            pageField.getOriginalSizeEMUs( size );
            if( isDefineProp( eOriginalHeight ) )
                setDefineProp( eOriginalHeight, originalHeight == size.cy / 12700D );
            if( isDefineProp( eOriginalWidth ) )
                setDefineProp( eOriginalWidth, originalWidth == size.cx / 12700D );
            // Under the shape's relative scaling a scale flag survives only if the matching
            // original size still matched; otherwise the flag stays set.
            if( isDefineProp( eScaleHeight ) )
                setDefineProp( eScaleHeight, pageField.getBool(( short ) 827 ) ?
                        isDefineProp( eOriginalHeight ) : true );
            if( isDefineProp( eScaleWidth ) )
                setDefineProp( eScaleWidth, pageField.getBool(( short ) 827 ) ?
                        isDefineProp( eOriginalWidth ) : true );
            if( isDefineProp( eLockAspectRatio ) )
                setDefineProp( eLockAspectRatio, lockAspectRatio == pageField.getBool(( short ) 120 ) );
            if( isDefineProp( eScaleRelativeToOriginalSize ) )
                setDefineProp( eScaleRelativeToOriginalSize,
                               scaleRelativeToOriginal == pageField.getBool(( short ) 827 ) );
            if( isDefineProp( eRotation ) )
                setDefineProp( eRotation, rotation == pageField.getInt(( short ) 4 ) );
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    protected boolean lockAspectRatio;
    protected boolean scaleRelativeToOriginal;
    protected int rotation;
    /**
     * Percentages last stored by init or the scale setters; get applies them, while getScaleHeight
     * and getScaleWidth compute their result from the sizes instead.
     */
    protected int scaleHeight;
    protected int scaleWidth;
    /**
     * Sizes in points, taken from EMUs divided by 12700.
     */
    protected double height;
    protected double originalHeight;
    protected double originalWidth;
    protected double width;

}
