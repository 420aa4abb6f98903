/*
 * Unary minus operator token, code 19, which hands the negation to the context's uMinus().
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class UnaryMinusPtg
    extends FormulaToken
{
    public UnaryMinusPtg (int attrs)
    {
        super ((short) 19, attrs);
    }

    public FormulaToken clone(CloneContext ctx)
    {
        return new UnaryMinusPtg(getAttributes());
    }
    
    public void evaluate (EvalContext ec)
    {
        // The next token is set before uMinus() runs, so evaluation resumes after this operator.
        ec.m_calcToken = m_next;
        ec.uMinus();
    }
}
