/*
 * Fuses a cell reference with unary minus. Evaluation stores the negated referenced number.
 * Hashing, unparsing and writing emit the reference followed by operator token 19.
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

public class NegRefPtg
    extends RefPtg
{
    public NegRefPtg(int attrs) { super(attrs); }

    public FormulaToken clone(CloneContext ctx)
    {
        NegRefPtg copy = new NegRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }    
    
    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        // Unlike the add and subtract forms, this fetches with getRefNumAndInc and assigns the
        // result instead of combining it: a cell holding 3 yields -3, and a null result changes
        // nothing.
        CellValue val = ec.getRefNumAndInc (m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
        if (val != null)
            ec.m_val.m_nNumber = -val.m_nNumber;
    }

    // 19 is the unary minus operator token
    public void hashCode(HashBuilder hb)
    {
        super.hashCode(hb);
        hb.addHash(19);
    }
    
    public void unparse (UnparseContext uc)
    {
        super.unparse (uc);
        Operator.unparse ((short) 19, uc);
    }

    public void write (TokenWriter w)
    {
        super.write (w);
        w.putToken (19);
    }
}
