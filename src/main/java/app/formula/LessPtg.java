/*
 * Less-than comparison operator token, code 9, which delegates the comparison to the context's
 * lt().
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class LessPtg
    extends FormulaToken
{
    public LessPtg (int attrs) { super ((short) 9,attrs); }
    public FormulaToken clone(CloneContext ctx)
    {
        return new LessPtg(getAttributes());
    }
    public void evaluate (EvalContext ec)
    {
        // The next token is set before lt() runs, so evaluation resumes after this operator.
        ec.m_calcToken = m_next;
        ec.lt();
    }
}
