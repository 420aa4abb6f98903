package R;

/**
 * An edit that can touch anything in the book: undo and redo swap a copy of the whole book.
 */
public class GlobalEdit extends BookEdit
{
	public GlobalEdit(DataPointInfo book)
	{
		super(book);
	}

	/** An edit of the book alone (no view), shown in undo lists under the name. */
	public GlobalEdit(DataPointInfo book, String presentationName)
	{
		super(book);
		this.presentationName = presentationName;
	}

	GlobalEdit(SheetView context, String presentationName)
	{
		super(context, presentationName);
	}
}
