/*
 * Combines a numeric constant with a following multiplication. Evaluation multiplies the context's
 * current number by m_dNumber in place. Hashing, writing and unparsing emit the constant followed
 * by operator code 5.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;
import app.formula2.CellValue;
import app.formula2.Operator;
import app.formula2.TokenWriter;
import app.formula2.UnparseContext;

public class MultiplyByNumberToken extends NumberPtg
{
  public MultiplyByNumberToken(int paramInt)
  {
    super(paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    MultiplyByNumberToken localMultiplyByNumberToken = new MultiplyByNumberToken(getAttributes());
    // Apart from the attributes, only the constant needs copying.
    localMultiplyByNumberToken.m_dNumber = this.m_dNumber;
    return localMultiplyByNumberToken;
  }

  public void evaluate(EvalContext paramEvalContext)
  {
    paramEvalContext.m_calcToken = this.m_next;
    CellValue localNumberValue = paramEvalContext.getNumber();
    // A null result means no number is available, and nothing is multiplied. Otherwise, for
    // example, a current 3 with m_dNumber 2.5 becomes 7.5.
    if (localNumberValue != null)
      localNumberValue.m_nNumber *= this.m_dNumber;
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
    paramTokenWriter.putToken(5);
  }
}
