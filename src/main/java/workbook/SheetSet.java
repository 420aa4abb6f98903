package workbook;

import java.util.ArrayList;

import app.codec.LocaleContext;

import R.Sheet;

/**
 * A set of sheets, such as the sheets an edit touches; each sheet is in it at most once.
 */
public class SheetSet
{
	private final LocaleContext m_group;
	/**
	 * Sheets are kept in adding order and compared by identity, not equals.
	 */
	private final ArrayList m_sheets = new ArrayList();

	public SheetSet(LocaleContext group)
	{
		m_group = group;
	}

	/** Adds the sheet unless it is in the set already. */
	public void add(Sheet sheet)
	{
		// Null is ignored.
		if (sheet != null && !contains(sheet))
			m_sheets.add(sheet);
	}

	public boolean contains(Sheet sheet)
	{
		// A linear search by identity, from the last sheet added.
		for (int i = m_sheets.size(); --i >= 0;)
			if (m_sheets.get(i) == sheet)
				return true;
		return false;
	}
}
