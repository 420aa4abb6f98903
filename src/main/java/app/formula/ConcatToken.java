/*
 * Concatenation operator token with code 8: evaluation moves the chain to the next token, then
 * calls EvalContext.concat.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class ConcatToken extends FormulaToken
{
  public ConcatToken(int paramInt)
  {
    super((short)8, paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    return new ConcatToken(getAttributes());
  }

  public void evaluate(EvalContext paramEvalContext)
  {
    paramEvalContext.m_calcToken = this.m_next;
    paramEvalContext.concat();
  }
}
