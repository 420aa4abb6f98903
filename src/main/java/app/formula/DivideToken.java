/*
 * Divide operator fused with a constant divisor kept in m_dNumber, built by TokenBuilder when a
 * nonzero number constant follows a division. Hashing, unparsing and writing emit the constant
 * first, then operator code 6.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;
import app.formula2.Operator;
import app.formula2.TokenWriter;
import app.formula2.UnparseContext;
import app.formula2.CellValue;

public class DivideToken extends NumberPtg
{
    public DivideToken(int attributes)
    {
        super(attributes);
    }

    public FormulaToken clone(CloneContext ctx)
    {
        DivideToken token = new DivideToken(getAttributes());
        token.m_dNumber = m_dNumber;
        return token;
    }

    public void evaluate(EvalContext ctx)
    {
        // Moves evaluation on to the next token, then divides the pending number in place; if
        // getNumber returns null nothing changes. E.g. 10 with m_dNumber 4 becomes 2.5.
        ctx.m_calcToken = m_next;
        CellValue parm1 = ctx.getNumber();
        if (parm1 != null) {
            parm1.m_nNumber /= m_dNumber;
        }
    }

    public void hashCode(HashBuilder hasher)
    {
        super.hashCode(hasher);
        hasher.addHash(6);
    }

    public void unparse(UnparseContext ctx)
    {
        super.unparse(ctx);
        Operator.unparse((short) 6, ctx);
    }

    public void write(TokenWriter writer)
    {
        super.write(writer);
        writer.putToken(6);
    }

}
