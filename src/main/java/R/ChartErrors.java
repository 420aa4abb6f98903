/*
 * Chart error type built on GenericCellException, with three error kinds that the static
 * initializer creates once, each bound to the LocalStrings class with its own code and number.
 */
package R;

import com.mirafen.CellException;

import app.codec.GenericCellException;

public class ChartErrors extends GenericCellException
{
    public static final CellException.EType eGeneric;
    public static final CellException.EType eBadValidationRule;
    public static final CellException.EType eNoFormulaWithRule;
    /**
     * Caches the LocalStrings class; the static block fills it on first need and reuses it for
     * each later EType.
     */
    static Class localStringsClass;

    static 
    {
        // Each of the three blocks re-reads the cache, so only the first one resolves the class
        // through an empty array's component type.
        Class stringsClass = localStringsClass;
        if(stringsClass == null) {
            stringsClass = (new LocalStrings[0]).getClass().getComponentType();
            localStringsClass = stringsClass;
        }
        eGeneric = new CellException.EType(stringsClass, 0x40000019, (short)42);
        stringsClass = localStringsClass;
        if(stringsClass == null) {
            stringsClass = (new LocalStrings[0]).getClass().getComponentType();
            localStringsClass = stringsClass;
        }
        eBadValidationRule = new CellException.EType(stringsClass, 0x40000022, (short)40);
        stringsClass = localStringsClass;
        if(stringsClass == null) {
            stringsClass = (new LocalStrings[0]).getClass().getComponentType();
            localStringsClass = stringsClass;
        }
        eNoFormulaWithRule = new CellException.EType(stringsClass, 0x40000020, (short)40);
    }
    
    /**
     * With no argument, the exception reports eGeneric.
     */
    public ChartErrors()
    {
        this(eGeneric);
    }

    public ChartErrors(CellException.EType type)
    {
        super(type);
    }

     
}
