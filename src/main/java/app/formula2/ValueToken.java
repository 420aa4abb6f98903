/*
 * A constant operand: it takes a copy of a value when built, and fills the next evaluation stack
 * slot from it. It is written as formula text or as its binary code followed by the value's bytes,
 * and it hashes and compares by that value.
 */
package app.formula2;

import R.CloneContext;

/**
 * A constant operand of any kind: number, text, logical, error or empty (a missing argument).
 */
public class ValueToken extends FormulaToken
{
	public final app.codec.CellValue m_value = new app.codec.CellValue();

	public ValueToken(app.codec.CellValue value, int attributes)
	{
		// The token code comes from the argument's type, because m_value is filled only after the
		// super call.
		super(codeOf(value), attributes);
		m_value.copy(value);
	}

	/** The code of the constant: 31 number, 23 text, 29 logical, 28 error, 22 missing. */
	private static short codeOf(app.codec.CellValue value)
	{
		switch (value.getType())
		{
		case app.codec.CellValue.eNumber: return 31;
		case app.codec.CellValue.eText: return 23;
		case app.codec.CellValue.eLogical: return 29;
		case app.codec.CellValue.eError: return 28;
		default: return 22;
		}
	}

	public FormulaToken clone(CloneContext cc)
	{
		return new ValueToken(m_value, getAttributes());
	}

	public void evaluate(EvalContext ec)
	{
		ec.m_calcToken = m_next;
		ec.getPreIncVal().copy(m_value);
	}

	public void unparse(UnparseContext uc)
	{
		app.codec.TextBuffer tb = uc.m_bufs[++uc.m_iBuf];
		if (m_value.isText())
		{
			tb.append('"');
			for (int i = 0; i < m_value.m_text.m_nLength; i++)
			{
				char c = m_value.m_text.m_chars[i];
				// A quote inside the text is doubled, so a"b is written as "a""b".
				if (c == '"')
					tb.append('"');
				tb.append(c);
			}
			tb.append('"');
		}
		else
			m_value.appendValue(tb, uc.m_calcEngine.m_group, uc.m_bli);
	}

	public void write(TokenWriter w)
	{
		w.putToken(getToken());
		switch (m_value.getType())
		{
		case app.codec.CellValue.eNumber:
			w.putDouble(m_value.m_nNumber);
			break;
		case app.codec.CellValue.eText:
			// Text here takes a one-byte length; array constants in BIFF8 take a word.
			w.putString(m_value.m_text.toString().toCharArray(), false);
			break;
		case app.codec.CellValue.eLogical:
			w.putByte(m_value.getLogical() ? 1 : 0);
			break;
		case app.codec.CellValue.eError:
			w.putByte(app.codec.CellValue.cvtToExcelError(m_value.getError()));
			break;
		// An empty value (a missing argument) writes its code alone.
		default:
			break;
		}
	}

	public void hashCode(HashBuilder hb)
	{
		super.hashCode(hb);
		hb.addHash(m_value.hashCode());
	}

	public boolean equals(FormulaToken other)
	{
		return super.equals(other) && m_value.equals(((ValueToken) other).m_value);
	}
}
