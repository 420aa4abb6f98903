/*
 * Accumulates each input divided by a growing power. The i-th value is divided by multiplier^i
 * when it is non-negative; when it is negative it is divided by base^i and subtracted, so
 * negativeSum holds positive magnitudes.
 */
package app.formula2;

final class PowerSumAccumulator extends AggregateFunction
{
   double base;
   double multiplier;
   double basePower;
   double multiplierPower;
   double positiveSum;
   double negativeSum;
   int count;

   void finish(CellValue result)
   {
   }

   void init()
   {
      this.basePower = this.base;
      this.multiplierPower = this.multiplier;
      this.positiveSum = this.negativeSum = 0.0D;
      this.count = 0;
   }

   void enumerate(double input)
   {
      if (input < 0.0D) {
         this.negativeSum -= input/this.basePower;
      } else {
         this.positiveSum += input/this.multiplierPower;
      }

      this.basePower *= this.base;
      this.multiplierPower *= this.multiplier;
      ++this.count;
   }
}
