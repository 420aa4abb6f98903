/*
 * Accumulates count, sum and sum of squares, then finish computes the population variance (n·Σx² −
 * (Σx)²) / n². The first error met is kept and reported instead of a result, and a count of zero
 * gives error 2. Two enumerate overloads exist: one for evaluated values and one for stored cell
 * values, each with its own rules for text and logicals.
 */
package app.formula2;

import app.codec.LocaleContext;

class PopulationVarianceAccumulator extends AggregateAccumulator
{
  double sum;
  double sumSquares;
  int count;
  short error;
  @Override
  public void evaluate(EvalContext evalContext, 
      CellValue[] vals, int iVal, int nRefs)
  {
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
  /**
   * Numbers count directly; text and logicals count only if checkNumber converts them, otherwise
   * the first error is recorded. Errors are recorded the same way, empty values count as zero, and
   * any other type is skipped.
   */
  @Override
  void enumerate(EvalContext evalContext, CellValue cellValue)
  {
    if (!cellValue.isNumber())
    {
      if (cellValue.isText() || cellValue.isLogical())
      {
        if (!cellValue.checkNumber(evalContext))
        {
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
  /**
   * Text counts as zero, TRUE as 1 and FALSE as 0, errors record the first error, and other types,
   * including empty, are skipped.
   */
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
  /**
   * An error already on cellValue is left untouched. Example: values 1, 2, 3 give n 3, sum 6 and
   * squares 14, so (42 − 36) / 9 ≈ 0.667.
   */
  @Override
  void finish(CellValue cellValue)
  {
    if (!cellValue.isError())
    {
      if (this.error != 0)
        cellValue.setError(this.error);
      else if (this.count <= 0)
        cellValue.setError((short)2);
      else
        cellValue.setValue(
            (this.count * this.sumSquares 
                - this.sum * this.sum) 
                / ((double)this.count * this.count));
    }
  }
}
