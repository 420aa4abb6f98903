/*
 * Combines a cell reference and ABS in one token. Evaluation reads the referenced number and
 * stores its absolute value in the context. Hashing, writing and unparsing emit the reference
 * followed by built-in function 24, as if the two had been separate tokens.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.BuiltinFunction;
import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;
import app.formula2.TokenWriter;
import app.formula2.UnparseContext;

public class AbsRefToken extends RefPtg
{
  public AbsRefToken(int paramInt)
  {
    super(paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    AbsRefToken localAbsRefToken = new AbsRefToken(getAttributes());
    // The copy keeps the row, the column and both relative flags.
    localAbsRefToken.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
    return localAbsRefToken;
  }

  public void evaluate(EvalContext paramEvalContext)
    throws InterruptedException
  {
    CellValue localCellValue = paramEvalContext.getRefNumAndInc(this.m_iRow, this.m_bRowRelative, this.m_iCol, this.m_bColRelative);
    // When the lookup returns null nothing is stored, and the context value stays as it was.
    if (localCellValue != null)
      paramEvalContext.m_val.m_nNumber = Math.abs(localCellValue.m_nNumber);
  }

  public void hashCode(HashBuilder paramHashBuilder)
  {
    super.hashCode(paramHashBuilder);
    // 33 is also the token code that AbsToken passes to its base class.
    paramHashBuilder.addHash(33);
    paramHashBuilder.addHash(20);
  }

  public void unparse(UnparseContext paramUnparseContext)
  {
    super.unparse(paramUnparseContext);
    // Unparses built-in function 24 with one argument, starting from the buffer the reference was
    // just written to.
    paramUnparseContext.m_iBuf = BuiltinFunction.m_funcs[24].unparse(paramUnparseContext, 1, paramUnparseContext.m_iBuf);
  }

  public void write(TokenWriter paramTokenWriter)
  {
    super.write(paramTokenWriter);
    paramTokenWriter.putOperandToken(33);
    // Writes the same function index that unparse uses.
    paramTokenWriter.putWord(24);
  }
}
