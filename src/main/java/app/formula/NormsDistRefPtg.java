/*
 * Fuses a cell reference with a one-argument call to built-in function 294. Evaluation applies
 * MathFunctions.normsdist to the referenced number. Hashing, unparsing and writing emit the
 * reference followed by function-call token 33 with that index, and the write flags come from the
 * same function entry.
 */
package app.formula;

import app.codec.CellValue;

import R.CloneContext;

import app.formula2.BuiltinFunction;
import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;
import app.formula2.MathFunctions;
import app.formula2.TokenWriter;
import app.formula2.UnparseContext;

public class NormsDistRefPtg
    extends RefPtg
{
    public NormsDistRefPtg(int attrs) { super(attrs); }

    public FormulaToken clone(CloneContext ctx)
    {
        NormsDistRefPtg copy = new NormsDistRefPtg(getAttributes());
        copy.set(m_iRow, m_iCol, m_bRowRelative, m_bColRelative);
        return copy;
    }

    public void evaluate (EvalContext ec)
        throws InterruptedException
    {
        // A null result leaves ec.m_val untouched; otherwise the computed distribution value
        // replaces its number.
        CellValue val = ec.getRefNumAndInc (m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
        if (val != null)
            ec.m_val.m_nNumber = MathFunctions.normsdist(val.m_nNumber);
    }

    // 294 is the index of the NORMSDIST function
    public void hashCode(HashBuilder hb)
    {
        super.hashCode(hb);
        // 33 is the token code that RandPtg, SignPtg and SqrtPtg pass to FixedArgFunctionToken, so
        // the hash covers the call token as well as the function index.
        hb.addHash (33);
        hb.addHash (294);
    }

    public void unparse (UnparseContext uc)
    {
        super.unparse (uc);
        // Formats the call with an argument count of 1 and stores the buffer index that the
        // function returns.
        uc.m_iBuf = BuiltinFunction.m_funcs[294].unparse (uc, 1, uc.m_iBuf);
    }

    public void write (TokenWriter w)
    {
        super.write (w);
        w.putOperandToken (33);
        w.putWord (294);
    }

    public int getWriteFlags()
    {
        // Delegates to function 294's entry, so the flags follow that function rather than the
        // reference.
        return BuiltinFunction.m_funcs[294].getWriteFlags();
    }

    public int getWriteDeleteFlags()
    {
        return BuiltinFunction.m_funcs[294].getWriteDeleteFlags();
    }
}
