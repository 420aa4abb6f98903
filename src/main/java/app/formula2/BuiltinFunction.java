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
	/** Makes a new worker for one evaluation, since a worker keeps state while it runs. */
	interface Worker
	{
		AggregateAccumulator create();
	}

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
	/** HashBuilder flags of formulas calling the function: 1 recalculates always. */
	int m_iFormulaFlags;
	/** Bit i set: argument i+1 is taken as a reference or array, not as one value. */
	int m_iAggregateArgs;
	Worker m_worker;

	BuiltinFunction(int funcNum, String name, int minArgs, int maxArgs, int aggregateArgs, Worker worker)
	{
		super((short) 33, 0);
		m_eFuncNum = (short) funcNum;
		this.name = name;
		this.localeName = name;
		m_nMinArgs = minArgs;
		m_nMaxArgs = maxArgs;
		m_bVarArgs = minArgs != maxArgs;
		m_iAggregateArgs = aggregateArgs;
		m_worker = worker;
	}

	private static BuiltinFunction add(BuiltinFunction f)
	{
		synchronized (registry)
		{
			m_funcs[f.m_eFuncNum] = f;
			f.next = registry.builtInHead;
			registry.builtInHead = f;
			currentVersion++;
		}
		return f;
	}

	private static final int ALL = -1;

	static
	{
		add(new BuiltinFunction(0, "COUNT", 1, 30, ALL, () -> new NumericCountFunction()));
		add(new BuiltinFunction(1, "IF", 2, 3, 0, null));
		add(new BuiltinFunction(4, "SUM", 1, 30, ALL, null)).m_bSpecial = true;
		add(new BuiltinFunction(5, "AVERAGE", 1, 30, ALL, () -> new AverageAccumulator()));
		add(new BuiltinFunction(6, "MIN", 1, 30, ALL, () -> new MinAccumulator()));
		add(new BuiltinFunction(7, "MAX", 1, 30, ALL, () -> new MaxFunction()));
		add(new BuiltinFunction(12, "STDEV", 1, 30, ALL, () -> new VarianceFunction(true, false)));
		add(new BuiltinFunction(20, "SQRT", 1, 1, 0, null));
		add(new BuiltinFunction(21, "EXP", 1, 1, 0, null));
		add(new BuiltinFunction(22, "LN", 1, 1, 0, null));
		add(new BuiltinFunction(24, "ABS", 1, 1, 0, null));
		add(new BuiltinFunction(26, "SIGN", 1, 1, 0, null));
		add(new BuiltinFunction(36, "AND", 1, 30, ALL, () -> new LogicalAccumulator(true)));
		add(new BuiltinFunction(37, "OR", 1, 30, ALL, () -> new LogicalAccumulator(false)));
		add(new BuiltinFunction(46, "VAR", 1, 30, ALL, () -> new VarianceFunction(true, true)));
		add(new BuiltinFunction(63, "RAND", 0, 0, 0, null)).m_iFormulaFlags = 1;
		add(new BuiltinFunction(100, "CHOOSE", 2, 30, 0, null));
		add(new BuiltinFunction(169, "COUNTA", 1, 30, ALL, () -> new CountFunction()));
		add(new BuiltinFunction(193, "STDEVP", 1, 30, ALL, () -> new VarianceFunction(false, false)));
		add(new BuiltinFunction(194, "VARP", 1, 30, ALL, () -> new VarianceFunction(false, true)));
		add(new BuiltinFunction(294, "NORMSDIST", 1, 1, 0, null));
		add(new BuiltinFunction(269, "AVEDEV", 1, 30, ALL, () -> new AveDevFunction()));
		add(new BuiltinFunction(321, "SUMSQ", 1, 30, ALL, () -> new SumSquaresAggregate()));
		add(new BuiltinFunction(322, "KURT", 1, 30, ALL, () -> new KurtosisFunction()));
		add(new BuiltinFunction(323, "SKEW", 1, 30, ALL, () -> new SkewAccumulator()));
	}

	/**
	 * The add-in function of that name (compared without case) in the lists, or null.
	 */
	public static BuiltinFunction getAddin(FuncLists lists, String name, LocaleContext context)
	{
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

	/** Write flags: none of the table's functions needs one. */
	public int getWriteFlags()
	{
		return 0;
	}

	public int getWriteDeleteFlags()
	{
		return 0;
	}

	/** Whether argument i (from 1) is taken as a reference or array. */
	public boolean getAggregate(int i)
	{
		return i >= 1 && i <= 31 && (m_iAggregateArgs & (1 << (i - 1))) != 0;
	}

	public boolean isAnyAggregateArg()
	{
		return m_iAggregateArgs != 0;
	}

	public void evaluate(EvalContext ec)
	{
		evaluate(ec, (byte) m_nMinArgs);
	}

	/**
	 * Evaluates the function over the argCount values on top of the stack, leaving the result in
	 * place of the first.
	 */
	public void evaluate(EvalContext ec, byte argCount)
	{
		int index = ec.m_val.m_nVal - argCount + 1;
		if (m_worker != null)
		{
			m_worker.create().evaluate(ec, ec.m_vals, index, argCount);
			ec.m_val = ec.m_vals[index];
			return;
		}
		switch (m_eFuncNum)
		{
		case 20: ec.sqrt(); break;
		case 21: ec.exp(); break;
		case 22: ec.ln(); break;
		case 24: ec.abs(); break;
		case 26: ec.sign(); break;
		case 63: ec.rand(); break;
		case 294:
			if (ec.m_val.checkNumber(ec))
				ec.m_val.setValue(MathFunctions.normsdist(ec.m_val.m_nNumber));
			break;
		default:
			// IF and CHOOSE are run by their jump tokens, which leave the result on the stack and
			// go past the function token.
			break;
		}
	}

	/**
	 * Writes the call: the name, then the texts of the argCount arguments, which are the buffers
	 * up to iBuf, between parentheses, separated by the list separator. Returns the buffer that
	 * holds the call.
	 */
	public int unparse(UnparseContext uc, int argCount, int iBuf)
	{
		int first = iBuf - argCount + 1;
		TextBuffer call = new TextBuffer(name);
		call.append('(');
		for (int i = 0; i < argCount; i++)
		{
			if (i > 0)
				call.append(uc.m_listSepAsArray);
			call.append(uc.m_bufs[first + i]);
		}
		call.append(')');
		uc.m_bufs[first].copy(call);
		return first;
	}

	/**
	 * Sorts the first count values in ascending order, or descending; numbers sort before text,
	 * text before logicals, errors last.
	 */
	static void sortValues(app.codec.CellValue[] values, int count, boolean descending)
	{
		java.util.Arrays.sort(values, 0, count, (a, b) -> {
			int d = order(a) - order(b);
			if (d == 0)
			{
				if (a.isText())
					d = a.m_text.toString().compareToIgnoreCase(b.m_text.toString());
				else
					d = Double.compare(a.m_nNumber, b.m_nNumber);
			}
			return descending ? -d : d;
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
		default: return 4;
		}
	}
}
