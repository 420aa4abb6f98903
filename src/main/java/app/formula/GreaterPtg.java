/*
 * Greater-than comparison operator token, code 13, which delegates the comparison to the context's
 * gt().
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class GreaterPtg
    extends FormulaToken
{
    public GreaterPtg (int attrs) { super ((short) 13, attrs); }
    public FormulaToken clone(CloneContext ctx)
    {
        return new GreaterPtg(getAttributes());
    }
    public void evaluate (EvalContext ec)
    {
        // The next token is set before gt() runs, so evaluation resumes after this operator.
        ec.m_calcToken = m_next;
        ec.gt();
    }
}
