/*
 * Fuses a cell reference with the addition that follows it. Evaluation adds the referenced number
 * straight into the current value. Hashing, unparsing and writing reproduce the plain reference
 * followed by operator token 3, so outside evaluation the token looks like the two-token sequence.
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

public class AddRefPtg
    extends RefPtg
{
    public AddRefPtg(int attrs) { super(attrs); }

    public FormulaToken clone(CloneContext ctx)
    {
        AddRefPtg copy = new AddRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }

    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        // A null result leaves ec.m_val as it is; otherwise the cell's number is added in place,
        // so 2 already in m_val plus a cell holding 5 gives 7.
        CellValue val = ec.getNumAndRefNum (m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
        if (val != null)
            ec.m_val.m_nNumber += val.m_nNumber;
    }

    // 3 is the addition operator token
    public void hashCode(HashBuilder hb)
    {
        super.hashCode(hb);
        hb.addHash (3);
    }

    public void unparse (UnparseContext uc)
    {
        super.unparse (uc);
        Operator.unparse ((short) 3, uc);
    }

    public void write (TokenWriter w)
    {
        super.write (w);
        w.putToken (3);
    }
}
