/*
 * Variant of the fused reference-plus-addition token that reads the cell through the relative-only
 * lookup, which takes no row or column flags; hashing, unparsing and writing are inherited
 * unchanged.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class AddRelRefPtg
    extends AddRefPtg
{
    public AddRelRefPtg(int attrs) { super(attrs); }

    public FormulaToken clone(CloneContext ctx)
    {
        AddRelRefPtg copy = new AddRelRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }
    
    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        CellValue val = ec.getNumAndRefNumRel (m_iRow, m_iCol);
        if (val != null)
            ec.m_val.m_nNumber += val.m_nNumber;
    }
}
