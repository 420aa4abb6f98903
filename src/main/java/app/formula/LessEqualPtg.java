/*
 * Less-than-or-equal comparison operator token, code 10, which delegates the comparison to the
 * context's le().
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class LessEqualPtg
    extends FormulaToken
{
    public LessEqualPtg (int attrs) { super ((short) 10, attrs); }
    public FormulaToken clone(CloneContext ctx)
    {
        return new LessEqualPtg(getAttributes());
    }
    public void evaluate (EvalContext ec)
    {
        // The next token is set before le() runs, so evaluation resumes after this operator.
        ec.m_calcToken = m_next;
        ec.le();
    }
}
