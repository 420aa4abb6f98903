/*
 * Fuses a cell reference with a one-argument call to built-in function 20. Evaluation takes the
 * square root of the referenced number. Hashing, unparsing and writing emit the reference followed
 * by call token 33 with index 20.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.BuiltinFunction;
import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;
import app.formula2.TokenWriter;
import app.formula2.UnparseContext;

public class SqrtRefPtg
    extends RefPtg
{
    public SqrtRefPtg(int attrs) { super(attrs); }

    public FormulaToken clone(CloneContext ctx)
    {
        SqrtRefPtg copy = new SqrtRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }

    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        CellValue val = ec.getRefNumAndInc (m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
        if (val != null)
        {
            // Zero passes the test, so 9 gives 3 and 0 gives 0, while -4 sets error code 6 instead
            // of the NaN that Math.sqrt would return.
            if (val.m_nNumber >= 0.0)
                ec.m_val.m_nNumber = Math.sqrt(val.m_nNumber);
            else
                ec.m_val.setError ((short) 6);
        }
    }

    // 20 is the index of the SQRT function
    public void hashCode(HashBuilder hb)
    {
        super.hashCode(hb);
        hb.addHash (33);
        hb.addHash (20);
    }

    public void unparse (UnparseContext uc)
    {
        super.unparse (uc);
        // Formats the call with one argument and keeps the buffer index that the function returns.
        uc.m_iBuf = BuiltinFunction.m_funcs[20].unparse (uc, 1, uc.m_iBuf);
    }

    public void write (TokenWriter w)
    {
        super.write (w);
        w.putOperandToken (33);
        w.putWord (20);
    }
}
