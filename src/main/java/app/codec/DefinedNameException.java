package app.codec;

import com.mirafen.CellException;

/**
 * The base of the name errors: invalid or duplicate sheet, object, field and item names.
 */
public class DefinedNameException extends CellException
{
	/**
	 * The type names which name error this is.
	 */
	public DefinedNameException(CellException.EType type)
	{
		super(type);
	}
}
