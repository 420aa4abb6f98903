/*
 * Declares the size, scale, aspect-lock and rotation values of a shape, with one EProperty
 * constant per value. ShapeSize uses these constants to mark which values are defined.
 */
package app.drawing.shapes;

import app.codec.CellStringException;
import app.codec.PropertyOwner;
import com.mirafen.CellException;

public interface ShapeSizing extends PropertyOwner
{
    double getHeight();

    double getOriginalHeight();

    double getOriginalWidth();

    int getRotation();

    int getScaleHeight();

    int getScaleWidth();

    double getWidth();

    boolean isLockAspectRatio();

    boolean isScaleRelativeToOriginalSize();

    void setHeight( double d ) throws CellStringException, CellException;

    void setLockAspectRatio( boolean flag );

    void setScaleRelativeToOriginalSize( boolean flag );

    void setRotation( int i ) throws CellStringException, CellException;

    void setScaleHeight( int i ) throws CellStringException, CellException;

    void setScaleWidth( int i ) throws CellStringException, CellException;

    void setWidth( double d ) throws CellStringException, CellException;

    /**
     * Each constant is a separate instance created once when the interface is initialized.
     */
    public final static EProperty
    eHeight = new EProperty(),
    eWidth = new EProperty(),
    eScaleHeight = new EProperty(),
    eScaleWidth = new EProperty(),
    eOriginalHeight = new EProperty(),
    eOriginalWidth = new EProperty(),
    eLockAspectRatio = new EProperty(),
    eScaleRelativeToOriginalSize = new EProperty(),
    eRotation = new EProperty();


    public static final class EProperty extends PropertyOwner.EProperty
    {    public int getNextPosition()        {
        // The counter is static, so it is shared by every EProperty. Each call returns the next
        // value starting at 0, no matter which constant it is called on.
        return positionCounter++;        }

        private static int positionCounter = 0;
    }

}
