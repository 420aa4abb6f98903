/*
 * Variant of the fused reference-minus token that reads the cell through the relative-only lookup
 * without row or column flags; hashing, unparsing and writing are inherited unchanged.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class SubRelRefPtg
    extends SubRefPtg
{
    public SubRelRefPtg(int attrs) { super (attrs); }

    public FormulaToken clone(CloneContext ctx)
    {
        SubRelRefPtg copy = new SubRelRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }
    
    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        CellValue val = ec.getNumAndRefNumRel (m_iRow, m_iCol);
        // As in the parent class, a null result changes nothing.
        if (val != null)
            ec.m_val.m_nNumber -= val.m_nNumber;
    }
}
