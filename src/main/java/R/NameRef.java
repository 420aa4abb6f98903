package R;

/**
 * A reference to a pivot table or data source through which shared names are resolved
 * ({@link NameResolver}); its legacy new index selects the parsed name of that source.
 */
public interface NameRef
{
	/**
	 * Picks which parsed name of the source the resolver uses.
	 */
	int getLegacyNewIndex();
}
