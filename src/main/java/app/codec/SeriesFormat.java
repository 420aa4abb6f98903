package app.codec;

/**
 * The public settings of a pivot data field: its summary function, how the summary shows
 * (relative to a base field and item), the source field's index and its name.
 */
public interface SeriesFormat
{
	void setSubtotal(int function);

	void setShowDataAs(int calculationType);

	/**
	 * The base field and item give what the summary is shown relative to under setShowDataAs.
	 */
	void setBaseField(int field);

	void setBaseItem(int item);

	int getSubtotal();

	int getShowDataAs();

	int getBaseField();

	int getBaseItem();

	int getIndex();

	String getName000();
}
