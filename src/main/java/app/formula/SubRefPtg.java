/*
 * Fuses a cell reference with the subtraction that follows it. Evaluation subtracts the referenced
 * number in place. Hashing, unparsing and writing emit the reference followed by operator token 4.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;
import app.formula2.Operator;
import app.formula2.TokenWriter;
import app.formula2.UnparseContext;

public class SubRefPtg
    extends RefPtg
{
    public SubRefPtg(int attrs) { super(attrs); }

    public FormulaToken clone(CloneContext ctx)
    {
        SubRefPtg copy = new SubRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }

    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        CellValue val = ec.getNumAndRefNum (m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
        // A null result leaves ec.m_val unchanged; otherwise 10 in m_val minus a cell holding 4
        // gives 6.
        if (val != null)
            ec.m_val.m_nNumber -= val.m_nNumber;
    }


    // 4 is the subtraction operator token
    public void hashCode(HashBuilder hb)
    {
        super.hashCode(hb);
        hb.addHash(4);
    }
    
    public void unparse (UnparseContext uc)
    {
        super.unparse (uc);
        Operator.unparse ((short) 4, uc);
    }

    public void write (TokenWriter w)
    {
        super.write(w);
        w.putToken (4);
    }
}
