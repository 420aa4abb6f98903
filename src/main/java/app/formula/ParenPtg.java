/*
 * Parenthesis token, code 18, whose evaluation only moves on to the next token.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class ParenPtg
    extends FormulaToken
{
    public ParenPtg (int attrs) { super ((short) 18, attrs); }
    
    public FormulaToken clone(CloneContext ctx)
    {
        return new ParenPtg(getAttributes());
    }

    public void evaluate (EvalContext ec)
    {
        // Grouping changes no value during evaluation, so advancing is the whole step.
        ec.m_calcToken = m_next;
    }
}
