package R;

import app.codec.CellFormat;
import app.codec.CellSecurityException;

import com.mirafen.CellException;

/**
 * An exception that indicates that an attempt was made to change a protected cell, sheet or book.
 */
public class ProtectionException extends CellSecurityException
{
  /**
   * Thrown when the user tries to enter data in a protected
   * cell on a protected worksheet.
   */
  public static final CellException.EType eLockedCells;
  /**
   * Filled once in the static block and used as the owning class of each error type.
   */
  static Class cellFormatClass;

  /**
   * Thrown when the user has protected the worksheet, and
   * tries to add/edit data on any cell in that worksheet.
   */
  public static final CellException.EType eSheetIsProtected;

  /**
   * Thrown when the user has protected the workbook, and
   * tries to add/edit data in that workbook.
   */
  public static final CellException.EType eBookIsProtected;

  public ProtectionException()
  {
  }

  public ProtectionException(CellException.EType exceptionType) {
      super(exceptionType);
  }

  static {
    // Each check finds the field set after the first time, so all three types share one Class
    // object.
    Class cls1 = cellFormatClass;
    if (cellFormatClass == null)
      {
        cls1 = (new CellFormat[0]).getClass().getComponentType();
        cellFormatClass = cls1;
      }
    // The two numbers are the error's id and its code; the sheet and book errors share code 71 but
    // have different ids.
    eLockedCells = new CellException.EType(cls1, 1073741863, (short) 29);
    Class cls2 = cellFormatClass;
    if (cellFormatClass == null)
      {
        cls2 = (new CellFormat[0]).getClass().getComponentType();
        cellFormatClass = cls2;
      }
    eSheetIsProtected = new CellException.EType(cls2, 1073741905, (short) 71);
    Class cls3 = cellFormatClass;
    if (cellFormatClass == null)
      {
        cls3 = (new CellFormat[0]).getClass().getComponentType();
        cellFormatClass = cls3;
      }
    eBookIsProtected = new CellException.EType(cls3, 1073741937, (short) 71);
  }
}
