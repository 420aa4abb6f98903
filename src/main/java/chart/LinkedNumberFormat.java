/*
 * Number format for a series that can follow its data source. While the linked flag is set,
 * setLinkedValueFormat copies a format in. Every explicit format setter here first applies its
 * format through the parent and then clears the flag, so a direct choice ends the link. Copying is
 * refused, and validation errors on number format properties are ignored.
 */
package chart;

import app.codec.CellFormat3;
import app.codec.CellFormat4;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.FormatException;
import app.codec.NumberFormats;
import app.codec.CellStringException;
import app.codec.PropertyOwner;

public class LinkedNumberFormat extends CellFormat4
{

    public LinkedNumberFormat(SeriesFormat seriesformat)
    {
        super(seriesformat);
        seriesFormat = seriesformat;
    }

    public Copyable newInstance(CopyContext copycontext)
    {
        throw new UnsupportedOperationException();
    }

    public void copy(CopySource copysource, CopyContext copycontext)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Errors for any NumberFormats.EProperty, eLinked included, are swallowed; other properties
     * still throw.
     */
    public void validateProperty(PropertyOwner.EProperty eproperty)
        throws CellStringException
    {
        try
        {
            super.validateProperty(eproperty);
        }
        catch(CellStringException cellstringexception)
        {
            if(!(eproperty instanceof NumberFormats.EProperty))
                throw cellstringexception;
        }
    }

    public boolean isLinkedToDataSource()
    {
        return linked;
    }

    /**
     * eLinked is flagged through setDefineProp whether the link is turned on or off, so false is
     * recorded as well as true.
     */
    public void setLinkedToDataSource(boolean flag)
    {
        linked = flag;
        setDefineProp(eLinked, true);
    }

    /**
     * Ignored when unlinked or given null. It calls setValueFormatObject directly, not the
     * setValueFormat override below, because that override clears the link this method relies on.
     */
    void setLinkedValueFormat(CellFormat3 cellformat3)
    {
        if(linked && cellformat3 != null)
            setValueFormatObject(cellformat3);
    }

    /**
     * Each setter from here down applies the format first and then unlinks, so after any of them
     * returns normally isLinkedToDataSource is false.
     */
    public void setGeneralFormat()
    {
        super.setGeneralFormat();
        setLinkedToDataSource(false);
    }

    public void setFractionFormat(NumberFormats.EFraction efraction)
    {
        super.setFractionFormat(efraction);
        setLinkedToDataSource(false);
    }

    public void setPercentFormat(int i)
    {
        super.setPercentFormat(i);
        setLinkedToDataSource(false);
    }

    public void setAccountingFormat(int i)
    {
        super.setAccountingFormat(i);
        setLinkedToDataSource(false);
    }

    public void setAccountingFormat(int i, int j)
    {
        super.setAccountingFormat(i, j);
        setLinkedToDataSource(false);
    }

    public void setCurrencyFormat(int i, NumberFormats.ENegative enegative)
    {
        super.setCurrencyFormat(i, enegative);
        setLinkedToDataSource(false);
    }

    public void setCurrencyFormat(int i, NumberFormats.ENegative enegative, int j)
    {
        super.setCurrencyFormat(i, enegative, j);
        setLinkedToDataSource(false);
    }

    public void setFixedFormat(int i, NumberFormats.ENegative enegative, boolean flag)
    {
        super.setFixedFormat(i, enegative, flag);
        setLinkedToDataSource(false);
    }

    public void setScientificFormat(int i)
    {
        super.setScientificFormat(i);
        setLinkedToDataSource(false);
    }

    /**
     * If the parent rejects the string with FormatException, the link stays as it was, since the
     * unlink call is skipped.
     */
    public void setCustomFormat(String s)
        throws FormatException
    {
        super.setCustomFormat(s);
        setLinkedToDataSource(false);
    }

    public void setCustomFormatLocal(String s)
        throws FormatException
    {
        super.setCustomFormatLocal(s);
        setLinkedToDataSource(false);
    }

    public void setPresetDateFormat(int i)
    {
        super.setPresetDateFormat(i);
        setLinkedToDataSource(false);
    }

    public void setPresetDateFormat(int i, int j)
    {
        super.setPresetDateFormat(i, j);
        setLinkedToDataSource(false);
    }

    public void setPresetTimeFormat(int i)
    {
        super.setPresetTimeFormat(i);
        setLinkedToDataSource(false);
    }

    public void setPresetTimeFormat(int i, int j)
    {
        super.setPresetTimeFormat(i, j);
        setLinkedToDataSource(false);
    }

    public void setPresetSpecialFormat(int i)
    {
        super.setPresetSpecialFormat(i);
        setLinkedToDataSource(false);
    }

    public void setPresetSpecialFormat(int i, int j)
    {
        super.setPresetSpecialFormat(i, j);
        setLinkedToDataSource(false);
    }

    public void setTextFormat()
    {
        super.setTextFormat();
        setLinkedToDataSource(false);
    }

    /**
     * This public path counts as a direct choice and unlinks, unlike setLinkedValueFormat.
     */
    public void setValueFormat(CellFormat3 cellformat3)
    {
        super.setValueFormat(cellformat3);
        setLinkedToDataSource(false);
    }

    public static final NumberFormats.EProperty eLinked = new NumberFormats.EProperty();
    private boolean linked;
    private SeriesFormat seriesFormat;


}
