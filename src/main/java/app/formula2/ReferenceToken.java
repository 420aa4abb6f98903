/*
 * A formula token for a single cell reference whose row and column can each be absolute or
 * relative. On evaluation it moves the context's token cursor forward and pushes the reference,
 * either as a value or as a reference, depending on m_bValue. Look only checks the reference. Each
 * constructor and setOperandType recompute m_bValue, so it follows the operand type. Unparse turns
 * relative parts into actual positions against the current cell before formatting; write emits the
 * operand token followed by the reference.
 */
package app.formula2;

import R.CellRefs;
import R.CloneContext;

public class ReferenceToken extends FormulaToken
{
	public int m_iRow;
	public short m_iCol;
	public boolean m_bRowRelative;
	public boolean m_bColRelative;
	public boolean m_bValue;
//{{{ look, evaluate methods
	public void look(EvalContext context) throws InterruptedException
	{
		context.m_lookToken = m_next;
		context.checkRef(m_iRow, m_bRowRelative, (int) m_iCol, m_bColRelative);
	}
	public void evaluate(EvalContext context) throws InterruptedException
	{
		context.m_calcToken = m_next;
		if (m_bValue)
			context.pushRefV(m_iRow, m_bRowRelative, (int) m_iCol, m_bColRelative);
		else
			context.pushRef(m_iRow, m_bRowRelative, (int) m_iCol, m_bColRelative);
	}
//}}}

	@Override
	public int getFormulaFlags()
	{
		// Both parts relative gives 32, exactly one relative gives 48, and none relative gives 16.
		return (m_bRowRelative && m_bColRelative)
				? 32
				: ((m_bRowRelative||m_bColRelative)
						? 48
						: 16)
			;
	}
    
	public ReferenceToken(int iRow, int iCol,
			boolean bRowRelative, boolean bColRelative,
			short iToken, int iAttributes)
	{
		super(iToken, iAttributes);
		m_iRow = iRow;
		// The column is narrowed to short, so values above 32767 wrap.
		m_iCol = (short)iCol;
		m_bRowRelative = bRowRelative;
		m_bColRelative = bColRelative;
		m_bValue = isValueOperand();
	}
	public ReferenceToken(short token, int attrs)
	{
		super(token, attrs);
		m_bValue = isValueOperand();
	}
	public void hashCode(HashBuilder into)
	{
		super.hashCode(into);
		// The hash covers column and row only; equals also compares the relative flags, so tokens
		// that are equal still produce the same hash.
		into.addHash(m_iCol);
		into.addHash(m_iRow);
	}
    
	@Override
	public FormulaToken clone(CloneContext context)
	{
		// Building the clone through the constructor recomputes m_bValue from its operand type.
		return new ReferenceToken(m_iRow, (int) m_iCol,
				m_bRowRelative, m_bColRelative,
				getToken(), getAttributes());
	}
    
	@Override
	public boolean equals(FormulaToken oother)
	{
		if (!super.equals(oother))
			return false;
		ReferenceToken other = (ReferenceToken) oother;
		return m_iRow == other.m_iRow && m_iCol == other.m_iCol
				&& m_bRowRelative == other.m_bRowRelative
				&& m_bColRelative == other.m_bColRelative;
	}
    
	public void set(int iRow, int iCol, boolean bRowRelative, boolean bColRelative)
	{
		m_iRow = iRow;
		m_iCol = (short) iCol;
		m_bRowRelative = bRowRelative;
		m_bColRelative = bColRelative;
	}
	@Override
	public void setOperandType(short type)
	{
		super.setOperandType(type);
		m_bValue = isValueOperand();
	}
	public int getRow1() { return m_iRow; }
	void setRow1(int iRow) { m_iRow = iRow; }
	public int getCol1() { return (int) m_iCol; }
	void setCol1(int iCol) { m_iCol = (short) iCol; }
	public boolean isRow1Relative() { return m_bRowRelative; }
	public boolean isCol1Relative() { return m_bColRelative; }
    
	@Override
	public boolean isRefToken() { return true; }
	@Override
	public boolean isReference() { return true; }
    
	@Override
	public void fixup(FixupContext context) { context.visit(this); }

	@Override
	public void unparse(UnparseContext ctx)
	{
		CellRefs.formatRCNr(
				m_bRowRelative ? (m_iRow + ctx.currentRow()) & 0xfffff : m_iRow,
				m_bColRelative ? (m_iCol + ctx.currentCol()) & 0x3fff : m_iCol,
				!m_bRowRelative, !m_bColRelative,
				ctx.m_bufs[++ctx.m_iBuf]);
	}

	@Override
	public void write(TokenWriter writer)
	{
		int tokenType = getToken();
		// The token code is shifted by 8 unless the writer has flag 0x2000 set.
		if ((writer.flags & 0x2000) == 0)
			tokenType += 8;
		writer.putOperandToken(tokenType);
		writer.putRef(m_iRow, m_iCol, m_bRowRelative, m_bColRelative, -1, (short) 42);
	}
}
