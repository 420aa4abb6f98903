package app.formula2;

import app.codec.LocaleContext;

// ===========================================================================
// GcdLcmFunction - calculate the GCD/LCM of two or more numbers
final class GcdLcmFunction extends AggregateFunction
{
	// args
	// how to do the calculation
	boolean checkNumber;
	/**
	 * The first error is kept and all later values are ignored: 3 for non-numbers, 6 for
	 * negatives, 7 for values above LIMIT.
	 */
	short errorCode;

	// result
	double result;

	// constructor
	GcdLcmFunction(boolean checkNumber)
	{
		this.checkNumber = checkNumber;
	}

	// specializations
	void init()
	{
		errorCode = 0;
		// LCM starts at 1; GCD starts at 0 so the first nonzero value becomes the result.
		result = checkNumber ? 0.0 : 1.0;
	}

	/** A number is taken as it is by the other enumerate. */
	void enumerate(double value)
	{
		app.codec.CellValue v = new app.codec.CellValue();
		v.setValue(value);
		enumerate((LocaleContext) null, v);
	}

	void enumerate(EvalContext ctx, CellValue val)
	{
		enumerate(ctx.m_calcEngine.m_group, val);
	}

	void enumerate(LocaleContext ctx, app.codec.CellValue val)
	{
		if (errorCode == 0) {
			if ((val == null) || !val.checkNumber(ctx)) {
				errorCode = 3;
			} else {
				double nVal;

				if ((nVal = val.m_nNumber) < 0.0) {
					errorCode = 6;
				} else if ((nVal = Math.floor(nVal)) != 0.0) {
					if (result == 0.0)
						result = checkNumber ? nVal : 0.0;
					else if ((result <= LIMIT) && (nVal <= LIMIT)) {
						if (checkNumber) // gcd
							result = GCD((long)result, (long)nVal);
						else // lcm
							result = (long)result * ((long)nVal / GCD((long)result, (long)nVal));
					} else
						errorCode = 7;
				} else if (!checkNumber)
					result = 0.0;
			}
		}
	}

	void finish(CellValue result)
	{
		if (!result.isError()) {
			if (errorCode != 0)
				result.setError(errorCode);
			else if (result.m_evaluator.noNumberFound && !checkNumber) // LCM - in case of no number being found
				result.setValue(0.0);
			else
				result.setValue(this.result);
		}
	}

	// ===========================================================================
	// Constants
	// ===========================================================================
	// 2^53 - 1
	static final double LIMIT = Double.longBitsToDouble(4845873199050653695L);

	// return the greatest common divisor of two integers
	static long GCD(long a, long b)
	{
		long x = (a <= b) ? a : b;
		long y = (a <= b) ? b : a;

		// Euclid's algorithm by remainders, e.g. 12 and 18: 18 % 12 = 6, 12 % 6 = 0, so 6; a
		// remainder of 1 ends early. It divides by zero if a or b is 0.
		while (true) {
			long remain = (x <= y) ? (y % x) : (x % y);

			if (remain == 0)
				return (x <= y) ? x : y;
			else if (remain == 1)
				return 1;

			// otherwise
			if (x > y)
				x = remain;
			else
				y = remain;
		}
	}
}
