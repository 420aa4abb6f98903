package app.formula2;

import app.codec.LocaleContext;

/**
 * An aggregate over numbers: init, then enumerate(double) for each number, then finish. Direct
 * arguments count when they read as numbers (text that is no number is #VALUE!); cells and
 * array elements count only when they hold a number.
 */
abstract class AggregateFunction extends AggregateAccumulator
{
	abstract void enumerate(double value);

	/**
	 * Evaluates the function over count arguments from index on, arg being the first of them.
	 */
	public void evaluate(EvalContext context, CellValue arg, int index, int count)
	{
		context.collect(this, count, index);
	}

	void enumerate(EvalContext context, CellValue value)
	{
		// A direct argument goes through checkNumber, so text that reads as a number counts.
		if (value.checkNumber(context))
			enumerate(value.m_nNumber);
	}

	void enumerate(LocaleContext context, app.codec.CellValue value)
	{
		// A cell or array element counts only when it holds a number. Text, logicals and blanks
		// are skipped without an error.
		if (value.isNumber())
			enumerate(value.m_nNumber);
	}
}
