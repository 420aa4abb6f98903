package pivot;

import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.CopyContext;
import app.codec.CellValue;
import app.codec.LocaleContext;
import app.codec.TextBuffer;

import R.Cell;

/**
 * A pivot item holding an error value
 */
public class ErrorItem extends PivotItem2
{
    private final int errorCode;

    /**
     * Creates an error item
     * @param errorCode     the error code
     * @param isExcel       true if the code is in Excel form and must be converted
     */
    ErrorItem(int errorCode, boolean isExcel)
    {
        // Excel-form codes are converted once here; stored codes are always internal.
        this.errorCode = isExcel ? Cell.cvtFromExcelError((short) errorCode) : errorCode;
    }

    /**
     * Creates a new error item with the same error code.
     */

    public Copyable sharedNewInstance(CopyContext context)
    {
       // The stored code is already internal, so no conversion is repeated.
       return new ErrorItem(errorCode, false);
    }

    protected Object getKey()
    {
        return new Integer(errorCode);
    }

    /*	Calculates the relative order of this pivot item to the supplied one.
     *	@param  source  the CopySource to compare to.
     *	@return         negative if this is less than source, positive if this is greater and 0
     *				        if they are equal.
     */
    public int compare(CopySource source)
    {
        int			deltaErrorCode;
        ErrorItem	errorItem;

        if (source instanceof ErrorItem)
        {
            errorItem = (ErrorItem)source;
            // Plain subtraction; internal codes are assumed small enough not to overflow.
            deltaErrorCode = errorCode - errorItem.errorCode;
            return deltaErrorCode;
        }
        else if (source instanceof DateTimeValue)
        {
            // Errors sort before date/time items and after every other item type.
            return -1;
        }

        return 1;
    } 

    /**
     * get the value as a buffer
     */
    protected TextBuffer getValueAsCharBuffer(LocaleContext fullLocaleInfo)
    {
        TextBuffer token = new TextBuffer();
        token.init(CellValue.getValueErrorToken((short) errorCode, fullLocaleInfo));
        return token;
    }


    protected int getErrorCode()
    {
        return errorCode;
    }

    protected void getValueInValue(CellValue value)
    {
        value.setError(errorCode);
    }


    protected int getSortingPriority()
    {
        // Sort priority among item kinds.
        return 4;
    }

    protected int compare(LocaleContext localeInfo, PivotItem2 item, boolean reverseOrder, boolean caseSensitive)
    {
        ErrorItem other = (ErrorItem) item;
        // Sorts error codes in descending order: a larger code returns -1 and comes first.
        return errorCode != other.errorCode ? errorCode <= other.errorCode ? 1 : -1 : 0;
    }
}
