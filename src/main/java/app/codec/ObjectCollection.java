package app.codec;

/**
 * A copyable collection that can also be copied shallowly (elements mapped to their copies),
 * directly (elements shared) or in two steps (preallocateForCopy, then copy).
 */
public interface ObjectCollection extends Copyable
{
	Copyable deepNewInstance( final CopyContext context );

	/**
	 * The first of the two steps; the copy that follows fills what this allocates.
	 */
	void preallocateForCopy( final CopySource source, final CopyContext context );

	CopySource shallowClone( final CopyContext context );

	void shallowCopy( final CopySource source, final CopyContext context );

	void directCopy( final CopySource source, final CopyContext context );
}
