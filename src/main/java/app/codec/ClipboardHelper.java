package app.codec;

import com.mirafen.CellException;

/**
 * Exception type whose no-argument constructor always tags the instance with eGeneric, the type
 * declared in this class.
 */
public class ClipboardHelper extends CellException {

    /** Generic exception type. */
    public static final CellException.EType eGeneric = new CellException.EType(CellFormat.class, 0x40000021, (short) 23);
    
    /**
     * Creates a new ClipboardHelper.
     */
    public ClipboardHelper() {
        this(eGeneric);
    }
    
    /**
     * Creates a new instance of ClipboardHelper.
     *
     * @param e the exception type
     */
    public ClipboardHelper(CellException.EType e) {
        super(e);
    }
}
