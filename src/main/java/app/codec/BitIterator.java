package app.codec;

/**
 * Yields the 1-based positions of set bits, lowest first. Example: 0b1010 yields 2, then 4. The
 * unsigned shift lets negative input end, and bit 31 yields 32.
 */
public class BitIterator
{
	int bits;
	int shift;
	int nextBit;

	public BitIterator( final int bits )
	{
		init( bits );
	}

	public void init( final int bits )
	{
		this.bits = bits;
		shift = 0;
		nextBit = advance();
	}

	public boolean hasNext()
	{
		return nextBit != 0;
	}

	public int next()
	{
		final int bit = nextBit;
		nextBit = advance();
		return bit;
	}

	// Returns the 1-based position of the next set bit, or 0 when none is left.
	private int advance()
	{
		int bit = 0;
		while( bits != 0 && ( bits & 0x01 ) == 0 )
		{
			bits >>>= 1;
			shift++;
		}
		if( bits != 0 )
		{
			bits >>>= 1;
			bit = ++shift;
		}
		return bit;
	}
}
