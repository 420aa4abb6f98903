/*
 * Selects the next token to run from m_tokens by a 1-based index taken from the stack, falling
 * back to m_goto when the index fails. When mode is not TYPE_NONE the index value is an array:
 * every index it holds is marked in a bit set, evaluation continues at the lowest marked branch,
 * and m_chooseToken is recorded on the value.
 */
package app.formula2;

import app.codec.CellArray;
import app.codec.TextBuffer;
import R.CloneContext;

public class ChooseToken extends IfChooseToken
{
  /**
   * Branch entry tokens in index order; index n runs m_tokens[n - 1].
   */
  public FormulaToken[] m_tokens;
  /**
   * Compared with TYPE_NONE to choose array or scalar index handling.
   */
  short mode;
  /**
   * The clone gets its own array holding the same branch token references, so replaceToken on one
   * does not alter the other's entries.
   */
  @Override
  public FormulaToken clone(CloneContext cloneContext)
  {
    ChooseToken result = new ChooseToken();
    result.m_goto = this.m_goto;
    int nTokens = this.m_tokens.length;
    result.m_tokens = new FormulaToken[nTokens];
    for (int i = 0; i < nTokens; ++i)
      result.m_tokens[i] = this.m_tokens[i];
    result.mode = this.mode;
    return result;
  }
  @Override
  public void evaluate(EvalContext calculation) throws InterruptedException
  {
    if (this.mode != TYPE_NONE)
    {
      CellValue cellValue = calculation.m_val;
      cellValue.checkRWArray();
      CellArray rwArray = cellValue.m_rwArray;
      TextBuffer textBuffer = cellValue.m_text;
      if (textBuffer == null)
        textBuffer = cellValue.m_text = new TextBuffer();
      int nTokens = this.m_tokens.length;
      // Bits 1..nTokens are used, so 1 + nTokens bits are reserved and bit 0 stays clear.
      textBuffer.allocBits(1 + nTokens);
      // Mark every index chosen by the array; an invalid index falls through to the goto branch below
      scan:
      {
        // Reverse walk over every cell. A non-numeric cell copies its value into the result, and
        // an index outside 1..nTokens sets error 3; either one abandons the marking.
        for (int col = rwArray.getRowCount(); col-- > 0;)
        {
          app.codec.CellValue[] row = rwArray.getRow(col);
          for (int row2 = rwArray.getColCount(); row2-- > 0;)
          {
            app.codec.CellValue cellValue3 = row[row2];
            if (!cellValue3.checkNumber(calculation.m_calcEngine.m_group))
            {
              cellValue.copy(cellValue3);
              break scan;
            }
            int cT = (int)cellValue3.m_nNumber;
            if (cT <= 0 || cT > nTokens)
            {
              cellValue.setError((short)3);
              break scan;
            }
            textBuffer.setBit(cT, true);
          }
        }
        int i;
        // Pushes a zero for each unmarked index below the first marked one. Example: array {3,2}
        // with 4 branches marks bits 2 and 3, pushes one zero for index 1 and continues at
        // m_tokens[1].
        for (i = 1; !textBuffer.getBit(i); ++i)
          calculation.getPreIncVal().setZero();
        cellValue.m_chooseToken = this;
        calculation.m_calcToken = this.m_tokens[i - 1];
        return;
      }
    }
    // Scalar path: pops the index. When checkInt fails, or the integer is out of range (error 3),
    // control goes to m_goto and incVal keeps the popped value as the result.
    CellValue cellValue = calculation.getPostDecVal();
    if (cellValue.checkInt(calculation))
    {
      int cT = (int)cellValue.m_nNumber;
      if (cT > 0 && cT <= this.m_tokens.length)
      {
        calculation.m_calcToken = this.m_tokens[cT - 1];
        return;
      }
      cellValue.setError((short)3);
    }
    calculation.m_calcToken = this.m_goto;
    calculation.incVal();
  }
  /**
   * After the superclass updates its own links, any branch entry equal to oldToken is redirected
   * to newToken.
   */
  @Override
  public void replaceToken(FormulaToken oldToken, FormulaToken newToken)
  {
    super.replaceToken(oldToken, newToken);
    if (this.m_tokens != null)
      for (int nTokens = this.m_tokens.length; nTokens-- > 0;)
        if (this.m_tokens[nTokens] == oldToken)
          this.m_tokens[nTokens] = newToken;
  }
  /**
   * Writes the token, byte 4 and the branch count, then each branch with argument (i + 1) * 2 and
   * m_goto with (nTokens - 1) * 2. Example with 3 branches: 2, 4, 6, then 4.
   */
  @Override
  public void write(TokenWriter writer)
  {
    writer.putToken(this.getToken());
    writer.putByte(4);
    int nTokens = this.m_tokens.length;
    writer.putWord(nTokens);
    for (int i = 0; i < nTokens; ++i)
      writer.writeToken(this.m_tokens[i], (i + 1) * 2);
    writer.writeToken(this.m_goto, (nTokens - 1) * 2);
  }
}
