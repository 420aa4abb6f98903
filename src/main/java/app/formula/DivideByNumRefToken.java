/*
 * Variant of DivideByRefToken that fetches the referenced number through getNumAndRefNumRel with
 * only the row and column, leaving out the relative flags. The zero-divisor rule and the inherited
 * hashing, writing and unparsing stay the same.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class DivideByNumRefToken extends DivideByRefToken
{
  public DivideByNumRefToken(int paramInt)
  {
    super(paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    DivideByNumRefToken localDivideByNumRefToken = new DivideByNumRefToken(getAttributes());
    localDivideByNumRefToken.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
    return localDivideByNumRefToken;
  }

  public void evaluate(EvalContext paramEvalContext)
    throws InterruptedException
  {
    CellValue localCellValue = paramEvalContext.getNumAndRefNumRel(this.m_iRow, this.m_iCol);
    // Example: a current value of 9 and a cell of 3 give 3. A zero cell sets error code 2 instead,
    // and a null lookup changes nothing.
    if (localCellValue != null)
      if (localCellValue.m_nNumber != 0.0D)
        paramEvalContext.m_val.m_nNumber /= localCellValue.m_nNumber;
      else
        paramEvalContext.m_val.setError((short)2);
  }
}
