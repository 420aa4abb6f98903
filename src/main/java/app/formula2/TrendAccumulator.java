/*
 * Keeps weighted running sums in which each value's divisor grows by the factor growth. init and
 * finish do nothing, so weight, growth and the sums start from whatever they already hold.
 */
package app.formula2;

class TrendAccumulator extends AggregateFunction
{
  double growth;
  double weight;
  double average;
  double correction;
  private int count;
  @Override
  void init()
  {
  }
  @Override
  void enumerate(double d)
  {
    this.average += d / this.weight;
    this.weight *= this.growth;
    this.correction -= this.count * d / this.weight;
    ++this.count;
  }
  @Override
  void finish(CellValue cellValue)
  {
  }
}
