package R;

import com.mirafen.CellException;

import java.util.ArrayList;

/**
 * The items a drop-down box holds of its own (as a validation list gives them), rather than
 * from an input range. Items are counted from 0; setItems takes them all from one text, split
 * at the separator.
 */
public class ItemList
{
	/**
	 * Holds Strings only: addItem refuses null, and setItems adds substrings.
	 */
	private final ArrayList m_items = new ArrayList();
	private final char m_separator;

	public ItemList(char separator)
	{
		m_separator = separator;
	}

	/** A list with the separator and items of another one. */
	public ItemList(ItemList other)
	{
		m_separator = other.m_separator;
		// The item Strings are shared between the two lists, but each list is its own ArrayList,
		// so adding to or deleting from one leaves the other alone.
		m_items.addAll(other.m_items);
	}

	public int getCount()
	{
		return m_items.size();
	}

	public void addItem(String item) throws CellException
	{
		// A null item is refused, so getItem never hands out null.
		if (item == null)
			throw new CellErrorException(CellErrorException.eIllegalRange);
		m_items.add(item);
	}

	/** The item at index; an index out of the list throws. */
	public String getItem(int index) throws CellException
	{
		checkIndex(index);
		return (String)m_items.get(index);
	}

	public void deleteItem(int index) throws CellException
	{
		checkIndex(index);
		m_items.remove(index);
	}

	/** Replaces the items with those of the text, split at the separator ("a;b;c"). */
	public void setItems(String items) throws CellException
	{
		// The list is cleared first, so null or empty text leaves it empty rather than holding one
		// empty item.
		m_items.clear();
		if (items == null || items.length() == 0)
			return;
		int start = 0;
		// Each separator closes an item, so empty items are kept. For example, "a;;b" gives "a",
		// "", "b", and "a;" gives "a", "".
		for (int i = items.indexOf(m_separator); i >= 0; i = items.indexOf(m_separator, start)) {
			m_items.add(items.substring(start, i));
			start = i + 1;
		}
		m_items.add(items.substring(start));
	}

	private void checkIndex(int index) throws CellException
	{
		if (index < 0 || index >= m_items.size())
			throw new CellErrorException(CellErrorException.eIllegalRange);
	}
}
