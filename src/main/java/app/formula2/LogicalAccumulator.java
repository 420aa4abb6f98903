/*
 * Accumulates logical values for AND when isAnd is true, otherwise OR, from either evaluation-side
 * or codec-side cell values. finish then yields all-true or any-true, or error code 3 when no
 * logical value arrived or an error was seen.
 */
package app.formula2;

import app.codec.LocaleContext;

/** Logical AND/OR functionality. */

class LogicalAccumulator extends AggregateAccumulator
{
  boolean allTrue;
  boolean anyTrue;
  boolean hasLogical;
  boolean hasError;

  boolean isAnd;

  LogicalAccumulator(boolean isAnd)
  {
    this.isAnd = isAnd;
  }

  void init()
  {
    this.allTrue = true;
    this.anyTrue = false;
    this.hasLogical = false;
    this.hasError = false;
  }

  void enumerate(EvalContext context, CellValue value)
  {
    // Any value that fails checkLogical counts as an error, not merely as skipped.
    if (value.checkLogical(context))
    {
      boolean logical = value.getLogical();
      this.allTrue &= logical;
      this.anyTrue |= logical;
      this.hasLogical = true;
    }
    else
    {
      this.hasError = true;
    }
  }

  void enumerate(LocaleContext context, app.codec.CellValue value)
  {
    // Numbers are treated as logicals here; other non-error values such as text are skipped
    // without touching the flags.
    if ((value.isLogical()) || (value.isNumber()))
    {
      boolean logical = value.getLogical();
      this.allTrue &= logical;
      this.anyTrue |= logical;
      this.hasLogical = true;
    }
    else
    {
      if (value.isError())
      {
        this.hasError = true;
      }
      return;
    }
  }

  void finish(CellValue result)
  {
    // Example: TRUE and FALSE give false for AND and true for OR; no inputs at all gives error 3.
    if ((!this.hasLogical) || (this.hasError))
    {
      result.setError((short)3);
    }
    else
    {
      result.setValue(this.isAnd ? this.allTrue : this.anyTrue);
    }
  }
}
