/*
 * Percent operator token with code 20: evaluation moves the chain to the next token, then calls
 * EvalContext.percent.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class PercentToken extends FormulaToken
{
  public PercentToken(int paramInt)
  {
    super((short)20, paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    return new PercentToken(getAttributes());
  }

  public void evaluate(EvalContext paramEvalContext)
  {
    paramEvalContext.m_calcToken = this.m_next;
    paramEvalContext.percent();
  }
}
