/*
 * Format error whose default constructor uses the shared eGeneric type, which is built once
 * against the CellFormat class.
 */
package app.codec;

import com.mirafen.CellException;

public class FormatException extends CellException
{
	static Class cellFormatClass;

	public static final CellException.EType eGeneric = new CellException.EType( cellFormatClass != null ? cellFormatClass : ( cellFormatClass = new CellFormat[ 0 ].getClass().getComponentType() ), 1073741826, ( short )16 );

	public FormatException()
	{
		super( eGeneric );
	}
}
