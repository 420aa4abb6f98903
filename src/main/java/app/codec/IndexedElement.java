package app.codec;

/**
 * An element of a {@link CopyableArray}: it carries the index state the array uses while copying
 * and renumbering its elements.
 */
public interface IndexedElement extends Copyable
{
	void prepareForCopy( final CopyableArray ownerTable, final CopyContext context );

	boolean isUnusedIndexFlag();

	void setUnusedIndexFlag();

	void setLegacyNewIndex( final int index );

	boolean isCopyIndex();

	int getCopyIndex();

	/**
	 * Two overloads set the copy index: one from an index alone, one with a destination index and
	 * its copy source.
	 */
	void setCopyIndex( final int index, final CopyContext context );

	void setCopyIndex( final int dstIndex, final CopySource source, final CopyContext context );
}
