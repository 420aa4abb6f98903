/*
 * Combines a cell reference with a following multiplication. Evaluation multiplies the context's
 * current number by the referenced cell's number. Hashing, writing and unparsing add operator code
 * 5 after the reference, so the result looks like a separate reference followed by a multiply.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;
import app.formula2.Operator;
import app.formula2.TokenWriter;
import app.formula2.UnparseContext;

public class MultiplyByRefToken extends RefPtg
{
  public MultiplyByRefToken(int paramInt)
  {
    super(paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    MultiplyByRefToken localMultiplyByRefToken = new MultiplyByRefToken(getAttributes());
    localMultiplyByRefToken.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
    return localMultiplyByRefToken;
  }

  public void evaluate(EvalContext paramEvalContext)
    throws InterruptedException
  {
    CellValue localCellValue = paramEvalContext.getNumAndRefNum(this.m_iRow, this.m_bRowRelative, this.m_iCol, this.m_bColRelative);
    // The product goes into m_val, not into the fetched cell value. A null lookup leaves m_val
    // unchanged.
    if (localCellValue != null)
      paramEvalContext.m_val.m_nNumber *= localCellValue.m_nNumber;
  }

  public void hashCode(HashBuilder paramHashBuilder)
  {
    super.hashCode(paramHashBuilder);
    paramHashBuilder.addHash(5);
  }

  public void unparse(UnparseContext paramUnparseContext)
  {
    super.unparse(paramUnparseContext);
    Operator.unparse((short)5, paramUnparseContext);
  }

  public void write(TokenWriter paramTokenWriter)
  {
    super.write(paramTokenWriter);
    // The same operator code 5 that hashCode and unparse add, which keeps all three forms in step.
    paramTokenWriter.putToken(5);
  }
}
