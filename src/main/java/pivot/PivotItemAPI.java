package pivot;

/**
 * The public view of a pivot item, as an item hands it out through getItemAPI.
 */
public interface PivotItemAPI
{
	/** The item's position among the items of its field. */
	int getIndex();
}
