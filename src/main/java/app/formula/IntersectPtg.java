/*
 * Intersection operator token, code 15, whose evaluation hands the work to the context's iSect().
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class IntersectPtg
    extends FormulaToken
{
    /**
     * The constructor has package access, so only code in app.formula can create this token
     * directly.
     */
    IntersectPtg (int attrs) { super ((short) 15, attrs); }
    public FormulaToken clone(CloneContext ctx)
    {
        return new IntersectPtg(getAttributes());
    }
    public void evaluate (EvalContext ec)
    {
        ec.m_calcToken = m_next;
        ec.iSect();
    }
}
