package R;

public class DocumentSaver
{
	private DataPointInfo book;
	private PivotFieldWriter fileType;
	private DocumentSaveOptions group;

	DocumentSaver(DataPointInfo book)
	{
		this.book = book;
		this.fileType = PivotFieldWriter.forFileType(book.getReadResults().getFileType());
		// Options start from what was read, including the open password.
		this.group  = new DocumentSaveOptions(book.getReadResults(), book.getReadResults().getOpenPassword(), null);
	}

	public DocumentSaveOptions getDocumentSaveOptions()
	{
		// Returns a new options object bound to the book's group on every call.
		return new DocumentSaveOptions(book.getGroup(), group);
	}
}
