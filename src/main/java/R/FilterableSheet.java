package R;

import app.codec.DstCopyable;
import app.codec.TextBuffer;
import app.geometry.TextRuns;

import com.mirafen.CellException;

/**
* Interface of a sheet that supports filtering and setting cell entries.
*/

public interface FilterableSheet extends Selection, DstCopyable 
{
	void advancedFilter(CellFormula2 cf1, boolean uniqueItems, boolean removeEmptyRows, CellFormula2 cfOutput) throws SheetOpException,CellException;

	// Set a cell's value from a parseable string.

	int setEntry(TextBuffer others) throws SheetOpException,CellException;

	/**
	 * Same as setEntry(TextBuffer), but also takes the text runs of the entered text.
	 */
	int setEntry(TextBuffer formula, TextRuns runs) throws SheetOpException,CellException;
}
