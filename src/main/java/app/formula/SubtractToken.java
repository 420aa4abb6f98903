/*
 * Subtract operator fused with a constant operand kept in m_dNumber, built by TokenBuilder when a
 * number constant follows a subtraction. Hashing, unparsing and writing emit the constant first,
 * then operator code 4.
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

public class SubtractToken extends NumberPtg
{
    public SubtractToken(int attributes)
    {
        super(attributes);
    }

    public FormulaToken clone(CloneContext ctx)
    {
        SubtractToken token = new SubtractToken(getAttributes());
        token.m_dNumber = m_dNumber;
        return token;
    }

    public void evaluate(EvalContext ctx)
    {
        // Moves evaluation on to the next token, then subtracts the constant from the pending
        // number in place, so A1-3 with A1 = 10 leaves 7; a null number is left unchanged.
        ctx.m_calcToken = m_next;
        CellValue parm1 = ctx.getNumber();
        if (parm1 != null) {
            parm1.m_nNumber -= m_dNumber;
        }
    }

    public void hashCode(HashBuilder hasher)
    {
        super.hashCode(hasher);
        hasher.addHash(4);
    }

    public void unparse(UnparseContext ctx)
    {
        super.unparse(ctx);
        Operator.unparse((short) 4, ctx);
    }

    public void write(TokenWriter writer)
    {
        super.write(writer);
        writer.putToken(4);
    }


}
