/*
 * Forecast on top of the regression: the x value at iArg must be a number, the pairs after it are
 * regressed, and that slot then receives intercept plus slope times x, or A's error code.
 */
package app.formula2;

class ForecastEvaluator extends RegressionAccumulator
{
  public void evaluate(EvalContext context, CellValue[] cellValues, int iArg)
  {
    CellValue newXVal = cellValues[iArg];
    if (newXVal.checkNumber(context))
    {
      super.evaluate(context, cellValues, iArg + 1);
      if (!this.A.isError())
        newXVal.setValue(this.intercept + this.slope * newXVal.m_nNumber);
      else
        newXVal.setError((short)this.A.m_nNumber);
    }
  }
}
