/*
 * Exception for naming errors, with three shared error types for duplicate sheet, code and object
 * names, each bound to the LocalStrings class. The static block builds them once, when the class
 * loads.
 */
package R;

import com.mirafen.CellException;

public class NameErrorTypes extends app.codec.ObjectException
{

	static Class localStringsClass;
	public final static CellException.EType eDuplicateSheetName;
	public final static CellException.EType eDuplicateCodeName;
	public final static CellException.EType eDuplicateObjectName;


	public NameErrorTypes(final CellException.EType nameError_EType)
	{
		super(nameError_EType);
	}

	static
	{
		// The component type of an empty LocalStrings array is the LocalStrings class itself; the
		// field caches it so each later constant reuses the same Class.
		eDuplicateSheetName = new CellException.EType((localStringsClass != null) ? localStringsClass : (localStringsClass = new LocalStrings[] {}.getClass().getComponentType()), 1073741833, (short) 50);
		eDuplicateCodeName = new CellException.EType((localStringsClass != null) ? localStringsClass : (localStringsClass = new LocalStrings[] {}.getClass().getComponentType()), 1073741834);
		eDuplicateObjectName = new CellException.EType((localStringsClass != null) ? localStringsClass : (localStringsClass = new LocalStrings[] {}.getClass().getComponentType()), 1073741854);
	}
}
