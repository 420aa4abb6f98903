package app.formula2;

import app.codec.LocaleContext;

/**
 * Sample variance from running sums, so it needs a single pass and at least two values.
 */
class SampleVarianceAccumulator extends AggregateAccumulator
{
  double sum;
  double sumSquares;
  int count;
  short error;
  @Override
  public void evaluate(EvalContext evalContext, 
      CellValue[] vals, int iVal, int nRefs)
  {
    // The last argument asks evaluateRange to pass raw cell values to enumerate instead of only
    // numbers.
    evalContext.collect(this, nRefs, iVal, true);
  }
  @Override
  void init()
  {
    this.sum = 0.0;
    this.sumSquares = 0.0;
    this.count = 0;
    this.error = 0;
  }
  @Override
  void enumerate(EvalContext evalContext, CellValue cellValue)
  {
    if (!cellValue.isNumber())
    {
      // Text or logical values that convert count as numbers. A failed conversion records the
      // first error and skips the value.
      if (cellValue.isText() || cellValue.isLogical())
      {
        if (!cellValue.checkNumber(evalContext))
        {
          // Only the first error is kept; later errors do not replace it.
          if (this.error == 0)
            this.error = (short)cellValue.m_nNumber;
          return;
        }
      }
      else if (cellValue.isError())
      {
        if (this.error == 0)
          this.error = (short)cellValue.m_nNumber;
        return;
      }
      else if (!cellValue.isEmpty())
        return;
      else
        cellValue.m_nNumber = 0.0;
    }
    this.sum += cellValue.m_nNumber;
    this.sumSquares += cellValue.m_nNumber * cellValue.m_nNumber;
    ++this.count;
  }
  @Override
  void enumerate(LocaleContext localeContext, 
      app.codec.CellValue cellValue)
  {
    if (cellValue.isNumber())
    {
      this.sum += cellValue.m_nNumber;
      this.sumSquares += cellValue.m_nNumber * cellValue.m_nNumber;
      ++this.count;
    }
    else if (cellValue.isText())
    {
      // In arrays, text counts toward n as zero, and TRUE counts as 1, FALSE as 0.
      ++this.count;
    }
    else if (cellValue.isLogical())
    {
      if (cellValue.isTrue(localeContext, true))
      {
        this.sum += 1.0;
        this.sumSquares += 1.0;
      }
      ++this.count;
    }
    else if (cellValue.isError())
    {
      if (this.error == 0)
        this.error = (short)cellValue.m_nNumber;
    }
  }
  @Override
  void finish(CellValue cellValue)
  {
    // An error already in the result is left as it is.
    if (!cellValue.isError())
    {
      if (this.error != 0)
        cellValue.setError(this.error);
      else if (this.count <= 1)
        cellValue.setError((short)2);
      else
        cellValue.setValue(
            (this.count * this.sumSquares 
                - this.sum * this.sum)
                / ((double)this.count * (this.count - 1)));
    }
  }
}
