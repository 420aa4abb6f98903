package R;

import com.mirafen.CellException;

/**
 * Thrown when a book is saved with an Excel template that cannot be read.
 */
public class TemplateException extends CellException
{
	/** The template file is missing or is no Excel file. */
	public static final CellException.EType eBadOrMissingExcelTemplate = new CellException.EType(LocalStrings.class, 0x4000002A);

	/**
	 * Passes the type and the cause of the failed read on to CellException unchanged.
	 */
	public TemplateException(CellException.EType type, Throwable cause)
	{
		super(type, cause);
	}
}
