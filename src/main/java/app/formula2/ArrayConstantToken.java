/*
 * Holds an inline array constant as a CellArray operand. evaluate pushes it as a value of type 9,
 * and unparse renders it as braced text using the context's separators. write emits the operand
 * token followed by seven zero bytes and sends the array data to a secondary arrayWriter, created
 * on first use with the same isBiff8 setting.
 */
package app.formula2;

import app.codec.CellArray;
import app.codec.TextBuffer;
import R.CloneContext;

public class ArrayConstantToken extends FormulaToken
{
  public CellArray m_array;
  @Override
  public int getFormulaFlags()
  {
    return super.getFormulaFlags() | 262144;
  }
  /**
   * Passes makeCopy false, so the clone shares the same CellArray, and changes to it are seen
   * through both tokens.
   */
  @Override
  public FormulaToken clone(CloneContext cloneContext)
  {
    return new ArrayConstantToken(this.m_array, false, this.getToken(), 
        this.getAttributes());
  }
  @Override
  public boolean equals(FormulaToken formulaToken)
  {
    if (!super.equals(formulaToken))
      return false;
    ArrayConstantToken arrayConstantToken = (ArrayConstantToken)formulaToken;
    return this.m_array.equals(arrayConstantToken.m_array);
  }
  @Override
  public void evaluate(EvalContext calculation)
  {
    calculation.m_calcToken = this.m_next;
    CellValue preIncVal = calculation.getPreIncVal();
    preIncVal.m_roArray = this.m_array;
    preIncVal.m_eType = 9;
  }
  /**
   * Hashes only the sum of column and row counts, so a 2x3 and a 3x2 array collide; equals still
   * compares contents.
   */
  @Override
  public void hashCode(HashBuilder hashBuilder)
  {
    super.hashCode(hashBuilder);
    hashBuilder.addHash(this.m_array.getColCount() + this.m_array.getRowCount());
  }
  /**
   * With makeCopy true the token keeps a fresh copy; otherwise it keeps the caller's array.
   */
  public ArrayConstantToken(CellArray cellArray, boolean makeCopy, 
      short rawToken, int attributes)
  {
    super(rawToken, attributes);
    this.m_array = cellArray;
    if (makeCopy)
    {
      this.m_array = new CellArray();
      this.m_array.copy(cellArray);
    }
  }
  /**
   * Pre-increments m_iBuf to start a new buffer, then walks row-major, quoting text values.
   * Example: 2x2 array 1,2,3,4 with separators ',' and ';' yields {1,2;3,4}. Cell (0,0) is read
   * before any bounds check.
   */
  @Override
  public void unparse(UnparseContext unparseContext)
  {
    TextBuffer textBuffer = unparseContext.m_bufs[++unparseContext.m_iBuf];
    textBuffer.init('{');
    int row = 0;
    int col = 0;
    while (true)
    {
      app.codec.CellValue value = this.m_array.getValue(row, col);
      boolean isText = value.isText();
      if (isText)
        textBuffer.append('"');
      value.appendValue(textBuffer, unparseContext.m_calcEngine.m_group, unparseContext.m_bli);
      if (isText)
        textBuffer.append('"');
      col++;
      if (col < this.m_array.getColCount())
      {
        textBuffer.append(unparseContext.m_chArrayColSep);
        continue;
      }
      row++;
      if (row >= this.m_array.getRowCount())
      {
        textBuffer.append('}');
        return;
      }
      textBuffer.append(unparseContext.m_chArrayRowSep);
      col = 0;
    }
  }
  @Override
  public void write(TokenWriter writer)
  {
    short token = this.getToken();
    // Token 32 is written as 96; any other value passes through unchanged.
    if (token == 32)
      token = 96;
    writer.putOperandToken(token);
    writer.putZeros(7);
    if (writer.arrayWriter == null)
    {
      writer.arrayWriter = new TokenWriter(new byte[128]);
      writer.arrayWriter.isBiff8 = writer.isBiff8;
    }
    writer.arrayWriter.writeArray(this.m_array);
  }
}
