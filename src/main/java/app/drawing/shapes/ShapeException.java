package app.drawing.shapes;

import app.codec.GenericCellException;

import com.mirafen.CellException;

/**
 * Thrown for operations that are not supported by shapes.
 */
public class ShapeException extends GenericCellException
{

	/**
	 * This function or method cannot be called on the object.
	 */
	public static final CellException.EType eNotSupportedByObject
			= new CellException.EType(ShapeResources.class, 1073741835);

	/**
	 * This function or method cannot be called on the grouped shape.
	 */
	public static final CellException.EType eNotSupportedByGroupedShape
			= new CellException.EType(ShapeResources.class, 1073741837);

	/**
	 * This function or method cannot be called on the shape range.
	 */
	public static final CellException.EType eNotSupportedByShapeRange
			= new CellException.EType(ShapeResources.class, 1073741836);

	/**
	 * Creates an exception of the specified type.
	 *
	 * @param type the exception type
	 */
	public ShapeException(CellException.EType type)
	{
		// The type is one of the EType constants above, each tied to a ShapeResources id, and is
		// handed to GenericCellException.
		super(type);
	}

}
