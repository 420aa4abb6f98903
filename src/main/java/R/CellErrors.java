package R;

import app.codec.CellErrorException;
import com.mirafen.CellException;

/**
Error types raised by the workbook engine. <BR>
@see com.mirafen.CellException
*/
public class CellErrors extends CellErrorException
{
	/**
		A cell instance was joined with other cell instances to form a
        merged cell.
	*/
	public static final CellException.EType ePartialMergedCell = new CellException.EType(LocalStrings.class, 1073741838, (short) 53);

	/**
		The shift direction caused a cell to be shifted off the workbook range.
	*/
	public static final CellException.EType eInsertShiftOffWorkbook = new CellException.EType(LocalStrings.class, 1073741842, (short) 13);

	/**
		An array formula instance was joined with other cell instances to form an
        array formula.
	*/
	public static final CellException.EType ePartialArrayFormula = new CellException.EType(LocalStrings.class, 1073741839, (short) 49);

	/**
		A range copy (i.e., paste) operation could not be performed because
		the paste range does not fit inside the destination sheet.
	*/
	public static final CellException.EType ePasteOverflowsSheet = new CellException.EType(LocalStrings.class, 1073741844, (short) 28);

    /**
		An extraction operation could not be performed with the given
		selection range.
	*/
	public static final CellException.EType eBadExtractRange = new CellException.EType(LocalStrings.class, 1073741845);

	/**
		A freeze panes operation could not be performed with the given
		selection range.
	*/
	public static final CellException.EType eFreezePanesConflict = new CellException.EType(LocalStrings.class, 1073741835);

	/**
		The object is invalid.
	*/
	public static final CellException.EType eInvalidObject = new CellException.EType(LocalStrings.class, 1073741855, (short) 37);

	/**
	 * Creates an error without a type.
	 */
	public CellErrors() {}

    /**
     * Creates an error of the given type, such as one of the constants above. Each constant pairs
     * a LocalStrings message key with an optional short code; eBadExtractRange and
     * eFreezePanesConflict have no code.
     */
    public CellErrors(CellException.EType anEType)
    {super(anEType);}
}
