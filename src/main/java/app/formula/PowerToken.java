/*
 * Exponentiation operator token with code 7: evaluation moves the chain to the next token, then
 * calls EvalContext.power.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class PowerToken extends FormulaToken
{
  public PowerToken(int paramInt)
  {
    super((short)7, paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    return new PowerToken(getAttributes());
  }

  public void evaluate(EvalContext paramEvalContext)
  {
    paramEvalContext.m_calcToken = this.m_next;
    paramEvalContext.power();
  }
}
