/*
 * Plain cell-reference token, code 68, and the base of the fused reference tokens. Its evaluation
 * pushes the referenced cell's value using the stored row and column together with their relative
 * flags.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.ReferenceToken;

public class RefPtg
    extends ReferenceToken
{
    public RefPtg (int attrs)
    {
        super ((short) 68, attrs);
    }

    public FormulaToken clone(CloneContext ctx)
    {
        RefPtg copy = new RefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }
    
    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        ec.m_calcToken = m_next;
        // Advances before pushing, so the engine resumes at the following token.
        ec.pushRefV (m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
    }
}
