package chart;

import app.codec.CellStringException;
import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.PropertyOwner;
import app.geometry.Font2;
import app.geometry.FontFormat;
import app.geometry.FontProperties;
import app.codec.SheetSource;

/**
 * Font format properties extended by the auto scale property.
 */
public class AutoScaleProps extends FontFormat
{
    /**
     * The auto scale property.
     */
    public static final FontProperties.EProperty eAutoScale = new FontProperties.EProperty();

    private boolean autoScale;

    public AutoScaleProps(SheetSource parent)
    {
        super(parent);
    }

    public Copyable newInstance(CopyContext cc)
    {
        return new AutoScaleProps((SeriesFormat)ChartLimits.getDstCopy((SeriesFormat)getSource(), cc));
    }

    public boolean isAutoScale()
    {
        return autoScale;
    }

    public void setAutoScale(boolean bAutoScale)
    {
        autoScale = bAutoScale;
        setDefineProp(eAutoScale, true);
    }

    public String toString()
    {
        return super.toString();
    }

    /**
     * Validates a property; font properties that the super class rejects
     * are accepted here.
     *
     * @param property the property
     */
    public void validateProperty(PropertyOwner.EProperty property) throws CellStringException
    {
        try
        {
            super.validateProperty(property);
        }
        catch(CellStringException ex)
        {
            // If not super property, validate in this object
            if (!(property instanceof FontProperties.EProperty))
                throw ex;
        }
    }


    /**
     * Merges the state of deFont into this object.
     * <p>
     * If the auto scale property is not used yet, it is taken from deFont.
     * Otherwise it stays defined only if it was defined and both values are equal.
     *
     * @param deFont the source Font2 object
     */
    public void add(Font2 deFont)
    {
        // add the super properties to the target
        super.add(deFont);

        // Then add this objects properties
        if (isUseProp(eAutoScale))
        {
            // After the first merge, auto scale stays defined only while every merged font agrees
            // with the current value.
            setDefineProp(eAutoScale,   isDefineProp(eAutoScale) &&
                                        autoScale == deFont.isFontBasis());
        }
        else
        {
            setAutoScale(deFont.isFontBasis());
        }
    }

    /**
     * Copies the defined property values to <code>Font2 deFont</code>.
     *
     * @param deFont a destination Font2
     */
    public void get(Font2 deFont)
    {
        // get the super properties
        super.get(deFont);

        // The auto-scale setting is written before the size check, so a basis created here is
        // reinitialised when a size is also defined.
        if (isUsed())
        {
            if (isDefineProp(eAutoScale))
            {
                if (autoScale)
                {
                    // auto scale on: create the font basis
                    deFont.createFontBasis();
                }
                else
                {
                    // auto scale off: clear the font basis
                    deFont.clearFontBasis();
                }
            }

            // a defined size resets an existing font basis
            if (isDefineProp(eSize) && deFont.isFontBasis())
                deFont.initFontBasis();

        }

    }

    /**
     * Takes the property values from deFont.
     *
     * @param deFont the source font
     */
    public void set(Font2 deFont)
    {
        super.set(deFont);

        setAutoScale(deFont.isFontBasis());
    }

    public void copy(CopySource source, CopyContext cc) {
        AutoScaleProps src = (AutoScaleProps) source;
        super.copy(src, cc);
        autoScale = src.autoScale;
    }

}
