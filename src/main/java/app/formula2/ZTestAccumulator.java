/*
 * Accumulates count, sum and sum of squares, then finish gives 1 - normsdist((mean -
 * hypothesizedMean)/(stdDev/sqrt(n))). A preset stdDev is used when knownStdDev is set, otherwise
 * the sample deviation is computed, which needs at least two values; failing that error 2 is set,
 * unless the slot already holds an error, which is kept.
 */
package app.formula2;

class ZTestAccumulator extends AggregateFunction
{
  int count;
  double sum;
  double sumSquares;
  double stdDev;
  boolean knownStdDev;
  double hypothesizedMean;

  MathFunctions normal;

  void init()
  {
    this.count = 0;
    this.sum = 0.0D;
    this.sumSquares = 0.0D;
  }

  void enumerate(double newValue)
  {
    this.sum += newValue;
    this.sumSquares += newValue * newValue;
    this.count += 1;
  }

  void finish(CellValue result)
  {
    if ((!result.isError()) && (this.count > 0) && ((this.knownStdDev) || (this.count > 1)))
    {
      double mean = this.sum / this.count;
      if (!this.knownStdDev)
        this.stdDev = Math.sqrt((this.count * this.sumSquares - this.sum * this.sum) / ((double) this.count * (this.count - 1)));
      result.setValue(1.0D - MathFunctions.normsdist((mean - this.hypothesizedMean) / (this.stdDev / Math.sqrt(this.count))));
    }
    else if (!result.isError())
    {
      result.setError((short)2);
    }
  }
}
