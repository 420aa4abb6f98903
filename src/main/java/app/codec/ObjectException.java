/*
 * Object error whose default constructor uses eGeneric, built against the CellFormat class. The
 * second constructor passes any other type to DefinedNameException.
 */
package app.codec;

import com.mirafen.CellException;

public class ObjectException extends DefinedNameException
{
	static Class cellFormatClass;

	public static final CellException.EType eGeneric = new CellException.EType( cellFormatClass != null ? cellFormatClass : ( cellFormatClass = new CellFormat[ 0 ].getClass().getComponentType() ), 1073741891, ( short )57 );

	public ObjectException()
	{
		this( eGeneric );
	}

	public ObjectException( final CellException.EType type )
	{
		super( type );
	}
}
