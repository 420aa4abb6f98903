/*
 * Addition operator token with code 3: evaluation moves the evaluation chain to the next token,
 * then has EvalContext.add combine the operands.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class AddToken extends FormulaToken
{
  public AddToken(int paramInt)
  {
    super((short)3, paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    return new AddToken(getAttributes());
  }

  public void evaluate(EvalContext paramEvalContext)
  {
    paramEvalContext.m_calcToken = this.m_next;
    paramEvalContext.add();
  }
}
