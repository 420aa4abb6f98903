/*
 * Computes sample skewness in two passes over the same arguments. The first pass gathers count,
 * sum and sum of squares so finish can set the mean and sample standard deviation and mark
 * computed; the second sums the cubes of standardized values, and finish returns
 * n*sum/((n-1)(n-2)), or error 2 for three or fewer values or zero deviation.
 */
package app.formula2;

class SkewAccumulator extends AggregateFunction
{
  boolean computed;
  int count;
  double sum;
  double sumSquares;
  double sumOfCubes;
  double mean;
  double stdDev;

  public void evaluate(EvalContext context, CellValue[] av, int iFirst, int cValues)
  {
    // First pass gathers mean and standard deviation, second pass sums the cubes.
    this.computed = false;
    context.collect(this, cValues, iFirst);
    // The second pass runs only if the first left no error in the first slot.
    if (!av[iFirst].isError())
      context.collect(this, cValues, iFirst);
  }

  void init()
  {
    // Skipping the reset on the second pass keeps the first-pass totals.
    if (!this.computed)
    {
      this.count = 0;
      this.sum = 0.0D;
      this.sumSquares = 0.0D;
      this.sumOfCubes = 0.0D;
    }
  }

  void enumerate(double newValue)
  {
    // With zero deviation, second-pass values are added to the totals instead of being divided by
    // zero; finish then gives error 2.
    if ((!this.computed) || (this.stdDev == 0.0D))
    {
      this.sum += newValue;
      this.sumSquares += newValue * newValue;
 
      this.count += 1;
    }
    else
    {
      newValue = (newValue - this.mean) / this.stdDev;
      this.sumOfCubes += newValue * newValue * newValue;
    }
  }

  void finish(CellValue result)
  {
    if ((!this.computed) && (this.count > 2))
    {
      this.mean = (this.sum / this.count);
      this.stdDev = Math.sqrt((this.count * this.sumSquares - this.sum * this.sum) / ((double) this.count * (this.count - 1)));
      this.computed = true;
    }
    else if ((this.count <= 2) || (this.stdDev == 0.0D))
    {
      result.setError((short)2);
    }
    else
    {
      int n = this.count - 1;
      int d = n - 1;
      result.setValue(this.count * this.sumOfCubes / (n * d));
    }
  }
}
