package R;

/**
 * An edit that can touch anything in the book: undo and redo swap a copy of the whole book.
 */
public class GlobalEdit extends BookEdit
{
	public GlobalEdit(DataPointInfo book)
	{
		super(book);
		// The undo step is taken when the edit is constructed, so the edit must be made before the
		// book changes.
		undoStep = book.getCalcEngine().getUndoableBookEdit(book);
	}

	/** An edit of the book alone (no view), shown in undo lists under the name. */
	public GlobalEdit(DataPointInfo book, String presentationName)
	{
		this(book);
		this.presentationName = presentationName;
	}

	GlobalEdit(SheetView context, String presentationName)
	{
		super(context, presentationName);
		// The same as above, but through the view's calc engine. book is the one the super
		// constructor set from the view.
		undoStep = context.getCalcEngine().getUndoableBookEdit(book);
	}
}
