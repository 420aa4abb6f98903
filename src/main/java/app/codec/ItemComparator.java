package app.codec;

/**
 * A custom order handed to {@link CopySource#compare(CopySource, ItemComparator)}; each item
 * type decides how it compares under it.
 */
public interface ItemComparator
{
	/**
	 * The locale group whose collation the order uses.
	 */
	LocaleContext getGroup();
}
