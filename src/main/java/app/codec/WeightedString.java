/*
 * Pairs a character array with per-character weights from a CollationBase and caches a hash of
 * those weights. Equality and hashing use only the weights, so two strings with different
 * characters but the same weights are equal. toString rebuilds the text from the characters.
 */
package app.codec;

public final class WeightedString extends AdapterBase
{
  public final char[] m_chars;
  public final short[] m_weights;
  protected final int weightHash;

  protected WeightedString(WeightedString paramSource, CopyContext paramCopyContext)
  {
    super(paramSource, paramCopyContext);
    // The copy shares the source's arrays instead of duplicating them.
    this.m_chars = paramSource.m_chars;
    this.m_weights = paramSource.m_weights;
    this.weightHash = paramSource.weightHash;
  }

  public WeightedString(LocaleContext paramLocaleContext, String paramString)
  {
    // The locale's weight table serves as the collation. A null string gives null characters.
    this(WeightTable.getWeightTable(paramLocaleContext), paramString != null ? paramString.toCharArray() : null);
  }

  public WeightedString(CollationBase paramCollation, String paramString)
  {
    this(paramCollation, paramString != null ? paramString.toCharArray() : null);
  }

  public WeightedString(CollationBase paramCollation, char paramChar)
  {
    this.m_chars = new char[1];
    this.m_weights = new short[1];
    this.m_chars[0] = paramChar;
    this.m_weights[0] = paramCollation.getParseWeight(paramChar);
    this.weightHash = computeWeightHash(this.m_weights);
  }

  public WeightedString(CollationBase paramCollation, char[] paramArrayOfChar)
  {
    this.m_chars = paramArrayOfChar;
    this.m_weights = paramCollation.getParseWeights(paramArrayOfChar);
    this.weightHash = computeWeightHash(this.m_weights);
  }

  public WeightedString(CollationBase paramCollation, String paramString, int paramInt1, int paramInt2)
  {
    // Takes paramInt2 characters starting at paramInt1 and trims them; for example, ("  ab ", 0,
    // 5) yields "ab".
    this(paramCollation, paramString != null ? paramString.substring(paramInt1, paramInt1 + paramInt2).trim().toCharArray() : null);
  }

  public CopySource clone(CopyContext paramCopyContext)
  {
    return new WeightedString(this, paramCopyContext);
  }

  public boolean equalsWeights(short[] paramArrayOfShort)
  {
    // Comparing lengths first lets the loop below index both arrays up to the same bound.
    if (this.m_weights.length != paramArrayOfShort.length)
      return false;
    int i = this.m_weights.length;
    while (i-- > 0)
      if (this.m_weights[i] != paramArrayOfShort[i])
        return false;
    return true;
  }

  private static int computeWeightHash(short[] paramArrayOfShort)
  {
    int i = 0;
    if (paramArrayOfShort != null)
    {
      int j = paramArrayOfShort.length;
      while (j-- > 0)
        i = (i << 4 | i >>> 28) ^ paramArrayOfShort[j] & 0xFFFF;
    }
    return i;
  }

  public int hashCode()
  {
    return this.weightHash;
  }

  public boolean equals(Object paramObject)
  {
    WeightedString localWeightedString = (WeightedString)paramObject;
    // The cached hashes are compared before the element loop, which rejects most unequal pairs
    // cheaply.
    return (localWeightedString == this) || ((this.weightHash == localWeightedString.weightHash) && (equalsWeights(localWeightedString.m_weights)));
  }

  public boolean equals(CopySource paramCopySource)
  {
    WeightedString localWeightedString = (WeightedString)paramCopySource;
    return (localWeightedString == this) || ((this.weightHash == localWeightedString.weightHash) && (equalsWeights(localWeightedString.m_weights)));
  }

  public String toString()
  {
    return new String(this.m_chars);
  }
}
