package app.formula2;

import app.codec.LocaleContext;
import app.codec.ScalarValue;

abstract class AggregateAccumulator
{
  abstract void init();

  abstract void enumerate(EvalContext evaluationContext, CellValue instanceResult);

  abstract void enumerate(LocaleContext localeContext, ScalarValue instanceResult);

  abstract void finish(CellValue result);
}
