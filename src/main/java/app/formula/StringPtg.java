/*
 * String constant token, code 23, holding its characters in an array. Evaluation copies them into
 * a fresh text value, unparsing prints them as a quoted literal, and writing passes them to
 * putString.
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

public class StringPtg
    extends FormulaToken
{

	public char [] m_chars;

	/**
	 * Leaves m_chars null, so it must be assigned before equals, evaluate, hashCode or unparse,
	 * which all read its length.
	 */
	public StringPtg (int attrs) { super((short) 23, attrs); }

	public StringPtg (char [] chars, int offset, int len, int attrs)
	{
		super((short) 23,attrs);
		m_chars = new char[len];
		// Copies len characters starting at offset, so later changes to the caller's array do not
		// reach the token.
		System.arraycopy (chars, offset, m_chars, 0, len);
	}
	
	public FormulaToken clone(CloneContext ctx)
	{
		StringPtg copy = new StringPtg(getAttributes());
		// The copy shares the same array instead of duplicating it.
		copy.m_chars = m_chars;
		return copy;
	}
	
    public boolean equals (FormulaToken ft) // StringPtg
    {
        if (!super.equals(ft))
            return false;
        
        StringPtg o2 = (StringPtg)ft;
        // Compares lengths first, so the loop below never indexes past the shorter array.
        if (m_chars.length != o2.m_chars.length)
            return false;
        for (int i = m_chars.length; --i >= 0;)
            if (m_chars[i] != o2.m_chars[i])
                return false;
        return true;
    }

    public void evaluate (EvalContext ec)
    {
        ec.m_calcToken = m_next;
        CellValue cv = ec.getPreIncVal();
        // Sizes the text for the exact character count before appending.
        TextBuffer tb = cv.makeEmptyText (m_chars.length);
        tb.append (m_chars);
    }

	public void hashCode(HashBuilder hb)
	{
		super.hashCode(hb);
		// Characters are fed from last to first.
		for (int i = m_chars.length; --i >= 0;)
			hb.addHash (m_chars[i]);
	}

    public void unparse (UnparseContext uc)
    {
        TextBuffer tb = uc.m_bufs[++uc.m_iBuf];
        tb.append ('"');
        for (int i = 0; i < m_chars.length; i++)
        {
            char c = m_chars[i];
            // Embedded quotes are doubled, so a"b prints as "a""b".
            if (c == '"')
                tb.append ('"');
            tb.append (c);
        }
        tb.append ('"');
    }

	public void write (TokenWriter w)
	{
		w.putToken (getToken());
		w.putString (m_chars, false);
	}
}
