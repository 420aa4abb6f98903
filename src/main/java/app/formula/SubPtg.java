/*
 * Subtraction operator token, code 4, which hands the arithmetic to the context's sub().
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class SubPtg
    extends FormulaToken
{
    public SubPtg (int attrs) { super ((short) 4, attrs); }
    public FormulaToken clone(CloneContext ctx)
    {
        return new SubPtg(getAttributes());
    }
    public void evaluate (EvalContext ec)
    {
        // The next token is set before sub() runs, so evaluation resumes after this operator.
        ec.m_calcToken = m_next;
        ec.sub();
    }
}
