/*
 * Accumulates paired sums over the pairs supplied by PairedRangeFunction, computes slope and
 * intercept in finish, and evaluate leaves the slope in A unless A holds an error.
 */
package app.formula2;

class RegressionAccumulator extends PairedRangeFunction
{
  double sumX;
  double sumY;
  double sumXY;
  double sumYSquared;
  double slope;
  double intercept;
  double meanX;
  double meanY;

  public void evaluate(EvalContext context, CellValue[] cellValues, int iArg)
  {
    super.evaluate(context, cellValues, iArg);
    if (!this.A.isError())
      this.A.setValue(this.slope);
  }

  void init()
  {
    this.sumY = 0.0D;
    this.sumX = 0.0D;
    this.sumYSquared = 0.0D;
    this.sumXY = 0.0D;
  }

  void enumerate(double xVal, double yVal)
  {
    this.sumY += yVal;
    this.sumX += xVal;
    this.sumYSquared += yVal * yVal;
    this.sumXY += xVal * yVal;
  }

  void finish(CellValue result)
  {
    // Needs more than one pair and a nonzero count*sumYSquared - sumY*sumY, otherwise error 2; for
    // example y values 1 and 2 give 2*5 - 9 = 1.
    if (!result.isError())
      if ((this.count > 1) && (this.count * this.sumYSquared != this.sumY * this.sumY))
      {
        // meanX is taken from sumY and meanY from sumX, and the intercept is meanY minus slope
        // times meanX.
        this.meanX = (this.sumY / this.count);
        this.meanY = (this.sumX / this.count);
        this.slope = ((this.count * this.sumXY - this.sumY * this.sumX) / (this.count * this.sumYSquared - this.sumY * this.sumY));
        this.intercept = (this.meanY - this.slope * this.meanX);
      }
      else
      {
        result.setError((short)2);
      }
  }
}
