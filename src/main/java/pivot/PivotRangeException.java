package pivot;

import com.mirafen.CellException;

/**
 * A change refused because the pivot table no longer stands on its sheet as laid out.
 */
public class PivotRangeException extends CellException
{
    /** The table is not laid out on its sheet (rscInvalidPivotRange). */
    public static final CellException.EType eInvalidPivotRange = new CellException.EType(PivotResources.class, 1073741866);
    /** A name typed for a page field that is the data field's (rscCannotMoveDataToPage). */
    public static final CellException.EType eCannotMoveDataToPage = new CellException.EType(PivotResources.class, 1073741831);

    /**
     * The type picks the message: one of the two types above, each tied to a PivotResources entry.
     */
    public PivotRangeException(CellException.EType type)
    {
        super(type);
    }
}
