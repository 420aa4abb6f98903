/*
 * Equality comparison operator token, code 11, whose evaluation hands the comparison to the
 * context's eq().
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class EqualPtg
    extends FormulaToken
{
    public EqualPtg (int attrs) { super ((short) 11, attrs); }
    public FormulaToken clone(CloneContext ctx)
    {
        return new EqualPtg(getAttributes());
    }
    public void evaluate (EvalContext ec)
    {
        // The next token is set before eq() runs, so the engine carries on after this operator.
        ec.m_calcToken = m_next;
        ec.eq();
    }
}
