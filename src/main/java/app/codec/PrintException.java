package app.codec;

import com.mirafen.CellException;

/**
 * Printing error with three shared types, each built against the CellFormat class. The default
 * constructor uses eGeneric, another constructor takes one of the other types, and the Throwable
 * constructor hands an underlying cause to CellException.
 */
public class PrintException extends CellException
{
	static Class cellFormatClass;

	public static final EType eGeneric = new EType( cellFormatClass != null ? cellFormatClass : ( cellFormatClass = new CellFormat[ 0 ].getClass().getComponentType() ), 1073741858, ( short )24 );
	public static final EType eMarginsDontFit = new EType( cellFormatClass != null ? cellFormatClass : ( cellFormatClass = new CellFormat[ 0 ].getClass().getComponentType() ), 1073741856, ( short )22 );
	public static final EType eNothingToPrint = new EType( cellFormatClass != null ? cellFormatClass : ( cellFormatClass = new CellFormat[ 0 ].getClass().getComponentType() ), 1073741855, ( short )21 );

	public PrintException()
	{
		this( eGeneric );
	}

	public PrintException( final EType type )
	{
		super( type );
	}

	public PrintException( final Throwable e )
	{
		super( e );
	}
}
