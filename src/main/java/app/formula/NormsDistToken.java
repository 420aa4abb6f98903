/*
 * Function token that, when evaluated, advances the evaluation chain and then replaces the current
 * number with MathFunctions.normsdist of that number.
 */
package app.formula;

import R.CloneContext;

import app.formula2.BuiltinFunction;
import app.formula2.EvalContext;
import app.formula2.FixedArgFunctionToken;
import app.formula2.FormulaToken;
import app.formula2.CellValue;
import app.formula2.MathFunctions;

public class NormsDistToken extends FixedArgFunctionToken
{
  public NormsDistToken(BuiltinFunction paramBuiltinFunction, int paramInt)
  {
    super(paramBuiltinFunction, (short)33, paramInt);
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    return new NormsDistToken(this.m_func, getAttributes());
  }

  public void evaluate(EvalContext paramEvalContext)
  {
    paramEvalContext.m_calcToken = this.m_next;
    CellValue localNumberValue = paramEvalContext.getNumber();
    // If getNumber returns null nothing changes. Otherwise the result overwrites the number in the
    // same value object.
    if (localNumberValue != null)
      localNumberValue.m_nNumber = MathFunctions.normsdist(localNumberValue.m_nNumber);
  }
}
