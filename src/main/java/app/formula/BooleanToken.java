/*
 * Boolean literal token with code 29 that carries one flag. Evaluation pushes the flag as a new
 * value. Writing emits the token and then a single byte. Equality and hashing both include the
 * flag.
 */
package app.formula;

import R.CloneContext;

import app.formula2.EvalContext;
import app.formula2.FormulaToken;
import app.formula2.HashBuilder;
import app.formula2.TokenWriter;
import app.formula2.UnparseContext;

public class BooleanToken extends FormulaToken
{
  public boolean m_bBool;

  public BooleanToken(boolean paramBoolean, int paramInt)
  {
    super((short)29, paramInt);
    this.m_bBool = paramBoolean;
  }

  public FormulaToken clone(CloneContext paramCloneContext)
  {
    return new BooleanToken(this.m_bBool, getAttributes());
  }

  public boolean equals(FormulaToken paramFormulaToken)
  {
    // Two tokens match only if the base comparison passes and their flags agree.
    if (!super.equals(paramFormulaToken))
      return false;
    BooleanToken localBooleanToken = (BooleanToken)paramFormulaToken;
    return this.m_bBool == localBooleanToken.m_bBool;
  }

  public void evaluate(EvalContext paramEvalContext)
  {
    paramEvalContext.m_calcToken = this.m_next;
    paramEvalContext.getPreIncVal().setValue(this.m_bBool);
  }

  public void hashCode(HashBuilder paramHashBuilder)
  {
    super.hashCode(paramHashBuilder);
    // Hashes true as 1 and false as 0, the same values write puts in its byte.
    paramHashBuilder.addHash(this.m_bBool ? 1 : 0);
  }

  public void unparse(UnparseContext paramUnparseContext)
  {
    // Moves to the next buffer slot before appending, so the literal is unparsed as its own
    // operand.
    paramUnparseContext.m_bufs[(++paramUnparseContext.m_iBuf)].append(this.m_bBool, paramUnparseContext.m_calcEngine.m_group);
  }

  public void write(TokenWriter paramTokenWriter)
  {
    paramTokenWriter.putToken(getToken());
    paramTokenWriter.putByte(this.m_bBool ? 1 : 0);
  }
}
