/*
 * Defines a cell exception type for regrouping, built once at class load from ShapeResources and a
 * fixed code, and passed to the constructor.
 */
package app.drawing.shapes;

import app.codec.GenericCellException;
import com.mirafen.CellException;

public class RegroupError extends GenericCellException
{

	public RegroupError(CellException.EType errorTypeID)
	{
		super(errorTypeID);
	}

	/**
	 * Error type bound to ShapeResources with code 0x4000000e.
	 */
	public static final CellException.EType eRegroupUnavailable;

	static
	{
		eRegroupUnavailable = new CellException.EType(
				ShapeResources.class, 0x4000000e);
	}
}
