/*
 * Numeric constant token, code 31, holding a double. Evaluation pushes the double as a number.
 * Unparsing prints it with the context's decimal separator, or in a tagged base-32 form. Writing
 * stores it as a 16-bit integer when that is exact, and as a full double otherwise.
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

public class NumberPtg
	extends FormulaToken
{
	public double m_dNumber;

	public NumberPtg (int attrs) { super ((short) 31, attrs); }
	public NumberPtg (double dNumber, int attrs)
	{
		super ((short) 31, attrs);
		m_dNumber = dNumber;
	}
	public FormulaToken clone(CloneContext ctx)
	{
		return new NumberPtg(m_dNumber, getAttributes());
	}
	
    public boolean equals (FormulaToken ft) // NumberPtg
    {
        if (!super.equals(ft))
            return false;
        
        NumberPtg o2 = (NumberPtg)ft;
        return m_dNumber == o2.m_dNumber;
    }

    public void evaluate (EvalContext ec)
    {
        ec.m_calcToken = m_next;
        CellValue cv = ec.getPreIncVal();
        cv.m_eType = 1;
        cv.m_nNumber = m_dNumber;
    }

    public void hashCode(HashBuilder hb)
    {
        super.hashCode(hb);
        // Hashes only the truncated integer part, so 2.0 and 2.5 feed the same number and only
        // equals tells them apart.
        hb.addHash((int)m_dNumber);
    }

    public void unparse (UnparseContext uc)
    {
        // Flag bit 0x40000 selects the "##"-prefixed base-32 text instead of formatted decimal
        // output.
        if ((uc.m_flags & 0x40000) != 0)
        {
            TextBuffer tb = uc.m_bufs[++uc.m_iBuf];
            tb.append ('#');
            tb.append ('#');
            tb.appendBase32Encoded (m_dNumber);
        }
        else
        {
            uc.m_calcEngine.m_group.append (m_dNumber, uc.m_bufs[++uc.m_iBuf], uc.m_bli.m_ctDecimalSeparator);
        }
    }

	// values that fit exactly in an unsigned 16-bit word are written as integer tokens
	public void write (TokenWriter w)
	{
		// Truncates and masks to 16 bits, and keeps the short form only when nothing is lost: 5.0
		// writes token 30 and word 5, while 2.5, 70000 (which masks to 4464) and -1 (which masks
		// to 65535) fall back to token 31 and a double.
		int i = (int)m_dNumber & 0xFFFF;
		if (i == m_dNumber)
		{
			w.putToken (30);
			w.putWord  (i);
		}
		else
		{
			w.putToken  (31);
			w.putDouble (m_dNumber);
		}
	}
}
