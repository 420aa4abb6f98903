package R;

import app.codec.SheetSource;

/**
 * The owner of a format that lives in a book, such as a sheet: it gives the book as well.
 */
public interface BookHolder extends SheetSource
{
	/**
	 * The book that this owner belongs to.
	 */
	DataPointInfo getBook();
}
