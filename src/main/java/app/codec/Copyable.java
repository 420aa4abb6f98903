package app.codec;

/**
 * An object that the copy framework can duplicate: newInstance makes an empty object of the same
 * kind, and copy fills it from a source within a {@link CopyContext}.
 */
public interface Copyable extends CopySource
{
	/**
	 * The new instance is empty; copy must fill it.
	 */
	Copyable newInstance( final CopyContext context );

	void copy( final CopySource source, final CopyContext context );

	void clear();

	void shrink();
}
