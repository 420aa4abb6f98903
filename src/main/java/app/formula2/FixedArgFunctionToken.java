/*
 * Formula token for a built-in function called with a fixed number of arguments, taken from
 * m_func.m_nMinArgs rather than stored on the token. Evaluation, formula and write flags, hashing
 * and unparsing are all delegated to m_func, and writing emits the token code followed by the
 * function number.
 */
package app.formula2;

import R.CloneContext;

/**
 * Function token with a fixed number of arguments.
 */
public class FixedArgFunctionToken extends FormulaToken
{
  public BuiltinFunction m_func;

  public FormulaToken clone(CloneContext context)
  {
    return new FixedArgFunctionToken(this.m_func, getToken(), getAttributes());
  }

  public boolean equals(FormulaToken thatToken)
  {
    if (!super.equals(thatToken))
      return false;

    FixedArgFunctionToken that = (FixedArgFunctionToken)thatToken;
    return this.m_func == that.m_func;
  }

    public void evaluate(EvalContext context) {
        // m_calcToken is advanced before m_func runs, so the function already sees the following
        // token as current.
        context.m_calcToken = m_next;
        m_func.evaluate(context);
  }

  int getMinArgs()
  {
    return m_func.m_nMinArgs;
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
    // Adds the function number, so tokens for different functions hash apart.
    hb.addHash (m_func.getFuncNum());
  }

  public FixedArgFunctionToken(BuiltinFunction func, short token, int attributes)
  {
    super(token,attributes);
      m_func = func;
  }

  public void unparse(UnparseContext context)
  {
      // Uses the minimum argument count as the count, since this token stores none; the returned
      // buffer index becomes the new top.
      context.m_iBuf = m_func.unparse(context, m_func.m_nMinArgs, context.m_iBuf);
  }

  public void write(TokenWriter writer)
  {
      writer.putOperandToken(getToken());
      // No argument-count byte sits between the token code and the function number.
      writer.putWord(m_func.getFuncNum());
  }

  public String toString() {
    String result = super.toString();
    return result;
  }
}
