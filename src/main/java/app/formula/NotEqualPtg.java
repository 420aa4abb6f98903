/*
 * Not-equal comparison operator token, code 14, which delegates the comparison to the context's
 * ne().
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class NotEqualPtg
    extends FormulaToken
{
    public NotEqualPtg (int attrs) { super ((short) 14, attrs); }
    public FormulaToken clone(CloneContext ctx)
    {
        return new NotEqualPtg(getAttributes());
    }
    public void evaluate (EvalContext ec)
    {
        // The next token is set before ne() runs, so evaluation resumes after this operator.
        ec.m_calcToken = m_next;
        ec.ne();
    }
}
