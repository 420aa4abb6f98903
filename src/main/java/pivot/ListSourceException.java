package pivot;

import com.mirafen.CellException;

/**
 * A pivot list source refused: the list is no range of cells, or it can't hold a pivot's records.
 */
public class ListSourceException extends CellException
{
    /** The list text or formula names no range of cells. */
    public static final CellException.EType eNotARange = new CellException.EType(PivotResources.class, 0x40000020);

    /**
     * The type says which refusal it is, such as eNotARange.
     */
    public ListSourceException(CellException.EType type)
    {
        super(type);
    }
}
