/*
 * A formula token for a rectangular cell area, given by two corners (row1, col1) and (row2, col2).
 * During look and evaluate it moves the context's token cursor to the next token and stores only
 * the first corner as the relative row and column offset. Unparse also hands over only the first
 * corner. Clone and equals work on all four corners. Write emits the area only when the writer has
 * area output enabled.
 */
package app.formula2;

import R.CloneContext;

public class AreaToken extends FormulaToken
{
	public int m_iRow1;
	public short m_iCol1;
	public int m_iRow2;
	public short m_iCol2;
//{{{ look, evaluate overrides
	@Override
	public void look(EvalContext context)
	{
		context.m_lookToken = m_next;
		context.m_iRelativeRowOffset = m_iRow1;
		context.m_iRelativeColOffset = m_iCol1;
	}

	@Override
	public void evaluate(EvalContext context)
	{
		context.m_calcToken = m_next;
		context.m_iRelativeRowOffset = m_iRow1;
		context.m_iRelativeColOffset = m_iCol1;
	}
//}}}

	@Override
	public int getFormulaFlags()
	{
		return 8;
	}

    
	public AreaToken()
	{
		// Token code 1 with no attributes; write emits the same code 1 ahead of the area.
		super((short) 1, 0);
	}
    
	@Override
	public FormulaToken clone(CloneContext context)
	{
		AreaToken tok = new AreaToken();
		tok.m_iRow1 = this.m_iRow1;
		tok.m_iCol1 = this.m_iCol1;
		tok.m_iRow2 = this.m_iRow2;
		tok.m_iCol2 = this.m_iCol2;
		return tok;
	}
    
	@Override
	public boolean equals(FormulaToken oother)
	{
		// In fixup mode equality is identity, so two distinct tokens with identical corners still
		// count as different.
		if (FixupContext.isFixupMode())
			return this == oother;
		if (!super.equals(oother))
			return false;
		AreaToken other = (AreaToken) oother;
		return m_iRow1 == other.m_iRow1 && m_iCol1 == other.m_iCol1
				&& m_iRow2 == other.m_iRow2 && m_iCol2 == other.m_iCol2;
	}

	public int getRow1() { return m_iRow1; }
	void setRow1(int iRow) { m_iRow1 = iRow; }
	/**
	 * Columns are stored as short, so the setters narrow any int above 32767 by wrapping it.
	 */
	public int getCol1() { return (int) m_iCol1; }
	void setCol1(int iCol) { m_iCol1 = (short) iCol; }
	public int getRow2() { return m_iRow2; }
	void setRow2(int iRow) { m_iRow2 = iRow; }
	public int getCol2() { return (int) m_iCol2; }
	void setCol2(int iCol) { m_iCol2 = (short) iCol; }

	@Override
	public boolean needsCopyWithinGroup(CloneContext context) { return true; }
    
	@Override
	public void fixup(FixupContext context) { context.visit(this); }
    
	@Override
	public void unparse(UnparseContext ctx)
	{
		ctx.row = m_iRow1;
		ctx.col = m_iCol1;
	}

	@Override
	public void write(TokenWriter writer)
	{
		// With useArea off, this method writes nothing for the token.
		if (writer.useArea)
		{
			writer.putToken((short) 1);
			writer.putArea(
					m_iRow1, m_iCol1, m_iRow2, m_iCol2,
					true, true, true, true,
					0, (short) 0);
		}
	}
}
