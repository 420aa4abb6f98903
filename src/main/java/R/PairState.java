package R;

import app.codec.ModelBase;

/**
 * A pair of range lists with a count.
 */
class PairState extends ModelBase
{
  /**
   * Both lists exist from construction, so neither is ever null to start with.
   */
  RangeList first, second;
  int count;

  PairState()
  {
      first = new RangeList();
      second = new RangeList();
  }
}
