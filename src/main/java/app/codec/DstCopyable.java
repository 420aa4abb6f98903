package app.codec;

/**
 * An object that records, per {@link CopyContext}, the copy made of it, so that references to it
 * can be redirected to that copy.
 */
public interface DstCopyable extends CopySource
{
	DstCopyable getDstCopy( final CopyContext context );

	void setDstCopy( final DstCopyable dstCopy, final CopyContext context );

	boolean hasDstCopy( final CopyContext context );

	/**
	 * A deep copy clones the elements as for any CopySource. A shallow copy treats them as borrowed
	 * references: each destination slot gets the copy recorded for the source element, and nulls
	 * stay null.
	 */
	public static class ArrayStrategy extends CopySource.ArrayStrategy
	{
		public void shallowCopy( Object src_nodes[], Object dest_nodes[], int count, ListBase owner, int pre_reclaim_size, CopyContext ctx )
		{
			for( int i = 0; i < count; i++ )
			{
				final DstCopyable src_node = ( DstCopyable )src_nodes[ i ];
				// The source elements must already be copied in ctx, so that getDstCopy finds
				// their copies. Only the first count slots are written.
				dest_nodes[ i ] = src_node != null ? src_node.getDstCopy( ctx ) : null;
			}
		}
	}

	/**
	 * One shared instance; it keeps no state of its own.
	 */
	public static final ArrayStrategy s_arrayStrategy = new ArrayStrategy();
}
