package pivot;

import com.mirafen.CellException;

/**
 * A criterion could not be read (CriterionList skips it).
 */
public class CriterionException extends CellException
{
    public CriterionException(CellException.EType type)
    {
        // The cell error type is handed to the base exception unchanged.
        super(type);
    }
}
