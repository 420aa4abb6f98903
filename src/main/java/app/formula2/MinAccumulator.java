/*
 * Tracks the smallest number seen since init; hasValue lets the first value replace the 0
 * placeholder, which is returned when no value arrived.
 */
package app.formula2;

/** Keeps track of minimum argument value(s). */

final class MinAccumulator extends AggregateFunction
{
  void init()
  {
    hasValue = false;
    minValue = 0.0d;
  }

  void enumerate(double nVal)
  {
    if (!hasValue || nVal < minValue) {
      minValue = nVal;
      hasValue = true;
    }
  }

  void finish(CellValue result)
  {
    result.setValue(minValue);
  }

  boolean hasValue;
  double minValue;
}
