/*
 * Declares the comparison, equality, emptiness, disposal and context-aware cloning contract for
 * copyable items. ArrayStrategy deep-copies an array of them by cloning each element with the
 * shared context and keeping null slots null.
 */
package app.codec;

public interface CopySource
{
	int compare( final CopySource proto, final ItemComparator comparator );

	int compare( final CopySource proto, final CopyContext context );

	int compare( final CopySource proto );

	boolean equals( final CopySource proto );

	boolean equals( final CopySource proto, final CopyContext context );

	boolean isEmpty();

	void dispose();
	
	CopySource clone( final CopyContext context );
	
	static class ArrayStrategy extends ManagedList.StrategyImpl implements ManagedList.Strategy
	{
		public void deepCopy( final Object[] src, Object[] dst, final int length, final ListBase list, final int listIndex, final CopyContext context )
		{
			final CopySource[] src1 = ( CopySource[] )src;
			for( int i = 0; i < length; i++ )
			{
				final CopySource o = src1[ i ];
				dst[ i ] = o != null ? o.clone( context ) : null;
			}
		}
	}
	
	/**
	 * One stateless shared instance of the array strategy.
	 */
	static final ArrayStrategy s_arrayStrategy = new ArrayStrategy();
}
