/*
 * Formula token for a built-in function whose argument count is stored per use in m_bArgCount.
 * Evaluation, unparsing, equality and hashing all use that count along with m_func, and writing
 * emits the token code, a count byte and the function number.
 */
package app.formula2;

import R.CloneContext;

/**
 * For variable arg functions, m_bArgCount contains the number of operands.
 */
public class FunctionWithArgsToken extends FormulaToken
{
  public BuiltinFunction m_func;
  public byte m_bArgCount;

  public FormulaToken clone(CloneContext context)
  {
    return new FunctionWithArgsToken(m_func, m_bArgCount, getToken(), getAttributes());
  }

  public boolean equals(FormulaToken thatToken)
  {
    if (!super.equals(thatToken))
      return false;

    FunctionWithArgsToken that = (FunctionWithArgsToken)thatToken;
    return this.m_func == that.m_func && this.m_bArgCount == that.m_bArgCount;
  }

    public void evaluate(EvalContext context) throws InterruptedException {
    // Unlike the fixed-argument token, m_calcToken is advanced only after the function has
    // returned.
    m_func.evaluate(context, m_bArgCount);
    context.m_calcToken = m_next;
  }

  int getArgCount()
  {
    return m_bArgCount;
  }

  public int getFormulaFlags() {
    return m_func.getFormulaFlags();
  }

  public int getWriteFlags()
  {
    return m_func.getWriteFlags();
  }

  public int getWriteDeleteFlags()
  {
    return m_func.getWriteDeleteFlags();
  }

  public void hashCode(HashBuilder hb) {
    super.hashCode(hb);
    hb.addHash(m_func.getFuncNum());
    hb.addHash(m_bArgCount);
  }

  public FunctionWithArgsToken(BuiltinFunction func, int args, short token, int attributes)
  {
    super(token,attributes);
    this.m_func = func;
    // The count is narrowed to a byte, so values above 127 wrap to negatives.
    this.m_bArgCount = ((byte)args);
  }

  public void unparse(UnparseContext context)
  {
      context.m_iBuf = m_func.unparse(context, this.m_bArgCount, context.m_iBuf);
  }

  public void write(TokenWriter writer)
  {
    short id = m_func.getFuncNum();

    // When checks are on, function number 70 with more than one argument marks the writer as
    // having unsupported arguments; the token is still written in full.
    if (!writer.skipFunctionChecks)
    {
      switch (id)
      {
      case 70:
        if (m_bArgCount > 1)
          writer.hasUnsupportedArgs = true;
        break;
      }

    }

    writer.putOperandToken(getToken());
    // The one-byte argument count goes between the token code and the function number.
    writer.putByte(m_bArgCount);
    writer.putWord(id);
  }

  public String toString() {
    String s = super.toString();

    return s;
  }
}
