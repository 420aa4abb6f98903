/*
 * Variant of MultiplyByRefToken that fetches the referenced number through getNumAndRefNumRel with
 * only the row and column, without the relative flags. Hashing, writing and unparsing come
 * unchanged from MultiplyByRefToken.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class MultiplyByNumRefToken extends MultiplyByRefToken
{
  public MultiplyByNumRefToken(int paramInt)
  {
    super(paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    MultiplyByNumRefToken localMultiplyByNumRefToken = new MultiplyByNumRefToken(getAttributes());
    localMultiplyByNumRefToken.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
    return localMultiplyByNumRefToken;
  }

  public void evaluate(EvalContext paramEvalContext)
    throws InterruptedException
  {
    CellValue localCellValue = paramEvalContext.getNumAndRefNumRel(this.m_iRow, this.m_iCol);
    // A null lookup leaves the current number unchanged. Otherwise, for example, 4 times a cell of
    // 2.5 gives 10.
    if (localCellValue != null)
      paramEvalContext.m_val.m_nNumber *= localCellValue.m_nNumber;
  }
}
