/*
 * Division operator token with code 6, the same code DivideByRefToken writes after its reference.
 * Evaluation advances the chain and calls EvalContext.div.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class DivToken extends FormulaToken
{
  public DivToken(int paramInt)
  {
    super((short)6, paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    return new DivToken(getAttributes());
  }

  public void evaluate(EvalContext paramEvalContext)
  {
    paramEvalContext.m_calcToken = this.m_next;
    paramEvalContext.div();
  }
}
