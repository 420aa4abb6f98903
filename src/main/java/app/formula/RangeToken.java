/*
 * Range operator token with code 17: evaluation moves the chain to the next token, then calls
 * EvalContext.range, which may throw InterruptedException.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class RangeToken extends FormulaToken
{
  public RangeToken(int paramInt)
  {
    super((short)17, paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    return new RangeToken(getAttributes());
  }

  public void evaluate(EvalContext paramEvalContext)
    throws InterruptedException
  {
    paramEvalContext.m_calcToken = this.m_next;
    paramEvalContext.range();
  }
}
