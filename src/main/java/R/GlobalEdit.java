package R;

/**
 * An edit that can touch anything in the book: undo and redo swap a copy of the whole book.
 */
class GlobalEdit extends BookEdit
{
	GlobalEdit(DataPointInfo book)
	{
		super(book);
	}

	GlobalEdit(SheetView context, String presentationName)
	{
		super(context, presentationName);
	}
}
