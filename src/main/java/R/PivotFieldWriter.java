package R;

/**
 * The type of a book's file: the code kept in the book's FileOptions, and the format the book is
 * read from and written in.
 */
public final class PivotFieldWriter
{
	/** An Excel 97 (BIFF8) workbook in an OLE compound file: .xls. */
	public static final PivotFieldWriter EXCEL_97_WORKBOOK = new PivotFieldWriter((short)15, "xls");

	/** An Office Open XML workbook in a zip package: .xlsx. The type of a new book. */
	public static final PivotFieldWriter EXCEL_2007_WORKBOOK = new PivotFieldWriter((short)18, "xlsx");

	private final short m_code;
	private final String m_extension;

	private PivotFieldWriter(short code, String extension)
	{
		m_code = code;
		m_extension = extension;
	}

	/** The type whose code is given; null for a code that names no type. */
	public static PivotFieldWriter forFileType(short fileType)
	{
		// Codes are compared with the two known types only.
		if (fileType == EXCEL_97_WORKBOOK.m_code)
			return EXCEL_97_WORKBOOK;
		if (fileType == EXCEL_2007_WORKBOOK.m_code)
			return EXCEL_2007_WORKBOOK;
		// Callers must handle null for any other code.
		return null;
	}

	/** The code of the type, as FileOptions keeps it. */
	public short getFileType()
	{
		return m_code;
	}

	/** The file name extension of the type, without the dot. */
	public String toString()
	{
		// The extension only, so callers add the dot.
		return m_extension;
	}
}
