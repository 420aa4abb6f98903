package R;

/**
 * Told by the view of a drop-down box when its list is to open, when an item was chosen from it
 * and when it closed without a choice; the sheet view gives each drop-down its listener.
 */
public interface ComboListener
{
	/** The button was pressed at x, y (in the view of the box): the list is to open. */
	void onShow(int x, int y);

	/** An item was chosen from the list. */
	void onSelection();

	/** The list closed without a choice. */
	void onCancel();
}
