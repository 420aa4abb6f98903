/*
 * Natural-log function token: evaluation advances the evaluation chain to the next token, then
 * applies EvalContext.ln to the current value.
 */
package app.formula;

import R.CloneContext;

import app.formula2.BuiltinFunction;
import app.formula2.EvalContext;
import app.formula2.FixedArgFunctionToken;
import app.formula2.FormulaToken;

public class LnToken extends FixedArgFunctionToken
{
  public LnToken(BuiltinFunction paramBuiltinFunction, int paramInt)
  {
    super(paramBuiltinFunction, (short)33, paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    // The clone keeps the same BuiltinFunction and attributes.
    return new LnToken(this.m_func, getAttributes());
  }

  public void evaluate(EvalContext paramEvalContext)
  {
    paramEvalContext.m_calcToken = this.m_next;
    paramEvalContext.ln();
  }
}
