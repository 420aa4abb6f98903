package R;

/**
 * Writes the records of a file in its binary form; the formula writer writes its tables through
 * it.
 */
public interface RecordWriter extends app.util.PrimitiveWriter
{
	/** Starts a record of that type; the fields put after it make its data. */
	void start(int type) throws Exception;

	/** Puts a text as the file stores it: its length, then its characters. */
	void writeString(String text) throws Exception;

	/** A row number of a cell area, in the file's row field. */
	void writeRow(int row) throws Exception;

	/** A column number of a cell area, in the file's column field. */
	void writeCol(int col) throws Exception;

	/**
	 * Turns the formula into its tokens for the record, relative to the cell at row, col, and
	 * returns their size in bytes; writeFormula puts them.
	 */
	int prepareFormula(CellFormula2 formula, int row, int col, int flags) throws Exception;

	/** Puts the tokens of the formula prepareFormula last turned. */
	void writeFormula() throws Exception;

	/** Ends the record that start began and writes it out. */
	void write() throws Exception;
}
