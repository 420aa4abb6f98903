package app.formula2;

class ForecastEvaluator extends RegressionAccumulator
{
  public void evaluate(EvalContext context, CellValue[] cellValues, int iArg)
  {
    CellValue newXVal = cellValues[iArg];
    if (newXVal.checkNumber(context))
    {
      super.evaluate(context, cellValues, iArg + 1);
      if (!this.cellA.isError())
        newXVal.setValue(this.intercept + this.slope * newXVal.m_nNumber);
      else
        newXVal.setError((short)this.cellA.m_nNumber);
    }
  }
}
