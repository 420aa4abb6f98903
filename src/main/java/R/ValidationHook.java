package R;

/**
 * A selected range of a sheet: the areas of a {@link Region} on its sheet. An edit keeps the
 * range it works on as its undo region, so an undo copy can be limited to those cells.
 */
public class ValidationHook extends Region
{
	/** The item that keeps the range up to date, or null (see ValidatedHookItem). */
	private ValidatedHookItem m_controllingHook;
	/** Set when the range must be hooked into its sheet again. */
	private boolean m_bNeedsHooked;

	public ValidationHook()
	{
	}

	public ValidationHook(Sheet sheet)
	{
		super(sheet);
	}

	/** A range of one area on the sheet. */
	public ValidationHook(Sheet sheet, CellRange2 area)
	{
		// super(area) sets no sheet, so the sheet is assigned here.
		super(area);
		m_sheet = sheet;
	}

	public ValidatedHookItem getControllingHook()
	{
		return m_controllingHook;
	}

	public void setControllingHook(ValidatedHookItem item)
	{
		m_controllingHook = item;
	}

	public void clearControllingHook()
	{
		m_controllingHook = null;
	}

	/** Marks the range as one to hook into its sheet again. */
	public void setNeedsHooked()
	{
		// Nothing in this class clears the flag again once it is set.
		m_bNeedsHooked = true;
	}

	public boolean isNeedsHooked()
	{
		return m_bNeedsHooked;
	}
}
