package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

/**
 * Greater-than-or-equal comparison operator token, code 12, which delegates the comparison to the
 * context's ge().
 */
public class GreaterEqualPtg
    extends FormulaToken
{
    public GreaterEqualPtg (int attrs) { super ((short) 12, attrs); }
    public FormulaToken clone(CloneContext ctx)
    {
        return new GreaterEqualPtg(getAttributes());
    }
    public void evaluate (EvalContext ec)
    {
        // The next token is set before ge() runs, so evaluation resumes after this operator.
        ec.m_calcToken = m_next;
        ec.ge();
    }
}
