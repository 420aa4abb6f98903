package R;

/**
 * A selected range of a sheet: the areas of a {@link Region} on its sheet. An edit keeps the
 * range it works on as its undo region, so an undo copy can be limited to those cells.
 */
public class ValidationHook extends Region
{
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
		super(area);
		m_sheet = sheet;
	}
}
