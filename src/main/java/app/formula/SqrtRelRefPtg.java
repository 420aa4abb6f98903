/*
 * Square-root-reference variant that reads the cell through the relative-only lookup without row
 * or column flags; hashing, unparsing and writing are inherited from SqrtRefPtg.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;

public class SqrtRelRefPtg
    extends SqrtRefPtg
{
    public SqrtRelRefPtg(int attrs) { super (attrs); }

    public FormulaToken clone(CloneContext ctx)
    {
        SqrtRelRefPtg copy = new SqrtRelRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }

    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        CellValue val = ec.getRefNumAndIncRel (m_iRow, m_iCol);
        if (val != null)
        {
            // The same rule as in the parent class applies: negative input sets error 6 and a null
            // result changes nothing.
            if (val.m_nNumber >= 0.0)
                ec.m_val.m_nNumber = Math.sqrt(val.m_nNumber);
            else
                ec.m_val.setError ((short) 6);
        }
    }
}
