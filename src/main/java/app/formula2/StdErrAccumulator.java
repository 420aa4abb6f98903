/*
 * Collects the values twice. After the first pass, finish stores the mean and sets hasMean, so
 * init keeps the count and the second pass sums squared deviations, which finish writes as the
 * result. If the first pass left an error in vals[iVal], for example error 2 for no values, the
 * second pass is skipped.
 */
package app.formula2;

/**
 * Two-pass accumulator: the first pass computes the mean, the second
 * the sum of squared deviations from it.
 */
class StdErrAccumulator extends AggregateFunction
{
  int count;
  double sum;
  boolean hasMean;
  double mean;
  @Override
  public void evaluate(EvalContext evalContext, CellValue[] vals, int iVal, 
      int nRefs)
  {
    // Reset so the first pass computes the mean; a leftover true from an earlier call would skip
    // it.
    this.hasMean = false;
    evalContext.collect(this, nRefs, iVal);
    if (!vals[iVal].isError())
      evalContext.collect(this, nRefs, iVal);
  }
  @Override
  void init()
  {
    if (!this.hasMean)
    {
      this.count = 0;
      this.sum = 0.0;
    }
  }
  @Override
  void enumerate(double d)
  {
    if (this.hasMean)
    {
      final double t = d - this.mean;
      this.sum += t * t;
    }
    else
    {
      this.sum += d;
      ++this.count;
    }
  }
  @Override
  void finish(CellValue cellValue)
  {
    // Example: values 2 and 4 give mean 3 after the first pass, and squared deviations 1 + 1 = 2
    // are written after the second; the result is not divided by the count.
    if (!this.hasMean && this.count != 0)
    {
      this.mean = this.sum / this.count;
      this.hasMean = true;
      this.sum = 0.0;
    }
    else if (this.count != 0)
      cellValue.setValue(this.sum);
    else
      cellValue.setError((short)2);
  }
}
