/*
 * Error-constant token, code 28, holding an error reason. Evaluation pushes it as an error value,
 * unparsing formats it as text, and writing stores it as a single byte converted by
 * CellValue.cvtToExcelError.
 */
package app.formula;

import app.codec.CellValue;
import app.codec.TextBuffer;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;
import app.formula2.TokenWriter;
import app.formula2.UnparseContext;

public class ErrorPtg
    extends FormulaToken
{
    /**
     * Error reason; equals and hashCode both include it, so two tokens with different reasons
     * compare unequal.
     */
    public short m_eErr;

    public ErrorPtg (short reason, int attrs)
    {
        super ((short) 28, attrs);
        m_eErr = reason;
    }

    public FormulaToken clone(CloneContext ctx)
    {
        return new ErrorPtg(m_eErr, getAttributes());
    }
    
    public boolean equals (FormulaToken other)
    {
        if (!super.equals (other))
            return false;
        // This cast is reached only after super.equals has returned true.
        ErrorPtg o2 = (ErrorPtg)other;
        return (m_eErr == o2.m_eErr);
    }


    public void evaluate (EvalContext ec)
    {
        ec.m_calcToken = m_next;
        CellValue v = ec.getPreIncVal();
        v.setError (m_eErr);
    }

    public void hashCode(HashBuilder hb)
    {
        super.hashCode(hb);
        hb.addHash(m_eErr);
    }

    public void unparse (UnparseContext uc)
    {
        // Reuses the context's scratch value to format the error, which overwrites whatever that
        // value held before.
        CellValue v = uc.m_val;
        v.setError (m_eErr);
        // Pre-increments the buffer index so the text goes into a fresh slot, and clears that slot
        // before appending.
        TextBuffer tb = uc.m_bufs[++uc.m_iBuf];
        tb.clear();
        v.appendValue (tb, uc.m_calcEngine.m_group, uc.m_bli);
    }

    public void write   (TokenWriter w)
    {
        w.putToken (getToken());
        w.putByte(CellValue.cvtToExcelError(m_eErr));
    }
}
