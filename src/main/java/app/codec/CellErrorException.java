/*
 * Cell error exception whose no-argument constructor reports the shared eGeneric type and whose
 * other constructor passes any given type on to GenericCellException.
 */
package app.codec;

import com.mirafen.CellException;

public class CellErrorException extends GenericCellException
{
  public static final CellException.EType eGeneric;

  /**
   * Uses eGeneric, which the static block sets when the class loads and so before any constructor
   * runs.
   */
  public CellErrorException()
  {
    this(eGeneric);
  }

  public CellErrorException(CellException.EType paramEType)
  {
    super(paramEType);
  }

  static
  {
    eGeneric = new CellException.EType(CellFormat.class, 1073741828, (short)35);
  }
}
