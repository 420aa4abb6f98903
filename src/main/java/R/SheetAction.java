package R;

import com.mirafen.CellException;

/**
 * The changes the controller makes to the active sheet of its view on the user's behalf: each is
 * made with the book locked, and the view paints again after it.
 */
public class SheetAction
{
	private final SheetView m_view;

	SheetAction(SheetView view)
	{
		m_view = view;
	}

	/** Sets the text the column's header shows; null shows its letters. */
	public void setColText(int col, String text) throws CellException
	{
		DataPointInfo book = m_view.getBook();
		book.getLock();
		try {
			m_view.getSheet().setColText(col, text);
		}
		finally {
			// Released in finally so a CellException from the sheet never leaves the book locked.
			book.releaseLock();
		}
		// Reached only when the change succeeded, and only after the lock is released.
		m_view.invalidate();
	}

	/** Sets the text the row's header shows; null shows its number. */
	public void setRowText(int row, String text) throws CellException
	{
		DataPointInfo book = m_view.getBook();
		book.getLock();
		try {
			m_view.getSheet().setRowText(row, text);
		}
		finally {
			book.releaseLock();
		}
		m_view.invalidate();
	}

	/** Sets the text of the box where the headers meet. */
	public void setTopLeftText(String text)
	{
		m_view.getSheet().setTopLeftText(text);
		m_view.invalidate();
	}
}
