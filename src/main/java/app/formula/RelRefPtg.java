/*
 * Reference variant that pushes the referenced value through the relative-only lookup, which takes
 * no row or column flags.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class RelRefPtg
    extends RefPtg
{
    public RelRefPtg (int attrs)
    {
        super (attrs);
    }

    public FormulaToken clone(CloneContext ctx)
    {
        RelRefPtg copy = new RelRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }

    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        ec.m_calcToken = m_next;
        // Only the evaluation path differs from RefPtg; cloning keeps the flags anyway.
        ec.pushRefVRel (m_iRow, m_iCol);
    }
}
