package app.formula2;

import app.codec.LocaleContext;

// how many numbers are there in the range?

class NumericCountFunction extends CounterFunction {

	// specializations
	void enumerate(EvalContext ctx, CellValue val)
	{
		// Values passed directly are counted when they convert to a number.
		if (val.checkNumber(ctx))
			++count;
	}

	void enumerate(LocaleContext ctx, app.codec.CellValue val)
	{
		// Range cells count only when they already hold a number.
		if (val.isNumber())
			++count;
	}
}
