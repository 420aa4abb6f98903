package app.codec;

import com.mirafen.CellException;

/**
 * CellStringException.
 */
public class CellStringException extends CellException {
    /** Generic */
    public static final CellException.EType eGeneric = new CellException.EType(CellFormat.class, 0x40000000,
         (short)2);
    /** StringTooLong */
    public static final CellException.EType eStringTooLong = new CellException.EType(CellFormat.class, 0x40000001, (short)25);
    
    /**
     * Creates a new instance of CellStringException.
     */
    public CellStringException() {
        // The no-argument form always uses eGeneric; eStringTooLong is only used when a caller
        // passes it to the typed constructor.
        this(eGeneric);
    }
    
    /**
     * Creates a new instance of CellStringException.
     *
     * @param e the exception type
     */
    public CellStringException(CellException.EType e) {
        super(e);
    }
}
