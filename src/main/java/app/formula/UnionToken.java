/*
 * Union operator token with code 16: evaluation moves the chain to the next token, then calls
 * EvalContext.union.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class UnionToken extends FormulaToken
{
  public UnionToken(int paramInt)
  {
    super((short)16, paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    return new UnionToken(getAttributes());
  }

  public void evaluate(EvalContext paramEvalContext)
  {
    paramEvalContext.m_calcToken = this.m_next;
    paramEvalContext.union();
  }
}
