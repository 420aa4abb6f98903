/*
 * Combines a cell reference with a following division. Evaluation divides the context's current
 * number by the referenced cell's number. Hashing, writing and unparsing emit the reference
 * followed by operator code 6, the code DivToken uses.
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

public class DivideByRefToken extends RefPtg
{
  public DivideByRefToken(int paramInt)
  {
    super(paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    DivideByRefToken localDivideByRefToken = new DivideByRefToken(getAttributes());
    localDivideByRefToken.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
    return localDivideByRefToken;
  }

  public void evaluate(EvalContext paramEvalContext)
    throws InterruptedException
  {
    CellValue localCellValue = paramEvalContext.getNumAndRefNum(this.m_iRow, this.m_bRowRelative, this.m_iCol, this.m_bColRelative);
    // A zero divisor sets error code 2 on the value instead of dividing. For example, 10 over a
    // cell holding 4 gives 2.5, while over 0 it gives the error. A null lookup leaves the value
    // unchanged.
    if (localCellValue != null)
      if (localCellValue.m_nNumber != 0.0D)
        paramEvalContext.m_val.m_nNumber /= localCellValue.m_nNumber;
      else
        paramEvalContext.m_val.setError((short)2);
  }

  public void hashCode(HashBuilder paramHashBuilder)
  {
    super.hashCode(paramHashBuilder);
    paramHashBuilder.addHash(6);
  }

  public void unparse(UnparseContext paramUnparseContext)
  {
    super.unparse(paramUnparseContext);
    Operator.unparse((short)6, paramUnparseContext);
  }

  public void write(TokenWriter paramTokenWriter)
  {
    super.write(paramTokenWriter);
    // Writes the plain division token after the reference, so the stored form matches a separate
    // reference followed by a divide.
    paramTokenWriter.putToken(6);
  }
}
