/*
 * A spreadsheet function that converts an amount between currencies using fixed rates per euro.
 * Codes are matched case-insensitively against a null-terminated table. The amount is divided by
 * the source rate to get euros, optionally rounded to the triangulation precision, and multiplied
 * by the target rate. Unless full precision is asked for, the result is then rounded to the
 * target's decimal places. Unknown codes, codes whose rate is 0 and arguments of the wrong type
 * all give error 3.
 */
package app.formula2;

import app.codec.TextBuffer;
import numeric.Numbers;

public class EuroConvertFunction extends BuiltinFunction
{
	byte kind;

	/**
	 * The null entry stops both lookup loops at index 16; the same index also selects the entries
	 * in currencyRates and currencyDecimals.
	 */
	private static final TextBuffer[] currencyCodes =
		{
				/*  0*/	new TextBuffer("EUR"),
				/*  1*/ new TextBuffer("BEF"),
				/*  2*/ new TextBuffer("LUF"),
				/*  3*/ new TextBuffer("DEM"),
				/*  4*/ new TextBuffer("ESP"),
				/*  5*/ new TextBuffer("FRF"),
				/*  6*/ new TextBuffer("IEP"),
				/*  7*/ new TextBuffer("ITL"),
				/*  8*/ new TextBuffer("NLG"),
				/*  9*/ new TextBuffer("ATS"),
				/* 10*/ new TextBuffer("PTE"),
				/* 11*/ new TextBuffer("FIM"),
				/* 12*/ new TextBuffer("DKK"),
				/* 13*/ new TextBuffer("GRD"),
				/* 14*/ new TextBuffer("SEK"),
		      	/* 15*/	new TextBuffer("GBP"),
				/* 16*/ null,
		};
	/**
	 * Units of each currency per euro; a rate of 0 marks a code that is recognised but cannot be
	 * converted.
	 */
	private static final double[] currencyRates =
		{
				/*  0*/	1.0,
				/*  1*/ 40.3399,
				/*  2*/ 40.3399,
				/*  3*/ 1.95583,
				/*  4*/ 166.386,
				/*  5*/ 6.55957,
				/*  6*/ .787564,
				/*  7*/ 1936.27,
				/*  8*/ 2.20371,
				/*  9*/ 13.7603,
				/* 10*/ 200.482,
				/* 11*/ 5.94573,
			 	/* 12*/ 0.,
			 	/* 13*/ 0.,
			 	/* 14*/ 0.,
			 	/* 15*/ 0.,
		};
	// decimal places the converted result is rounded to
	private static final int[] currencyDecimals =
		{
				/*  0*/	2,
				/*  1*/ 0,
				/*  2*/ 0,
				/*  3*/ 2,
				/*  4*/ 0,
				/*  5*/ 2,
				/*  6*/ 2,
				/*  7*/ 0,
				/*  8*/ 2,
				/*  9*/ 2,
				/* 10*/ 1,
				/* 11*/ 2,
			 	/* 12*/ 0,
			 	/* 13*/ 0,
			 	/* 14*/ 0,
			 	/* 15*/ 0,
		};

	EuroConvertFunction()
	{
		// creates the function's descriptor instance
		EuroConvertFunction function = new EuroConvertFunction((byte)0, "Euroconvert",
				1073742166, 3, 5);
		function.setAllRefArgs();
		function.flags = 12320;
	}

	/**
	 * Takes a kind byte, a name, an index and the minimum and maximum argument counts; the name
	 * and counts are passed on to BuiltinFunction.
	 */
	public EuroConvertFunction(byte kind_, String name_, int iIndex,
			int iMinArgs, int iMaxArgs)
	{
		super(name_, iIndex, true, 255, iMinArgs, iMaxArgs, (short) -1);
		kind = kind_;
	}

	@Override
	public void evaluate(EvalContext context, int nParams)
	{
		CellValue v0 = context.getCurVal(); // number
		CellValue argument1 = v0.getNext(); // from currency
		CellValue argument2 = argument1.getNext(); // to currency
		// The fourth argument is read only when there are at least 4 parameters, and the fifth
		// only when there are exactly 5.
		CellValue argument3 = (nParams < 4 ? null : argument2.getNext()); // fullprecision
		CellValue argument4 = (nParams != 5 ? null : argument3.getNext()); // triangulation

		if (!v0.checkNumber(context)
				|| !argument1.checkText(context)
				|| !argument2.checkText(context)
				|| (nParams >= 4 && !argument3.checkLogical(context))
				|| (nParams == 5 && !argument4.checkInt(context)))
		{
			v0.setError((short) 3);
			return;
		}

		double number = v0.getNumber();
		TextBuffer fromName = argument1.m_text;
		TextBuffer toName = argument2.m_text;

		boolean fullPrecision = (argument3 != null) ? argument3.getLogical() : false;
		// Defaults to 15 and is clamped to the range 3 to 15; at 15 the intermediate euro amount
		// is not rounded.
		int nTriangulationPrecision = argument4 != null ? (int) Math.rint(argument4.getNumber()) : 15;
		if (nTriangulationPrecision < 3)
			nTriangulationPrecision = 3;
		else if (nTriangulationPrecision > 15)
			nTriangulationPrecision = 15;

		int from, to;
		// Each loop ends either at the matching code or at the null sentinel.
		for (from = 0; currencyCodes[from] != null && !currencyCodes[from].equalsIgnoreCase(fromName); ++from)
			;
		for (to = 0; currencyCodes[to] != null && !currencyCodes[to].equalsIgnoreCase(toName); ++to)
			;

		if (currencyCodes[from] == null
				|| currencyCodes[to] == null
				|| currencyRates[from] == 0
				|| currencyRates[to] == 0)
		{
			v0.setError((short) 3);
			return;
		}

		// Converting a currency to itself returns the amount unchanged, with no rounding.
		if (from == to)
		{
			v0.setValue(number);
			return;
		}

		double value = number;
		// Example: 100 DEM to FRF gives 100 / 1.95583 ≈ 51.12918 euros, then × 6.55957 ≈ 335.3854,
		// then rounding to 2 places gives 335.39.
		if (from != 0)
			value /= currencyRates[from];

		if (nTriangulationPrecision < 15)
			value = Numbers.round(value, nTriangulationPrecision);
		value *= currencyRates[to];
		if (!fullPrecision)
			value = Numbers.round(value, currencyDecimals[to]);
		v0.setValue(value);
	}
}
