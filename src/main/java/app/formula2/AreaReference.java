/*
 * Represents a rectangular cell range in a compiled formula token chain, where each of the four
 * corner coordinates is independently absolute or relative. evaluate and look follow one pattern:
 * move the context's token cursor to m_next, read the sheet span and workbook from the
 * extern-sheet reference, shift relative coordinates by the context's offsets, then pass the
 * rectangle to a single-sheet or multi-sheet call. unparse shifts by the unparse context's offsets
 * before formatting text, while write emits the stored, unshifted values. m_bValue caches
 * isValueOperand() and is refreshed by the constructor and setOperandType.
 */
package app.formula2;

import app.codec.TextBuffer;
import R.CellRefs;
import R.CloneContext;
import R.DataPointInfo;
import R.Sheet;

public class AreaReference extends ReferenceToken2
{
  /**
   * Stored column bounds; the constructor and setters narrow int arguments to short, and relative
   * evaluation masks the shifted result to 0..16383.
   */
  public short m_iCol1;
  public short m_iCol2;
  /**
   * Stored row bounds; when the matching flag is relative the value is added to the context's row
   * offset rather than used directly.
   */
  public int   m_iRow1;
  public int   m_iRow2;
  /**
   * One relative flag per coordinate; each decides whether evaluate, look and unparse shift that
   * coordinate, and unparse passes its negation to formatArea.
   */
  public boolean m_bCol1Relative;
  public boolean m_bCol2Relative;
  public boolean m_bRow1Relative;
  public boolean m_bRow2Relative;
  /**
   * Cached isValueOperand(); when true, single-sheet evaluation uses getArea3dV or checkArea3dV
   * instead of the range calls.
   */
  public boolean m_bValue;
  /**
   * Copies coordinates, flags, raw token and attributes, routing only the extern-sheet reference
   * through copyExternSheet; m_bValue is recomputed by the constructor rather than copied.
   */
  @Override
  public FormulaToken clone(CloneContext cc)
  {
    return new AreaReference(
        this.copyExternSheet(cc),
        this.m_iRow1,
        this.m_iCol1,
        this.m_iRow2,
        this.m_iCol2,
        this.m_bRow1Relative,
        this.m_bCol1Relative,
        this.m_bRow2Relative,
        this.m_bCol2Relative,
        this.getToken(),
        this.getAttributes()
        );
  }
  /**
   * Once super.equals succeeds, the other token is cast and must match on all four coordinates and
   * all four relative flags; m_bValue is not compared.
   */
  @Override
  public boolean equals(FormulaToken formulaToken)
  {
    if (!super.equals(formulaToken))
      return false;
    AreaReference areaReference = (AreaReference)formulaToken;
    return this.m_iRow1 == areaReference.m_iRow1 && 
        this.m_iCol1 == areaReference.m_iCol1 && 
        this.m_iRow2 == areaReference.m_iRow2 && 
        this.m_iCol2 == areaReference.m_iCol2 && 
        this.m_bRow1Relative == areaReference.m_bRow1Relative && 
        this.m_bCol1Relative == areaReference.m_bCol1Relative && 
        this.m_bRow2Relative == areaReference.m_bRow2Relative && 
        this.m_bCol2Relative == areaReference.m_bCol2Relative;
  }
  /**
   * The cursor moves to m_next first, so the chain continues even after the error return. A null
   * workbook or a negative sheet index pushes error 4 and stops; equal first and last sheets use
   * one Sheet, otherwise the workbook-wide evaluateRange gets both sheet indices.
   */
  @Override
  public void evaluate(EvalContext evalContext) throws InterruptedException
  {
    evalContext.m_calcToken = this.m_next;
    ExternSheetRef externSheetRef = this.m_externSheet;
    short sheet1 = externSheetRef.firstSheet;
    short sheet2 = externSheetRef.lastSheet;
    DataPointInfo fontFactory = externSheetRef.book.book;
    if (fontFactory == null || sheet1 < 0 || sheet2 < 0)
    {
      evalContext.getPreIncVal().setError((short)4);
      return;
    }
    // Relative coordinates are offset and wrapped to the sheet's row and column range
    int row1 = this.m_bRow1Relative ? this.m_iRow1 + evalContext.m_iRelativeRowOffset & 1048575 : this.m_iRow1;
    // Masking keeps the low 14 bits: column 2, relative, with offset -5 gives -3 & 16383 = 16381,
    // so a shift past the first column wraps to the last one.
    int col1 = this.m_bCol1Relative ? this.m_iCol1 + evalContext.m_iRelativeColOffset & 16383 : this.m_iCol1;
    int row2 = this.m_bRow2Relative ? this.m_iRow2 + evalContext.m_iRelativeRowOffset & 1048575 : this.m_iRow2;
    int col2 = this.m_bCol2Relative ? this.m_iCol2 + evalContext.m_iRelativeColOffset & 16383 : this.m_iCol2;
    if (sheet1 == sheet2)
    {
      Sheet sheetImpl = fontFactory.getSheetImpl(sheet1);
      if (this.m_bValue)
        evalContext.getArea3dV(sheetImpl, row1, col1, row2, col2);
      else
        evalContext.evaluateRange(sheetImpl, row1, col1, row2, col2);
      return;
    }
    // Different first and last sheets: the workbook and both indices go with the shifted rectangle
    // to the multi-sheet overload.
    evalContext.evaluateRange(fontFactory, sheet1, row1, col1, sheet2, row2, col2);
  }
  @Override
  public void fixup(FixupContext fixupContext)
  {
    fixupContext.fixupReference(this);
  }
  /**
   * Adds one flag by relativity: 128 when all four flags are relative, 192 when some but not all
   * are, and 64 when none is. Example: only m_bRow1Relative true gives 192.
   */
  @Override
  public int getFormulaFlags()
  {
    return super.getFormulaFlags() | (this.m_bRow1Relative & this.m_bCol1Relative
        & this.m_bRow2Relative & this.m_bCol2Relative ? 128
            : this.m_bRow1Relative | this.m_bCol1Relative | this.m_bRow2Relative | this.m_bCol2Relative ? 192
                : 64);
  }
  /**
   * Only the four coordinates are hashed, so tokens that differ only in relativity hash alike;
   * equal tokens still produce equal hashes.
   */
  @Override
  public void hashCode(HashBuilder hashBuilder)
  {
    super.hashCode(hashBuilder);
    hashBuilder.addHash(this.m_iCol1);
    hashBuilder.addHash(this.m_iCol2);
    hashBuilder.addHash(this.m_iRow1);
    hashBuilder.addHash(this.m_iRow2);
  }
  /**
   * Mirrors evaluate for the look pass. It advances m_lookToken instead of m_calcToken, and on a
   * null workbook or negative sheet index it returns without pushing an error. Shifting and the
   * single/multi-sheet split are the same, using checkArea3dV and lookRange.
   */
  @Override
  public void look(EvalContext evalContext) throws InterruptedException
  {
    evalContext.m_lookToken = this.m_next;
    short sheet1 = this.m_externSheet.firstSheet;
    short sheet2 = this.m_externSheet.lastSheet;
    DataPointInfo fontFactory = this.m_externSheet.book.book;
    if (fontFactory == null || sheet1 < 0 || sheet2 < 0)
      return;
    int row1 = this.m_bRow1Relative ? this.m_iRow1 + evalContext.m_iRelativeRowOffset
        & 1048575 : this.m_iRow1;
    int col1 = this.m_bCol1Relative ? this.m_iCol1 + evalContext.m_iRelativeColOffset
        & 16383 : this.m_iCol1;
    int row2 = this.m_bRow2Relative ? this.m_iRow2 + evalContext.m_iRelativeRowOffset
        & 1048575 : this.m_iRow2;
    int col2 = this.m_bCol2Relative ? this.m_iCol2 + evalContext.m_iRelativeColOffset
        & 16383 : this.m_iCol2;
    if (sheet1 == sheet2)
    {
      Sheet sheetImpl = fontFactory.getSheetImpl(sheet1);
      if (this.m_bValue)
        evalContext.checkArea3dV(sheetImpl, row1, col1, row2, col2);
      else
        evalContext.lookRange(sheetImpl, row1, col1, row2, col2);
      return;
    }
    evalContext.lookRange(fontFactory, sheet1, row1, col1, sheet2, row2, col2);
  }
  /**
   * super runs first so that isValueOperand() sees the new operand type when m_bValue is recached.
   */
  @Override
  public void setOperandType(short operandType)
  {
    super.setOperandType(operandType);
    this.m_bValue = this.isValueOperand();
  }
  /**
   * Columns are narrowed to short and rows kept as int; m_bValue is computed last, after super()
   * has stored the raw token and attributes.
   */
  public AreaReference(ExternSheetRef externSheetRef, int row1, int col1, int row2, int col2, boolean row1Relative, 
      boolean col1Relative, boolean row2Relative, boolean col2Relative, short rawToken, int attributes)
  {
    super(externSheetRef, rawToken, attributes);
    this.m_iRow1 = row1;
    this.m_iCol1 = (short)col1;
    this.m_iRow2 = row2;
    this.m_iCol2 = (short)col2;
    this.m_bRow1Relative = row1Relative;
    this.m_bCol1Relative = col1Relative;
    this.m_bRow2Relative = row2Relative;
    this.m_bCol2Relative = col2Relative;
    this.m_bValue = this.isValueOperand();
  }
  /**
   * Writes into the current buffer after super.unparse, shifting relative coordinates by the
   * unparse context's offsets with the same masks. Example: stored row 3, relative, with row
   * offset 10 prints row 13.
   */
  @Override
  public void unparse(UnparseContext unparseContext)
  {
    super.unparse(unparseContext);
    int row1 = this.m_bRow1Relative ? this.m_iRow1 + unparseContext.getRowOffset() & 1048575 : this.m_iRow1;
    int col1 = this.m_bCol1Relative ? this.m_iCol1 + unparseContext.getColOffset() & 16383 : this.m_iCol1;
    int row2 = this.m_bRow2Relative ? this.m_iRow2 + unparseContext.getRowOffset() & 1048575 : this.m_iRow2;
    int col2 = this.m_bCol2Relative ? this.m_iCol2 + unparseContext.getColOffset() & 16383 : this.m_iCol2;
    TextBuffer textBuffer = unparseContext.m_bufs[unparseContext.m_iBuf];
    CellRefs.formatArea(
        row1,
        col1,
        row2,
        col2,
        !this.m_bRow1Relative,
        !this.m_bCol1Relative,
        !this.m_bRow2Relative,
        !this.m_bCol2Relative,
        true,
        textBuffer);
  }
  /**
   * Emits the stored, unshifted coordinates and flags after the superclass output; isBiff8 selects
   * -3 or -15 for the ninth argument.
   */
  @Override
  public void write(TokenWriter writer)
  {
    super.write(writer);
    writer.putArea(
        this.m_iRow1,
        this.m_iCol1,
        this.m_iRow2,
        this.m_iCol2,
        this.m_bRow1Relative,
        this.m_bCol1Relative,
        this.m_bRow2Relative,
        this.m_bCol2Relative,
        writer.isBiff8 ? -3 : -15,
            (short)61);
  }
  /**
   * Getters return stored values; relative coordinates are not shifted by any offset.
   */
  public int getCol1()
  {
    return this.m_iCol1;
  }
  public int getCol2()
  {
    return this.m_iCol2;
  }
  public int getRow1()
  {
    return this.m_iRow1;
  }
  public int getRow2()
  {
    return this.m_iRow2;
  }
  ExternSheetRef getExternSheet()
  {
    return this.m_externSheet;
  }
  @Override
  boolean isDefinedArea()
  {
    return true;
  }
  public boolean isCol1Relative()
  {
    return this.m_bCol1Relative;
  }
  public boolean isCol2Relative()
  {
    return this.m_bCol2Relative;
  }
  @Override
  public boolean isReference()
  {
    return true;
  }
  @Override
  public boolean isAreaToken()
  {
    return true;
  }
  public boolean isRow1Relative()
  {
    return this.m_bRow1Relative;
  }
  public boolean isRow2Relative()
  {
    return this.m_bRow2Relative;
  }
  /**
   * Package-private setters change raw stored values and leave the relative flags as they are;
   * column setters narrow to short.
   */
  void setCol1(int col)
  {
    this.m_iCol1 = (short)col;
  }
  void setCol2(int col)
  {
    this.m_iCol2 = (short)col;
  }
  void setRow1(int row)
  {
    this.m_iRow1 = row;
  }
  void setRow2(int row)
  {
    this.m_iRow2 = row;
  }
  /**
   * Replaces the reference from which evaluate and look read sheet indices and workbook.
   */
  void setExternSheet(ExternSheetRef externSheetRef)
  {
    this.m_externSheet = externSheetRef;
  }
}
