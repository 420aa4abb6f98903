/*
 * Averages the numbers passed to enumerate since init, as sum divided by count, or sets error code
 * 2 when none arrived.
 */
package app.formula2;

class AverageAccumulator extends AggregateFunction
{
  int count;
  double sum;

  void init()
  {
    this.count = 0;
    this.sum = 0.0D;
  }

  void enumerate(double newValue)
  {
    this.sum += newValue;
    this.count += 1;
  }

  void finish(CellValue result)
  {
    if (this.count != 0)
      result.setValue(this.sum / this.count);
    else
      result.setError((short)2);
  }
}
