/*
 * Placeholder for an omitted function argument; it evaluates to an empty value.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.UnparseContext;

public class MissingArgPtg extends FormulaToken
{
	public MissingArgPtg (int attrs) { super ((short) 22, attrs); }

	public FormulaToken clone(CloneContext ctx)
	{
		return new MissingArgPtg(getAttributes());
	}
	
	public void evaluate (EvalContext ec)
	{
		ec.m_calcToken = m_next;
		ec.getPreIncVal().setEmpty();
	}
	
	public void unparse (UnparseContext uc)
	{
		// Advances the buffer index without writing anything, so the omitted argument still takes
		// up one slot the way other operands do.
		++uc.m_iBuf;
	}
	
}
