/*
 * Negated-reference variant that reads the cell through the relative-only lookup without row or
 * column flags; hashing, unparsing and writing are inherited from NegRefPtg.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class NegRelRefPtg
    extends NegRefPtg
{
    public NegRelRefPtg(int attrs) { super(attrs); }

    public FormulaToken clone(CloneContext ctx)
    {
        NegRelRefPtg copy = new NegRelRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }    
    
    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        CellValue val = ec.getRefNumAndIncRel (m_iRow, m_iCol);
        if (val != null)
            ec.m_val.m_nNumber = -val.m_nNumber;
    }
}
