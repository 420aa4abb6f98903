/*
 * Errors raised by sheet operations, such as a paste with several areas selected. Each constant
 * pairs a LocalStrings message ID with, for some of them, a short code passed to
 * CellException.EType.
 */
package R;

import app.codec.CellFunctionException;

import com.mirafen.CellException;

public class SheetOpException extends CellFunctionException
{
	/**
	 * Constants without a short code use the two-argument EType form.
	 */
	public static final CellException.EType eNoSingleRowColumnSource = new CellException.EType(LocalStrings.class,
			1073741861);
	public static final CellException.EType eNoMultipleSheets = new CellException.EType(LocalStrings.class, 1073741840,
			(short)35);
	public static final CellException.EType eOnlyOneArea = new CellException.EType(LocalStrings.class, 1073741843,
			(short)14);
	public static final CellException.EType eOnlyOneCell = new CellException.EType(LocalStrings.class, 1073741850,
			(short)14);
	public static final CellException.EType eLastSheet = new CellException.EType(LocalStrings.class, 1073741851);
	public static final CellException.EType eCopyPasteOverlap = new CellException.EType(LocalStrings.class, 1073741852);
	public static final CellException.EType eSheetsMustBeAdjacent = new CellException.EType(LocalStrings.class, 1073741868);
	public static final CellException.EType eCannotDeleteLastSheet = new CellException.EType(LocalStrings.class, 1073741869);

	public SheetOpException()
	{
	}

	public SheetOpException(CellException.EType type)
	{
		super(type);
	}
}
