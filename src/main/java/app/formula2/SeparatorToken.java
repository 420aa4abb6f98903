package app.formula2;

import R.CloneContext;

/**
 * The token after an IF's condition. It takes the condition off the stack: when true, evaluation
 * goes on into the then-branch; when false, it jumps (m_goto) to the else-branch, or, for an IF
 * without one (noElse), past the IF leaving FALSE. An error condition is the IF's result. In an
 * array IF (offset TYPE_IF_BASE) the condition stays for the IF to finish element by element.
 */
public class SeparatorToken extends IfChooseToken
{
	public boolean noElse;

	public FormulaToken clone(CloneContext cc)
	{
		SeparatorToken t = new SeparatorToken();
		t.m_goto = m_goto;
		t.offset = offset;
		t.noElse = noElse;
		return t;
	}

	public void evaluate(EvalContext ec) throws InterruptedException
	{
		// In an array IF there is no branching here; the IF evaluates per element.
		if (offset == TYPE_IF_BASE)
		{
			ec.m_calcToken = m_next;
			return;
		}
		CellValue cond = ec.m_val;
		if (!cond.checkLogical(ec))
		{
			// The error stays as the result and evaluation goes past the IF.
			ec.m_calcToken = noElse ? m_goto : skipMarker().m_goto;
			return;
		}
		if (cond.getLogical())
		{
			// The condition is dropped before the then-branch pushes its value.
			ec.getPostDecVal();
			ec.m_calcToken = m_next;
		}
		else if (noElse)
			ec.m_calcToken = m_goto;
		else
		{
			ec.getPostDecVal();
			ec.m_calcToken = m_goto;
		}
	}

	/** The jump token ending the then-branch: the token just before the else-branch. */
	private IfChooseToken skipMarker()
	{
		FormulaToken t = this;
		// The token just before the else-branch must be an IfChooseToken, or the cast fails.
		while (t.m_next != m_goto)
			t = t.m_next;
		return (IfChooseToken) t;
	}

	public boolean equals(FormulaToken other)
	{
		return super.equals(other) && ((SeparatorToken) other).noElse == noElse;
	}

	/**
	 * Written as the test of the IF (attribute 2) with the distance to the jump after the
	 * then-branch: the jump stands just before the else-branch, or, without one, before the IF.
	 */
	public void write(TokenWriter writer)
	{
		writer.writeToken(getToken());
		writer.putByte(2);
		writer.writeTokenRef(m_goto, noElse ? -8 : -4);
	}
}
