/*
 * Variant of the fused reference-plus-function-294 token that reads the cell through the
 * relative-only lookup without row or column flags; hashing, unparsing, writing and the write
 * flags are inherited unchanged.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.MathFunctions;

public class NormsDistRelRefPtg
    extends NormsDistRefPtg
{
    public NormsDistRelRefPtg(int attrs) { super (attrs); }

    public FormulaToken clone(CloneContext ctx)
    {
        NormsDistRelRefPtg copy = new NormsDistRelRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }
    
    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        CellValue val = ec.getRefNumAndIncRel (m_iRow, m_iCol);
        // As in the parent class, a null result leaves ec.m_val untouched.
        if (val != null)
            ec.m_val.m_nNumber = MathFunctions.normsdist(val.m_nNumber);
    }
}
