package app.formula2;

import app.codec.LocaleContext;

// how many values are there in the range?

class CountFunction extends CounterFunction {

	// specializations
	void enumerate(EvalContext ctx, CellValue val)
	{
		// Counts every value it is handed, whatever its type.
		++count;
	}

	void enumerate(LocaleContext ctx, app.codec.CellValue val)
	{
		// Cells from ranges are counted only when not empty.
		if (!val.isEmpty())
			++count;
	}
}
