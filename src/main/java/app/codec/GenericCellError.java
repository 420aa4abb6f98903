/*
 * Cell exception whose default type is eGeneric; cellFormatClass caches CellFormat's Class, taken
 * as the component type of an empty CellFormat array.
 */
package app.codec;

import com.mirafen.CellException;

public class GenericCellError extends CellStringException
{
    public GenericCellError()
    {
        this(eGeneric);
    }

    public GenericCellError(com.mirafen.CellException.EType eType)
    {
        super(eType);
    }
    static Class cellFormatClass;
    public static final CellException.EType eGeneric = new CellException.EType((cellFormatClass == null ? (cellFormatClass = (new CellFormat[0]).getClass().getComponentType()) : cellFormatClass), 0x40000058,
            (short) 78);

}
