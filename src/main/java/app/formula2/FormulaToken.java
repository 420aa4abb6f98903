package app.formula2;

import R.CloneContext;

/**
 * A token of a formula in reverse Polish order, linked through m_next. m_eToken is the token code:
 * codes 3 to 20 are the operators of {@link Operator}; codes from 32 on are operands and
 * functions whose bits 0x60 give the operand class (32 reference, 64 value, 96 array) and whose
 * base code (getBaseToken) is the code with class 32. The attributes keep the parenthesis count
 * in their low byte. A plain FormulaToken is an operator token and evaluates its operator.
 */
public class FormulaToken
{
	public FormulaToken m_next;
	public short m_eToken;
	int m_iAttributes;
	/**
	 * Array state of the token: 0 scalar, 1 evaluated as array, 2 a reference that may be an
	 * array, 3 yields an array.
	 */
	short m_nTokenType;

	public FormulaToken(short token, int attributes)
	{
		m_eToken = token;
		m_iAttributes = attributes;
	}

	public final short getToken()
	{
		return m_eToken;
	}

	public final short getBaseToken()
	{
		return CopyableBase.getBaseToken(m_eToken);
	}

	public final int getAttributes()
	{
		return m_iAttributes;
	}

	public short getTokenType()
	{
		return m_nTokenType;
	}

	public void setTokenType(short type)
	{
		m_nTokenType = type;
	}

	/**
	 * The operand class, 32, 64 or 96; 0 for operators.
	 */
	public short getOperandType()
	{
		// Operators have codes below 32 and report class 0. For operands the mask keeps only the
		// class bits; for example, code 65 gives 65 & 0x60 = 64, a value operand.
		return m_eToken >= 32 ? (short) (m_eToken & 0x60) : 0;
	}

	public void setOperandType(short type)
	{
		// Only operands change class. type is ORed in unmasked, so it must be 32, 64 or 96. For
		// example, 33 set to 64 gives (33 & ~0x60) | 64 = 65.
		if (m_eToken >= 32)
			m_eToken = (short) ((m_eToken & ~0x60) | type);
	}

	/**
	 * Whether the token is evaluated as a value (class 64) rather than a reference or an array.
	 */
	public final boolean isValueOperand()
	{
		return getOperandType() == 64;
	}

	public int getParens()
	{
		return m_iAttributes & 0xff;
	}

	public void setParens(int parens)
	{
		// The higher attribute bits are kept. A count above 255 wraps, so 256 parentheses are
		// stored as 0.
		m_iAttributes = (m_iAttributes & ~0xff) | (parens & 0xff);
	}

	/**
	 * The number of parentheses written around the token's text.
	 */
	public int getUnparseParens()
	{
		return getParens();
	}

	/**
	 * Evaluates an operator token: the operands are on the value stack.
	 */
	public void evaluate(EvalContext ec) throws InterruptedException
	{
		// The next token is set before the operator runs, so evaluation goes on in chain order.
		ec.m_calcToken = m_next;
		switch (m_eToken)
		{
		case 3: ec.add(); break;
		case 4: ec.sub(); break;
		case 5: ec.mul(); break;
		case 6: ec.div(); break;
		case 7: ec.power(); break;
		case 8: ec.concat(); break;
		case 9: ec.lt(); break;
		case 10: ec.le(); break;
		case 11: ec.eq(); break;
		case 12: ec.ge(); break;
		case 13: ec.gt(); break;
		case 14: ec.ne(); break;
		case 15: ec.iSect(); break;
		case 16: ec.union(); break;
		case 17: ec.range(); break;
		// Code 18 leaves the value stack as it is.
		case 18: break;
		case 19: ec.uMinus(); break;
		case 20: ec.percent(); break;
		default:
			throw new IllegalStateException("token " + m_eToken + " cannot be evaluated");
		}
	}

	/**
	 * Dependency scan: tokens without references only move on.
	 */
	public void look(EvalContext ec) throws InterruptedException
	{
		ec.m_lookToken = m_next;
	}

	/**
	 * Writes an operator token: the operator's symbol around the operand texts. The jump tokens
	 * of IF and CHOOSE have no text of their own.
	 */
	public void unparse(UnparseContext uc)
	{
		if (m_eToken >= 3 && m_eToken <= 20)
			Operator.unparse(m_eToken, uc);
	}

	public void write(TokenWriter writer)
	{
		writer.putToken(m_eToken);
	}

	public void hashCode(HashBuilder hb)
	{
		hb.addHash(m_eToken);
		hb.addHash(m_iAttributes);
	}

	/**
	 * Tokens are equal when they are of the same class with the same code, attributes and array
	 * state; subclasses compare their own data after this.
	 */
	public boolean equals(FormulaToken other)
	{
		// The class must match exactly, so a subclass token never equals a plain token with the
		// same code.
		return other != null && other.getClass() == getClass() && other.m_eToken == m_eToken
			&& other.m_iAttributes == m_iAttributes && other.m_nTokenType == m_nTokenType;
	}

	public FormulaToken clone(CloneContext cc)
	{
		// The clone is not linked: m_next stays null for the caller to set.
		FormulaToken t = new FormulaToken(m_eToken, m_iAttributes);
		t.m_nTokenType = m_nTokenType;
		return t;
	}

	/**
	 * Redirects links to oldToken, here the successor link, to newToken.
	 */
	public void replaceToken(FormulaToken oldToken, FormulaToken newToken)
	{
		if (m_next == oldToken)
			m_next = newToken;
	}

	/**
	 * Adjusts references after cells moved; a token without references has nothing to adjust.
	 */
	public void fixup(FixupContext fc)
	{
	}

	/**
	 * Whether a copy within one engine must copy this token rather than share the formula.
	 */
	public boolean needsCopyWithinGroup(CloneContext cc)
	{
		return false;
	}

	/** Formula flags (HashBuilder.m_iFlags) the token contributes; operators contribute none. */
	public int getFormulaFlags()
	{
		return 0;
	}

	public int getWriteFlags()
	{
		return 0;
	}

	public int getWriteDeleteFlags()
	{
		return 0;
	}

	/** Marks shared objects the token refers to as used; operators refer to none. */
	public void setUsed()
	{
	}

	public boolean isHit()
	{
		return false;
	}

	public boolean isReference()
	{
		return false;
	}

	public boolean isRefToken()
	{
		return false;
	}

	public boolean isAreaToken()
	{
		return false;
	}

	boolean isReferenceArea()
	{
		return false;
	}

	/**
	 * The number of arguments an array evaluation of the token walks: the operand count of an
	 * operator, 0 for operands.
	 */
	int getArrayData()
	{
		if (m_eToken >= 3 && m_eToken <= 20)
			return Operator.getOp(m_eToken).getOperandCount();
		return 0;
	}

	/**
	 * The code of the operator that consumes this token's value: the first operator token
	 * after it whose operands reach back to it, or 0 when a function or the end of the formula
	 * comes first.
	 */
	public short findNearestOperator()
	{
		// depth counts the values pushed after this token that still sit above it. An operator
		// with n operands reaches it when depth < n. Otherwise the operator takes n values and
		// pushes one, so depth falls by n - 1. For A1 B1 C1 * +, starting from A1: after C1 depth
		// is 2, '*' leaves it at 1, and '+' (1 < 2) is returned.
		int depth = 0;
		for (FormulaToken t = m_next; t != null; t = t.m_next)
		{
			if (t.m_eToken >= 3 && t.m_eToken <= 20)
			{
				int n = Operator.getOp(t.m_eToken).getOperandCount();
				if (depth < n)
					return t.m_eToken;
				depth -= n - 1;
			}
			else
			{
				short base = t.getBaseToken();
				// Base codes 33 and 34 end the search with 0.
				if (base == 33 || base == 34)
					return 0;
				// Every other token counts as one value pushed.
				depth++;
			}
		}
		return 0;
	}

	public ExternSheetRef getExternSheetRef()
	{
		return null;
	}

	public int getRow1() { return 0; }
	public int getCol1() { return 0; }
	/**
	 * A single cell reports its first corner as the second one; area tokens override these.
	 */
	public int getRow2() { return getRow1(); }
	public int getCol2() { return getCol1(); }
	public boolean isRow1Relative() { return false; }
	public boolean isCol1Relative() { return false; }
	public boolean isRow2Relative() { return isRow1Relative(); }
	public boolean isCol2Relative() { return isCol1Relative(); }

	public String toString()
	{
		return getClass().getName() + "[" + m_eToken + "]";
	}
}
