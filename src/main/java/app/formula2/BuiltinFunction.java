package app.formula2;

import app.codec.LocaleContext;
import app.codec.TextBuffer;

/**
 * A function of the function table, found by its number (the number the function tokens carry
 * and write): its name, its argument counts and how it is evaluated. Functions that aggregate
 * their arguments name the worker class that does the work; the few single-number functions
 * call the matching operation of the evaluation context. The table holds the functions whose
 * evaluation the engine has. A function is also a token (code 33, a function call with its fixed
 * argument count), which the formula builder can put into a formula as it is.
 */
public class BuiltinFunction extends FormulaToken
{
	/** The heads of the lists of built-in and add-in functions, linked through next. */
	static final class Registry
	{
		BuiltinFunction builtInHead;
		BuiltinFunction addInHead;
	}

	static final Registry registry = new Registry();
	/** Moves on whenever the lists change, so that name lists built from them are rebuilt. */
	static int currentVersion;
	/** The built-in functions by number. */
	public static BuiltinFunction[] m_funcs = new BuiltinFunction[400];

	public String name;
	String localeName;
	/** Resource of the localized name; negative when the function has none. */
	int resourceId = -1;
	BuiltinFunction next;

	public short m_eFuncNum;
	public int m_nMinArgs;
	public int m_nMaxArgs;
	public boolean m_bVarArgs;
	/** The function has a token class of its own (SUM: SumFunction). */
	public boolean m_bSpecial;
	public int m_nReturnFlags;
	/** The identifier an add-in function registers under. */
	int m_iIndex;
	/** Write flags: file kinds the function cannot be written to. */
	int flags;
	/** HashBuilder flags of formulas calling the function: 1 recalculates always. */
	int m_iFormulaFlags;
	/** Bit i set: argument i+1 is taken as a reference or array, not as one value. */
	int m_iAggregateArgs;

	BuiltinFunction(int funcNum, String name, int minArgs, int maxArgs, int aggregateArgs)
	{
		// Token code 33 is a function call with a fixed argument count.
		super((short) 33, 0);
		m_eFuncNum = (short) funcNum;
		this.name = name;
		this.localeName = name;
		m_nMinArgs = minArgs;
		m_nMaxArgs = maxArgs;
		// A function is variadic exactly when its counts differ.
		m_bVarArgs = minArgs != maxArgs;
		m_iAggregateArgs = aggregateArgs;
	}

	/**
	 * An add-in function (called through function 255 with its name), which registers itself in
	 * the list of add-ins; index identifies it, resourceId its localized name (negative: none).
	 */
	protected BuiltinFunction(String name, int index, boolean addIn, int funcNum, int minArgs, int maxArgs, short resourceId)
	{
		this(funcNum, name, minArgs, maxArgs, 0);
		this.m_iIndex = index;
		this.resourceId = resourceId;
		if (addIn)
		{
			synchronized (registry)
			{
				// Add-ins are put at the head of their list under the registry lock. The version
				// moves on, so that name lists are rebuilt.
				next = registry.addInHead;
				registry.addInHead = this;
				currentVersion++;
			}
		}
	}

	/** A function object that is no entry of the lists (an add-in class before it registers). */
	protected BuiltinFunction()
	{
		super((short) 33, 0);
	}

	private static BuiltinFunction add(BuiltinFunction f)
	{
		synchronized (registry)
		{
			// A later function with the same number replaces the table entry, but both stay in the
			// list.
			m_funcs[f.m_eFuncNum] = f;
			f.next = registry.builtInHead;
			registry.builtInHead = f;
			currentVersion++;
		}
		return f;
	}

	/**
	 * All bits are set, so every argument is taken as a reference or array.
	 */
	private static final int ALL = -1;

	static
	{
		add(new BuiltinFunction(0, "COUNT", 1, 30, ALL));
		add(new BuiltinFunction(1, "IF", 2, 3, 0));
		add(new BuiltinFunction(4, "SUM", 1, 30, ALL)).m_bSpecial = true;
		add(new BuiltinFunction(5, "AVERAGE", 1, 30, ALL));
		add(new BuiltinFunction(6, "MIN", 1, 30, ALL));
		add(new BuiltinFunction(7, "MAX", 1, 30, ALL));
		add(new BuiltinFunction(12, "STDEV", 1, 30, ALL));
		add(new BuiltinFunction(20, "SQRT", 1, 1, 0));
		add(new BuiltinFunction(21, "EXP", 1, 1, 0));
		add(new BuiltinFunction(22, "LN", 1, 1, 0));
		add(new BuiltinFunction(24, "ABS", 1, 1, 0));
		add(new BuiltinFunction(26, "SIGN", 1, 1, 0));
		add(new BuiltinFunction(36, "AND", 1, 30, ALL));
		add(new BuiltinFunction(37, "OR", 1, 30, ALL));
		add(new BuiltinFunction(39, "MOD", 2, 2, 0));
		add(new BuiltinFunction(46, "VAR", 1, 30, ALL));
		// Flag 1 makes a formula that calls RAND recalculate always.
		add(new BuiltinFunction(63, "RAND", 0, 0, 0)).m_iFormulaFlags = 1;
		add(new BuiltinFunction(100, "CHOOSE", 2, 30, 0));
		add(new BuiltinFunction(169, "COUNTA", 1, 30, ALL));
		add(new BuiltinFunction(193, "STDEVP", 1, 30, ALL));
		add(new BuiltinFunction(194, "VARP", 1, 30, ALL));
		add(new BuiltinFunction(294, "NORMSDIST", 1, 1, 0));
		add(new BuiltinFunction(269, "AVEDEV", 1, 30, ALL));
		add(new BuiltinFunction(321, "SUMSQ", 1, 30, ALL));
		add(new BuiltinFunction(322, "KURT", 1, 30, ALL));
		add(new BuiltinFunction(323, "SKEW", 1, 30, ALL));
		// Every argument but the rate (bit 0) is a reference or array.
		add(new BuiltinFunction(11, "NPV", 2, 30, ALL & ~1));
		// 3 sets bits 0 and 1: both arguments are references or arrays.
		add(new BuiltinFunction(303, "SUMXMY2", 2, 2, 3));
		add(new BuiltinFunction(304, "SUMX2MY2", 2, 2, 3));
		add(new BuiltinFunction(307, "CORREL", 2, 2, 3));
		// 6 sets bits 1 and 2: the known xs and ys, while x itself is a single value.
		add(new BuiltinFunction(309, "FORECAST", 3, 3, 6));
		add(new BuiltinFunction(311, "INTERCEPT", 2, 2, 3));
		add(new BuiltinFunction(312, "PEARSON", 2, 2, 3));
		add(new BuiltinFunction(313, "RSQ", 2, 2, 3));
		add(new BuiltinFunction(314, "STEYX", 2, 2, 3));
		add(new BuiltinFunction(315, "SLOPE", 2, 2, 3));
		add(new BuiltinFunction(318, "DEVSQ", 1, 30, ALL));
		// 1 sets bit 0: only the array; k is a single value.
		add(new BuiltinFunction(326, "SMALL", 2, 2, 1));
		add(new BuiltinFunction(362, "MAXA", 1, 30, ALL));
		add(new BuiltinFunction(364, "STDEVPA", 1, 30, ALL));
		add(new BuiltinFunction(365, "VARPA", 1, 30, ALL));
		add(new BuiltinFunction(366, "STDEVA", 1, 30, ALL));
		add(new BuiltinFunction(367, "VARA", 1, 30, ALL));
		add(new BuiltinFunction(252, "FREQUENCY", 2, 2, 3));
		add(new BuiltinFunction(324, "ZTEST", 2, 3, 1));
		String[] dNames = { "DCOUNT", "DSUM", "DAVERAGE", "DMIN", "DMAX", "DSTDEV", "DVAR", "DPRODUCT", "DSTDEVP", "DVARP", "DCOUNTA", "DGET" };
		// Parallel to dNames: both must keep the same length and order.
		int[] dNums = { 40, 41, 42, 43, 44, 45, 47, 189, 195, 196, 199, 235 };
		for (int k = 0; k < dNums.length; k++)
			add(new BuiltinFunction(dNums[k], dNames[k], 3, 3, 5));

		// Function 255 calls the add-in its first argument names; it is no function of its own
		// name, so it stays out of the lists.
		m_funcs[255] = new BuiltinFunction(255, null, 1, 30, ALL);
		// The index each add-in registers under (1, 2, 3) is what evaluate switches on, negated,
		// as -1, -2 and -3.
		new BuiltinFunction("GCD", 1, true, 255, 1, 29, (short) -1).setAllRefArgs();
		new BuiltinFunction("LCM", 2, true, 255, 1, 29, (short) -1).setAllRefArgs();
		new BuiltinFunction("FVSCHEDULE", 3, true, 255, 2, 2, (short) -1).m_iAggregateArgs = 2;
		new EuroConvertFunction();
	}

	/** Whether the function is an add-in, called through function 255. */
	boolean isAddIn()
	{
		// An add-in carries number 255 but is not the dispatcher entry itself.
		return m_eFuncNum == 255 && m_funcs[255] != this;
	}

	/**
	 * The add-in function of that name (compared without case) in the lists, or null.
	 */
	public static BuiltinFunction getAddin(FuncLists lists, String name, LocaleContext context)
	{
		// Only the add-ins in the given lists are searched, not the registry's own list.
		BuiltinFunction[] funcs = lists.m_addInFuncs;
		if (funcs == null || name == null)
			return null;
		for (int i = 0; i < funcs.length; i++)
			if (funcs[i] != null && context.equalsIgnoreCase(funcs[i].name, name))
				return funcs[i];
		return null;
	}

	public static BuiltinFunction getFunc(int funcNum)
	{
		return funcNum >= 0 && funcNum < m_funcs.length ? m_funcs[funcNum] : null;
	}

	/**
	 * The function of that name, in any case, or null.
	 */
	public static BuiltinFunction findFunc(String name)
	{
		// Only built-in functions are searched. The dispatcher and the add-ins are not in this
		// list.
		for (BuiltinFunction f = registry.builtInHead; f != null; f = f.next)
			if (f.name.equalsIgnoreCase(name))
				return f;
		return null;
	}

	public short getFuncNum()
	{
		return m_eFuncNum;
	}

	public int getFormulaFlags()
	{
		return m_iFormulaFlags;
	}

	/** The kinds of file the function cannot be written to (the write flags of its tokens). */
	public int getWriteFlags()
	{
		return flags;
	}

	public int getWriteDeleteFlags()
	{
		return flags;
	}

	/** Takes every argument as a reference or array. */
	void setAllRefArgs()
	{
		m_iAggregateArgs = ALL;
	}

	/** Whether argument i (from 1) is taken as a reference or array. */
	public boolean getAggregate(int i)
	{
		// Arguments past 31 are never aggregate.
		return i >= 1 && i <= 31 && (m_iAggregateArgs & (1 << (i - 1))) != 0;
	}

	public boolean isAnyAggregateArg()
	{
		return m_iAggregateArgs != 0;
	}

	public void evaluate(EvalContext ec)
	{
		// For a fixed-count function, the minimum is the argument count.
		evaluate(ec, m_nMinArgs);
	}

	/**
	 * Evaluates the function over the argCount values on top of the stack, leaving the result in
	 * place of the first.
	 */
	public void evaluate(EvalContext ec, int argCount)
	{
		// An add-in is called with the current value on its first argument (callAddIn).
		int index = isAddIn() ? ec.m_val.m_nVal : ec.m_val.m_nVal - argCount + 1;
		// The dispatcher goes to callAddIn before the switch.
		if (this == m_funcs[255])
		{
			callAddIn(ec, index, argCount);
			return;
		}
		// Functions that aggregate their arguments make a new worker object for each call, since
		// a worker keeps state while it runs; the add-ins go by minus the index they register under.
		CellValue[] v = ec.m_vals;
		int n = argCount;
		// Add-ins switch on minus their index, so their cases never meet a function number, which
		// is never negative.
		switch (isAddIn() ? -m_iIndex : m_eFuncNum)
		{
		case 0: new NumericCountFunction().evaluate(ec, v, index, n); break;
		case 5: new AverageAccumulator().evaluate(ec, v, index, n); break;
		case 6: new MinAccumulator().evaluate(ec, v, index, n); break;
		case 7: new MaxFunction().evaluate(ec, v, index, n); break;
		case 11: npv(ec, v, index, n); break;
		case 12: new VarianceFunction(true, false).evaluate(ec, v, index, n); break;
		case 36: new LogicalAccumulator(true).evaluate(ec, v, index, n); break;
		case 37: new LogicalAccumulator(false).evaluate(ec, v, index, n); break;
		case 46: new VarianceFunction(true, true).evaluate(ec, v, index, n); break;
		case 169: new CountFunction().evaluate(ec, v, index, n); break;
		case 193: new VarianceFunction(false, false).evaluate(ec, v, index, n); break;
		case 194: new VarianceFunction(false, true).evaluate(ec, v, index, n); break;
		case 252: new FrequencyFunction().evaluate(ec, v, index); break;
		case 269: new AveDevFunction().evaluate(ec, v, index, n); break;
		case 303: new SumSquaredDiff().evaluate(ec, v, index); break;
		case 304: new SumSquaredDiffAggregate().evaluate(ec, v, index); break;
		case 307: case 312: new CorrelationFunction().evaluate(ec, v, index); break;
		case 309: new ForecastEvaluator().evaluate(ec, v, index); break;
		case 311: new ReturnValueCopyToken().evaluate(ec, v, index); break;
		case 313: new SquareToken().evaluate(ec, v, index); break;
		case 314: new StdErrFunction().evaluate(ec, v, index); break;
		case 315: new RegressionAccumulator().evaluate(ec, v, index); break;
		case 318: new StdErrAccumulator().evaluate(ec, v, index, n); break;
		case 321: new SumSquaresAggregate().evaluate(ec, v, index, n); break;
		case 322: new KurtosisFunction().evaluate(ec, v, index, n); break;
		case 323: new SkewAccumulator().evaluate(ec, v, index, n); break;
		case 324: ztest(ec, v, index, n); break;
		case 326: new SmallLargeFunction().evaluate(ec, v, index); break;
		case 362: new MaxFunction2().evaluate(ec, v, index, n); break;
		case 364: new PopulationStdDevFunction().evaluate(ec, v, index, n); break;
		case 365: new PopulationVarianceAccumulator().evaluate(ec, v, index, n); break;
		case 366: new StdevAccumulator().evaluate(ec, v, index, n); break;
		case 367: new SampleVarianceAccumulator().evaluate(ec, v, index, n); break;
		case 40: case 41: case 42: case 43: case 44: case 45: case 47: case 189: case 195: case 196: case 199: case 235:
			database(ec, v, index, m_eFuncNum);
			break;
		case -1: new GcdLcmFunction(true).evaluate(ec, v, index, n); break;
		case -2: new GcdLcmFunction(false).evaluate(ec, v, index, n); break;
		case -3: fvschedule(ec, v, index); break;
		// The single-number functions work on the current value in place and return, leaving
		// ec.m_val as it is.
		case 20: ec.sqrt(); return;
		case 21: ec.exp(); return;
		case 22: ec.ln(); return;
		case 24: ec.abs(); return;
		case 26: ec.sign(); return;
		case 39: ec.mod(); return;
		case 63: ec.rand(); return;
		case 294:
			// A value that is no number is left as checkNumber leaves it.
			if (ec.m_val.checkNumber(ec))
				ec.m_val.setValue(MathFunctions.normsdist(ec.m_val.m_nNumber));
			return;
		default:
			// IF and CHOOSE are run by their jump tokens, which leave the result on the stack and
			// go past the function token.
			return;
		}
		// The workers leave their result in the first argument's slot, which becomes the current
		// value.
		ec.m_val = v[index];
	}

	/**
	 * Writes the call: the name, then the texts of the argCount arguments, which are the buffers
	 * up to iBuf, between parentheses, separated by the list separator. Returns the buffer that
	 * holds the call.
	 */
	public int unparse(UnparseContext uc, int argCount, int iBuf)
	{
		// For example, iBuf 6 and 3 arguments mean buffers 4, 5 and 6, and the call is written
		// into buffer 4.
		int first = iBuf - argCount + 1;
		// Function 255 is written as the call of the add-in its first argument names.
		boolean addInCall = this == m_funcs[255];
		TextBuffer call = new TextBuffer(addInCall ? uc.m_bufs[first].toString() : name);
		call.append('(');
		// For an add-in call the first buffer is the name, so the arguments start at 1. A
		// separator comes before each argument but the first one written.
		for (int i = addInCall ? 1 : 0; i < argCount; i++)
		{
			if (i > (addInCall ? 1 : 0))
				call.append(uc.m_listSepAsArray);
			call.append(uc.m_bufs[first + i]);
		}
		call.append(')');
		uc.m_bufs[first].copy(call);
		return first;
	}

	/**
	 * Function 255: the first of the argCount values is the add-in function (its name token pushes
	 * it), the others are its arguments. The add-in runs with the current value on its first
	 * argument and leaves its result there, which becomes the result of the call. A name that is no
	 * add-in leaves its error; a wrong number of arguments gives #VALUE!.
	 */
	private static void callAddIn(EvalContext ec, int index, int argCount)
	{
		CellValue f = ec.m_vals[index];
		if (f.m_eType == CellValue.eFunction)
		{
			BuiltinFunction addIn = f.m_func;
			// The count leaves out the name value.
			if (argCount - 1 < addIn.m_nMinArgs || argCount - 1 > addIn.m_nMaxArgs)
				f.setError(3);
			else
			{
				// The add-in's first argument becomes the current value, so its own evaluate takes
				// index + 1 as that argument's slot.
				ec.m_val = ec.m_vals[index + 1];
				addIn.evaluate(ec, argCount - 1);
				// The add-in's result is copied into the name's slot, which becomes the call's
				// result.
				f.assign(ec.m_vals[index + 1]);
			}
		}
		else if (!f.isError())
			f.setError(5);
		ec.m_val = f;
	}

	/**
	 * ZTEST: the numbers of the first argument against the mean x (second argument), with the
	 * standard deviation sigma when a third argument gives it, else that of the numbers.
	 */
	private static void ztest(EvalContext ec, CellValue[] vals, int index, int count)
	{
		ZTestAccumulator z = new ZTestAccumulator();
		// Only the mean and sigma are checked here. The first of them that is no number becomes
		// the result.
		for (int k = 1; k < count; k++)
		{
			if (!vals[index + k].checkNumber(ec))
			{
				vals[index].assign(vals[index + k]);
				ec.m_val = vals[index];
				return;
			}
		}
		z.hypothesizedMean = vals[index + 1].m_nNumber;
		// With three arguments sigma is known; otherwise it comes from the numbers.
		if (count == 3)
		{
			z.knownStdDev = true;
			z.stdDev = vals[index + 2].m_nNumber;
		}
		// Only the first argument, the numbers, is collected.
		ec.collect(z, 1, index);
	}

	/**
	 * The database functions: the records of the database (first argument) that the criteria
	 * (third argument) select, read at the field (second argument: a label or a column number from
	 * 1; omitted, DCOUNT and DCOUNTA count the records), give the statistic of function funcNum.
	 */
	private static void database(EvalContext ec, CellValue[] vals, int index, int funcNum)
	{
		CellValue result = vals[index];
		CellValue field = vals[index + 1];
		R.Region database = new R.Region(), criteria = new R.Region();
		// Both the database and the criteria must be regions; an array or a single value gives
		// error 3.
		if (!vals[index].getRegion(database) || !vals[index + 2].getRegion(criteria))
		{
			result.setError(3);
			return;
		}
		if (!field.checkValue(ec))
		{
			result.assign(field);
			return;
		}
		DatabaseStatFunction d = new DatabaseStatFunction(ec);
		d.setDatabase(database);
		d.setCriteria(criteria);
		// An empty field is passed as null, which DCOUNT and DCOUNTA take as counting records.
		d.setup(ec, result, field.isEmpty() ? null : field);
		try
		{
			d.filter();
		}
		catch (com.mirafen.CellException e)
		{
			result.setError(3);
		}
		if (result.isError())
			return;
		boolean lotus = ec.m_sheet.m_bLotusEvaluation;
		// Under Lotus evaluation, DSUM and DAVERAGE use d.sum instead of d.numericSum.
		double n = d.numericCount, sum = lotus ? d.sum : d.numericSum;
		// This is the sum of squared deviations, sum of x squared less (sum x) squared / n. For
		// example, 2, 4 and 6 give 56 - 144 / 3 = 8, so DVAR is 8 / 2 = 4 and DVARP is 8 / 3.
		double var = n > 0 ? (d.sumOfSquares - d.numericSum * d.numericSum / n) : 0.0;
		switch (funcNum)
		{
		case 40: result.setValue(d.countWithLotus); break;
		case 199: result.setValue(d.nonBlankCount); break;
		case 41: result.setValue(sum); break;
		case 42:
			if (d.countWithLotus == 0)
				result.setError(2);
			else
				result.setValue(sum / d.countWithLotus);
			break;
		// DMIN, DMAX and DPRODUCT over no records give 0.
		case 43: result.setValue(d.nonBlankCount == 0 ? 0.0 : d.min); break;
		case 44: result.setValue(d.nonBlankCount == 0 ? 0.0 : d.max); break;
		case 189: result.setValue(d.nonBlankCount == 0 ? 0.0 : d.product); break;
		case 45:
		case 47:
			// The sample forms need at least two numbers, the population forms one.
			if (n < 2)
				result.setError(2);
			else
				result.setValue(funcNum == 45 ? Math.sqrt(var / (n - 1)) : var / (n - 1));
			break;
		case 195:
		case 196:
			if (n < 1)
				result.setError(2);
			else
				result.setValue(funcNum == 195 ? Math.sqrt(var / n) : var / n);
			break;
		default:
			// DGET: the field of the one record selected.
			if (d.rowCount != 1)
				result.setError(d.rowCount == 0 ? 3 : 6);
			else
				result.copy(d.firstCell);
			break;
		}
	}

	/**
	 * FVSCHEDULE: the principal (first argument) compounded by each rate of the schedule (second
	 * argument).
	 */
	private static void fvschedule(EvalContext ec, CellValue[] vals, int index)
	{
		if (!vals[index].checkNumber(ec))
			return;
		ProductFunction product = new ProductFunction();
		// The product starts from the principal, and the worker runs over the schedule alone.
		product.product = vals[index].m_nNumber;
		ec.collect(product, 1, index + 1);
		// collect leaves its result in the schedule's slot, and it is moved to the first slot, the
		// result of the call.
		vals[index].assign(vals[index + 1]);
		ec.m_val = vals[index];
	}

	/**
	 * NPV: the rate, then the values, each discounted by one more period than the one before.
	 */
	private static void npv(EvalContext ec, CellValue[] vals, int index, int count)
	{
		CellValue rate = vals[index];
		// A rate that is no number is left in the first slot; evaluate then makes it the current
		// value.
		if (!rate.checkNumber(ec))
			return;
		double x = rate.m_nNumber;
		SeriesSumFunction series = new SeriesSumFunction();
		double sum = series.evaluateSeries(ec, vals, index + 1, count - 1, x);
		// An error left in the first value's slot becomes the result in place of the sum.
		if (vals[index + 1].isError())
			rate.setError(vals[index + 1].getError());
		else
			rate.setValue(sum);
	}

	/**
	 * Sorts the first count values in ascending order, or descending; numbers sort before text,
	 * text before logicals, errors last.
	 */
	static void sortValues(app.codec.CellValue[] values, int count, final boolean descending)
	{
		// Arrays.sort on objects is stable, so equal values keep their order.
		java.util.Arrays.sort(values, 0, count, new java.util.Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				app.codec.CellValue a = (app.codec.CellValue) o1, b = (app.codec.CellValue) o2;
				int d = order(a) - order(b);
				if (d == 0)
				{
					// Text of the same rank is compared without case. Numbers, logicals and errors
					// are compared by m_nNumber.
					if (a.isText())
						d = a.m_text.toString().compareToIgnoreCase(b.m_text.toString());
					else
						d = Double.compare(a.m_nNumber, b.m_nNumber);
				}
				// Descending reverses the type order too, so other values and errors come first.
				return descending ? -d : d;
			}
		});
	}

	private static int order(app.codec.CellValue v)
	{
		switch (v.m_eType)
		{
		case app.codec.CellValue.eNumber: return 0;
		case app.codec.CellValue.eText: return 1;
		case app.codec.CellValue.eLogical: return 2;
		case app.codec.CellValue.eError: return 3;
		// Blanks and any other type rank after errors.
		default: return 4;
		}
	}
}
