package R;

/**
 * Reads the records of a file in its binary form: the file's loader reads the record stream
 * through it, and a record's owner (a validation rule, {@link LD#ParseStructure}) reads its fields
 * from the current record, at offset.
 */
public abstract class ItemValue
{
	/** Where in the current record's data the next field is read. */
	public int offset;

	public abstract int getInt() throws java.io.IOException;

	public abstract short getShort() throws java.io.IOException;

	/** Reads a text as the file stores it: its length, then its characters. */
	public abstract String readString() throws java.io.IOException;

	/**
	 * Reads the formula whose tokens stand at start in the current record, size bytes of tokens in
	 * length bytes of data, relative to the cell at row, col of sheet; the offset does not move.
	 */
	public abstract CellFormula2 readFormula(Sheet sheet, int row, int col, int start, int size, int length, int flags) throws Exception;
}
