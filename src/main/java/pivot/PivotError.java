/*
 * Defines a name-validation exception with three error kinds, for invalid item, field and pivot
 * range names. Each kind is a CellException.EType keyed to PivotResources by a numeric id.
 */
package pivot;

import app.codec.DefinedNameException;

import com.mirafen.CellException;

public class PivotError extends DefinedNameException
{
    public static final CellException.EType eInvalidItemName;
    public static final CellException.EType eInvalidFieldName;
    public static final CellException.EType eInvalidPivotRangeName;

    public PivotError(final CellException.EType eType) {
        super(eType);
    }

    static {
        eInvalidItemName = new CellException.EType(PivotResources.class, 1073741837);
        eInvalidFieldName = new CellException.EType(PivotResources.class, 1073741836);
        eInvalidPivotRangeName = new CellException.EType(PivotResources.class, 1073741844);
    }
}
