/*
 * Fuses a numeric constant with the addition that follows it. Evaluation adds the constant to the
 * current value in place instead of pushing a new one. Hashing, unparsing and writing emit the
 * inherited number followed by operator token 3.
 */
package app.formula;

import R.CloneContext;

import app.formula2.CellValue;
import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;
import app.formula2.Operator;
import app.formula2.TokenWriter;
import app.formula2.UnparseContext;

public class IncrementPtg
    extends NumberPtg
{
    public IncrementPtg (int attrs)
    {
        super (attrs);
    }

    public FormulaToken clone(CloneContext ctx)
    {
        IncrementPtg copy = new IncrementPtg(getAttributes());
        copy.m_dNumber = m_dNumber;
        return copy;
    }
    
    public void evaluate (EvalContext ec)
    {
        ec.m_calcToken = m_next;
        CellValue cv = ec.getCurVal();
        // A value that is neither a number nor accepted by checkNumber is left unchanged; with 4
        // on top and a constant of 1, the result is 5.
        if (cv.isNumber() || cv.checkNumber(ec))
            cv.m_nNumber += m_dNumber;
    }

    // 3 is the addition operator token
    public void hashCode(HashBuilder hb)
    {
        super.hashCode(hb);
        hb.addHash(3);
    }

    public void unparse (UnparseContext uc)
    {
        super.unparse (uc);
        Operator.unparse ((short) 3, uc);
    }
    
    public void write (TokenWriter w)
    {
        // Goes through NumberPtg.write, so the constant takes the 16-bit or double form before the
        // addition token.
        super.write (w);
        w.putToken (3);
    }
}
