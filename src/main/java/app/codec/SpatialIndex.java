package app.codec;

/**
 * A copyable index of items by their bounding rectangles, such as an R-tree. Besides a deep copy
 * it can be cloned shallowly (items mapped to their copies) or directly (items shared).
 */
public interface SpatialIndex extends Copyable
{
	CopySource shallowClone( final CopyContext context );

	/**
	 * The items stay shared, so a change to one shows in both indexes.
	 */
	CopySource directClone( final CopyContext context );
}
