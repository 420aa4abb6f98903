package app.codec;

/**
 * Base of the copyable objects that can sit in a {@link CopyableArray}; subclasses keep the index
 * state.
 */
public abstract class IndexHolder extends ModelBase implements IndexedElement
{
	public IndexHolder()
	{
	}

	/**
	 * Copy constructor; the index state is left to the subclass.
	 */
	protected IndexHolder( final IndexHolder source, final CopyContext context )
	{
		super( source, context );
	}

	/**
	 * The index the element was given when its table was last renumbered (setLegacyNewIndex);
	 * negative when it has none.
	 */
	public abstract int getLegacyNewIndex();
}
