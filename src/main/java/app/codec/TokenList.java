/*
 * Holds a list of string items packed into one char array, split at any character whose parse
 * weight equals the separator token's weight. Offsets, lengths and counts are found by rescanning
 * that array on each call. A null array stands for an empty list.
 */
package app.codec;

public class TokenList extends ModelBase
{
	public final CharToken m_ctSeparator;
	public char[] m_items;
	public void clear()
	{
		m_items = null;
	}
	/**
	 * After the length check, compares exact characters rather than weights, scanning backwards
	 * from the last character.
	 */
	public boolean equalsItem( TextBuffer cb, int nItem )throws CellStringException
	{
		int offset = getItemOffset( nItem );
		int len = getItemLen( offset );
		int cchTocken = cb.getLength();
		if ( cchTocken != len )
			return false;
		while ( len > 0 )
		{
			--len;
			if ( cb.charAt( len ) != m_items[offset + len] )
				return false;
		}
		return true;
	}
	public String getItem( int nItem )throws CellStringException
	{
		int offset = getItemOffset( nItem );
		int len = getItemLen( offset );
		return new String( m_items, offset, len );
	}
	/**
	 * Counts characters from offset up to the next separator or the end of the array.
	 */
	public int getItemLen( int offset )
	{
		int len = offset;
		while ( len < m_items.length )
		{
			short nTmefWeight = weightTable.getParseWeight( m_items[len] );
			if ( nTmefWeight == m_ctSeparator.m_nWeight )
				break;
			++len;
		}
		return len-offset;
	}
	/**
	 * Example with separator ';' and items "ab;cd": item 0 returns 0, while item 1 consumes 'a',
	 * 'b' and ';', which leaves nChar at 3, the value returned. Throws when m_items is null or
	 * when the scan ends before reaching item nItem.
	 */
	public int getItemOffset(int nItem)throws CellStringException
	{
		if ( m_items != null )
		{
			for ( int nChar=0; nChar < m_items.length; )
			{
				if ( nItem-- == 0 )
					return nChar;
				// nChar is advanced past the separator here, so it already points at the first
				// character of the next item.
				while ( nChar  < m_items.length )
				{
					short nTmefWeight = weightTable.getParseWeight( m_items[nChar++] );
					if ( nTmefWeight == m_ctSeparator.m_nWeight )
						break;
				}
				if ( nItem == 0 )
					return nChar;
			}
		}
		throw new CellStringException();
	}
	/**
	 * Items "ab;cd" give 2, and a null array gives 0.
	 */
	public int getNrItems()
	{
		int nItems = 0;
		if ( m_items != null )
		{
			for ( int nChar=0; nChar < m_items.length; )
			{
				++nItems;
				while ( nChar  < m_items.length )
				{
					short nTmefWeight = weightTable.getParseWeight( m_items[nChar++] );
					if ( nTmefWeight == m_ctSeparator.m_nWeight )
						break;
				}
			}
		}
		return nItems;
	}
	final WeightTable weightTable;
	public TokenList( WeightTable weightTable, CharToken ctSeparator )
	{
		this.weightTable = weightTable;
		m_ctSeparator = ctSeparator;
	}
	/**
	 * The new list shares the weight table and separator but starts with no items; copy fills them
	 * in.
	 */
	public Copyable newInstance( CopyContext copyContext )
	{
		return new TokenList( weightTable, m_ctSeparator );
	}
	public void copy( TokenList src )
	{
		// an empty source list has no item buffer
		if ( src.m_items == null )
		{
			m_items = null;
			return;
		}
		// A fresh array, so the two lists do not share item storage.
		m_items = new char[src.m_items.length];
		System.arraycopy( src.m_items, 0, m_items, 0, m_items.length );
	}
	public void copy( CopySource copySrc, CopyContext copyContext )
	{
		copy( (TokenList)copySrc );
	}
	/**
	 * The array is kept as given, without copying.
	 */
	public void setAllocedItems( char[] alloced )
	{
		m_items = alloced;
	}
	public void setItems( String items )
	{
		// Empty or null input becomes a null array, which getNrItems counts as zero items.
		if ( items == null || items.length() == 0 )
			clear();
		else
			setAllocedItems( items.toCharArray() );
	}
}
