package app.codec;

/**
 * The general copyable list: a {@link ManagedList} that can also be copied in two steps,
 * preallocateForCopy (sizes the list and makes the new element instances) and then copy.
 */
public class NestedArray extends ManagedList
{
	/**
	 * A strategy that can also make the new element instances for a two-step copy.
	 */
	public static interface Strategy extends ManagedList.Strategy
	{
		/**
		 * Gives dest_nodes[0..count) new instances for src_nodes[0..count); pre_reclaim_size is
		 * the destination's size at the call.
		 */
		public void deepNewInstance( Object src_nodes[], Object dest_nodes[], int count, ListBase owner, int pre_reclaim_size, CopyContext ctx );
	}

	public NestedArray( final Class type )
	{
		super( type );
	}

	public NestedArray( final Class type, final int initial_size )
	{
		super( type, initial_size );
	}

	public NestedArray( final Class type, final Strategy strategy )
	{
		super( type, strategy );
	}

	public NestedArray( final Class type, final int initial_size, final Strategy strategy )
	{
		super( type, initial_size, strategy );
	}

	/**
	 * Keeps the source's element type and strategy but starts empty.
	 */
	protected NestedArray( final NestedArray src, final CopyContext ctx )
	{
		super( src, ctx );
	}

	public Copyable newInstance( final CopyContext ctx )
	{
		return new NestedArray( this, ctx );
	}

	/**
	 * Sizes this list for a copy of src, as copy would. When the strategy can make element
	 * instances, the slots get new instances of the source elements; their contents come from the
	 * copy that follows.
	 */
	public void preallocateForCopy( final CopySource src_node, final CopyContext ctx )
	{
		final NestedArray src_list = ( NestedArray )src_node;
		final ListBase.Strategy strategy = getStrategy();
		// The strategy picks the size from the source size and this list's current size, so the
		// result may differ from src's size.
		setSize( strategy.pickSize( src_list.getSize(), getSize(), ctx ), false );
		if( strategy instanceof Strategy )
		{
			( ( Strategy )strategy ).deepNewInstance( src_list.elements, elements, Math.min( getSize(), src_list.getSize() ), src_list, getSize(), ctx );
		}
	}

	/**
	 * Whether a copy in the given context copies this list; when false, copy leaves it as it is.
	 * Lists whose contents a copy handles elsewhere return false for those contexts.
	 */
	protected boolean isCopyNeeded( final CopyContext ctx )
	{
		return true;
	}

	protected void copyFrom( final CopySource src_node, final CopyContext ctx, final boolean deep )
	{
		// When false, this list keeps its present size and elements.
		if( isCopyNeeded( ctx ) )
		{
			super.copyFrom( src_node, ctx, deep );
		}
	}

	public Copyable deepNewInstance( final CopyContext ctx )
	{
		final NestedArray copy = ( NestedArray )newInstance( ctx );
		// newInstance starts empty; preallocateForCopy sizes it and makes the element instances
		// that the later copy fills.
		copy.preallocateForCopy( this, ctx );
		return copy;
	}
}
