/*
 * Formula token holding an index into the context's index extension, which supplies both its
 * evaluated value and its display text. Equality and hashing include the index, and the written
 * form is the token word followed by the index as a dword.
 */
package app.formula2;

import app.codec.TextBuffer;
import app.codec.WeightTable;

import R.CloneContext;

/**
  Name token whose value and text come from the index extension.
 */
                                      
public class IndexedNameToken extends FormulaToken
{
  private int index;

  public IndexedNameToken(int index, short token, int attributes) {
    super(token,attributes);
    this.index = index;
  }

    /**
     * Same as the other constructor with token and index swapped; Java picks the overload by the
     * parameter types.
     */
    public IndexedNameToken(short token, int index, int attributes) {
        super(token, attributes);
        this.index = index;
    }

    public FormulaToken clone(CloneContext context)
  {
    return new IndexedNameToken(index, getToken(), getAttributes());
  }

  public boolean equals(FormulaToken that)
  {
    if (!super.equals(that))
      return false;
    IndexedNameToken thatIndexed = (IndexedNameToken)that;
    return index == thatIndexed.index;
  }

    public void evaluate(EvalContext context) throws InterruptedException {
    // Advances to the next token first, then the extension writes the value into the slot returned
    // by getPreIncVal.
    context.m_calcToken = m_next;
    CellValue result = context.getPreIncVal();

    context.m_indexExtension.getValue(index, result);
  }

  public void hashCode(HashBuilder hb) {
    super.hashCode(hb);
    hb.addHash(index);
  }

  public void unparse(UnparseContext context)
  {
    // Pre-incrementing m_iBuf gives the text a fresh buffer on top of the unparse stack.
    TextBuffer textBuf = context.m_bufs[++context.m_iBuf];

      // The weight table is chosen by the engine's group and the format locale.
      WeightTable weightTable = WeightTable.getWeightTable(( context.m_calcEngine).m_group,
                                                      context.m_bli.m_lcidFormat);

      context.m_indexExtension.getUnparseText(this.index, weightTable, textBuf);
  }

  public int getWriteFlags()
  {
    return 12336;
  }

  public int getWriteDeleteFlags()
  {
    // Uses the same flag value as getWriteFlags.
    return 12336;
  }

  public void write(TokenWriter writer)
  {
    writer.putWord(getToken());
    writer.putDword(index);
  }
}
