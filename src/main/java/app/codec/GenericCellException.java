package app.codec;

import com.mirafen.CellException;

/**
 * The base of the typed cell exceptions; the no-argument form carries no type.
 */
public class GenericCellException extends CellException {

    public GenericCellException() {
        super();
    }

    /**
     * The typed form; the type goes unchanged to the CellException constructor.
     */
    public GenericCellException(CellException.EType type) {
        super(type);
    }
}
