/*
 * Exception for sheet-naming errors: each EType constant pairs LocalStrings with an id for its
 * localized message, and the constructor hands the chosen kind to DefinedNameException.
 */
package R;

import app.codec.DefinedNameException;

import com.mirafen.CellException;

/**
* Contains resource for localized exception errors.
*/
public  class  SheetErrors extends  DefinedNameException
{

   public static final CellException.EType eInvalidSheetName =
		new CellException.EType(LocalStrings.class , 0x40000023);


   public static final CellException.EType eInvalidCodeName =
		new CellException.EType(LocalStrings.class , 0x40000024);

	public SheetErrors(CellException.EType kind)
	{
		super(kind);
	}

}
