/*
 * Pairs a character with the parse weight a WeightTable assigns it, so that tokens can be matched
 * by weight rather than by the character itself.
 */
package app.codec;

public final class CharToken
{
	public final char m_ch;
	public final short m_nWeight;
	public CharToken( LocaleContext lc, char ch )
	{
		this( WeightTable.getWeightTable( lc ), ch );
	}
	public CharToken( LocaleContext lc, int nLangID, char ch )
	{
		this( WeightTable.getWeightTable( lc, nLangID ), ch );
	}
	public CharToken( WeightTable weightTable, char ch )
	{
		m_ch = ch;
		m_nWeight = weightTable.getParseWeight( m_ch );
	}
	public CharToken( WeightTable weightTable, String psz, int ich )
	{
		this( weightTable, psz.charAt( ich ) );
	}
	/**
	 * Equality looks only at m_nWeight, so two different characters that share a parse weight
	 * compare equal.
	 */
	public boolean equals( Object other )
	{
		CharToken otherToken = (CharToken)other;
		return m_nWeight  == otherToken.m_nWeight;
	}
	public boolean equals( CharToken otherToken )
	{
		return m_nWeight  == otherToken.m_nWeight;
	}
}
