package app.codec;

import com.mirafen.CellException;

/**
 * Both constructors hand the exception type to GenericCellException; the default is this class's
 * own eGeneric.
 */
public class CellFunctionException extends GenericCellException {

    /** Generic */
    public static final CellException.EType eGeneric = new CellException.EType(CellFormat.class, 0x40000004,
     (short)35); 

    /**
     * Creates a new instance of CellFunctionException.
     *
     * @param e the exception type
     */
    public CellFunctionException(CellException.EType e) {
        super(e);
    }

    /**
     * Creates a new instance of CellFunctionException.
     */
    public CellFunctionException() {
        this(eGeneric);
    }
}
