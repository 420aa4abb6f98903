/*
 * Multiplication operator token, code 5, which hands the arithmetic to the context's mul().
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class MulPtg
    extends FormulaToken
{
    public MulPtg (int attrs) { super ((short) 5, attrs); }
    public FormulaToken clone(CloneContext ctx)
    {
        return new MulPtg(getAttributes());
    }
    public void evaluate (EvalContext ec)
    {
        // The next token is set before mul() runs, so evaluation resumes after this operator.
        ec.m_calcToken = m_next;
        ec.mul();
    }
}
