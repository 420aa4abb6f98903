/*
 * Declares the error types for grouping and subtotal settings as shared constants, each built from
 * the pivot resource class. A grouping error can be created with or without one of these types,
 * and the type is passed on to the base error class.
 */
package pivot;

import R.CellErrors;

import com.mirafen.CellException;

/**
 * Error messages specific to pivot.
 */
public class GroupingErrors extends CellErrors
{
    public static final CellException.EType eFieldUsedMultipleTimes = new CellException.EType (PivotResources.class, 1);
    public static final CellException.EType eCannotUseCustomSubtotals = new CellException.EType (PivotResources.class, 1);
    public static final CellException.EType eCannotUseAlternateBifStorage = new CellException.EType (PivotResources.class, 1);

    public GroupingErrors ()
    {
    }

    public GroupingErrors (CellException.EType exceptionType)
    {
        super (exceptionType);
    }
}  // end public class GroupingErrors
