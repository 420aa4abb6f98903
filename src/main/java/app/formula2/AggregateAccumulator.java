package app.formula2;

import app.codec.LocaleContext;

abstract class AggregateAccumulator
{
  abstract void init();

  abstract void enumerate(EvalContext evaluationContext, CellValue instanceResult);

  abstract void enumerate(LocaleContext localeContext, app.codec.CellValue instanceResult);

  abstract void finish(CellValue result);

  /**
   * Evaluates the function over count arguments whose first slot is args[index]; the result is
   * left in that slot, the new top of the stack.
   */
  public void evaluate(EvalContext context, CellValue[] args, int index, int count)
  {
    context.collect(this, count, index);
  }
}
