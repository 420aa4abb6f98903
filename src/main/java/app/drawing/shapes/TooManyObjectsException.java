package app.drawing.shapes;

import app.codec.CellFunctionException;

import com.mirafen.CellException;

/**
 * Defines only the eTooManyObjects type and declares no constructor.
 */
public class TooManyObjectsException extends CellFunctionException
{

	/**
	 * The maximum number of objects has been exceeded.
	 */
	public static final CellException.EType eTooManyObjects
			= new CellException.EType(ShapeResources.class, 1073741834, (short) 36);

}
