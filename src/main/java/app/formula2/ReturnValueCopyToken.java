/*
 * Runs the superclass regression and, unless it produced an error, replaces the result in A with
 * the intercept.
 */
package app.formula2;

class ReturnValueCopyToken extends RegressionAccumulator
{
  @Override
  public void evaluate(EvalContext evalContext, CellValue[] vals, int iVal)
  {
    super.evaluate(evalContext, vals, iVal);
    if (!this.A.isError())
      this.A.setValue(this.intercept);
  }
}
