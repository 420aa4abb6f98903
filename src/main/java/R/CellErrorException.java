/*
 * Defines the exception for cell value errors, with three shared error kinds built once in the
 * static block. Each is tied to a number in the id range that LocalStrings uses, and two also pass
 * a short.
 */
package R;

import app.codec.CellStringException;

import com.mirafen.CellException;

/**
 * Special exception thrown in the event of certain cell value errors.
 */
public class CellErrorException extends CellStringException
{
	public static final CellException.EType eIllegalRange, eBadFormula, eBadRC;

	public CellErrorException(CellException.EType eIn)
	{
		super(eIn);
	}

	static
	{
		eIllegalRange = new CellException.EType(LocalStrings.class, 1073741853);
		eBadFormula = new CellException.EType(LocalStrings.class, 1073741848, (short)4);
		eBadRC = new CellException.EType(LocalStrings.class, 1073741841, (short)7);
	}
}
