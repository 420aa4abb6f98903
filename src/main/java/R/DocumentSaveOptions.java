package R;

import app.codec.LocaleContext;

/**
 * The options a book is saved with: the file options of the book (file type, code page,
 * passwords), bound to the book's locale group.
 */
public class DocumentSaveOptions extends FileOptions
{
	private final LocaleContext m_group;

	/** Options from what was read, with the passwords given (null for none). */
	DocumentSaveOptions(FileOptions read, String openPassword, String writePassword)
	{
		super(read, true);
		// Assigned after super, so these passwords are the ones kept whatever super set; null
		// means no password.
		this.openPassword = openPassword;
		this.writePassword = writePassword;
		m_group = read.book.getGroup();
	}

	/** A copy of options bound to the group. */
	DocumentSaveOptions(LocaleContext group, DocumentSaveOptions options)
	{
		super(options, false);
		// The copy is bound to the given group, not to the group of the options it copies.
		m_group = group;
	}

	public LocaleContext getGroup()
	{
		return m_group;
	}

	/** The type of the file to write. */
	public void setFileType(PivotFieldWriter type)
	{
		fileType = type.getFileType();
	}
}
