/*
 * Records an undoable edit by keeping a full copy of the book: the constructor registers the edit
 * with the book and snapshots the book into bookCache before the change is made. Undo and redo
 * both call swapBookCache, which exchanges the live book with the cached copy, so each call
 * reverses the last one. An optional UndoStep is saved and rolled back around each swap, and an
 * optional secondary SavedState runs alongside. The static factories pick the concrete edit kind
 * from a name or a resource string ID.
 */
package R;

import app.clipboard.model.SavedState;

public abstract class BookEdit
	implements SavedState, FormulaVisitable
{
	SheetView context;
	DataPointInfo book;
	String presentationName;
	ValidationHook undoRange;
	UndoStep undoStep;
	DataPointInfo bookCache;
	private SavedState secondaryUndo;
	Object viewState;
	private boolean disposed;


	protected BookEdit(SheetView context, String presentationName)
	{
		this.context = context;
		this.presentationName = presentationName;
		book = context.getBook();

		// undoRange must be set before copyState, which hands it to the CloneContext.
		undoRange = context.getSelectedRange(null);
		
		book.addEdit(this);
		bookCache = new DataPointInfo(book.getGroup(), true);
		copyState(bookCache, book, false);
		viewState = context.saveViewState(book.getNullCopyInfo());
	}
	
	/**
	 * With only a book there is no context, range or view state, so swaps leave the view alone.
	 */
	protected BookEdit(DataPointInfo book) 
	{
		this.book = book;
		
		book.addEdit(this);
		bookCache = new DataPointInfo(book.getGroup(), true);
		copyState(bookCache, book, false);		
	}
	
	/**
	 * Restoring and snapshotting use different copy type codes.
	 */
	protected short copyType(boolean restore) {
		return restore ? (short)16385 : (short)-32767;
	}

	protected void copyState(DataPointInfo dst, DataPointInfo src, boolean restore) 
	{
		CloneContext jd = new CloneContext();
		jd.setUndoInfo(undoRange);
	
		jd.setCopyType(copyType(restore));
		
		dst.copy(src, jd);
	}

	// Exchanges the book contents (and view state) with the cached copy.
	protected void swapBookCache()
	{
		// The current book is copied into newCache before the old cache is copied back, so after
		// the swap the cache holds the state just left; the undo step is saved before that
		// snapshot and rolled back after it. The old cache's group is quit once its content is
		// back in the book, and the saved and current view states trade places. On any
		// RuntimeException or Error the undo step cleans up and the failure is rethrown.
		try {
			if (undoStep != null)
				undoStep.saveStep();

			Object view = null;
			if (context != null)
				view = context.saveViewState(book.getNullCopyInfo());

			DataPointInfo newCache = new DataPointInfo(book.getGroup(), true);
			copyState(newCache, book, false);
			
			if (undoStep != null)
				undoStep.rollbackStep();

			copyState(book, bookCache, true);
			bookCache.quitGroup();
			bookCache = newCache;

			if (view != null) {
				context.restoreViewState(viewState, book.getNullCopyInfo());
				viewState = view;
			}
		}
		catch (RuntimeException e) {
			if (undoStep != null)
				undoStep.cleanupAfterSwapError();
			throw e;
		}
		catch (Error e) {
			if (undoStep != null)
				undoStep.cleanupAfterSwapError();
			throw e;
		}
	}


	public void die()
	{
		// The disposed flag makes die run once; later calls do nothing.
		if (!disposed) {
			disposed = true;
			if (undoStep != null)
				undoStep.die();

			book.removeEdit(this);
			bookCache.quitGroup();
		}
	}


	public String getPresentationName()
	{
		return presentationName;
	}


	public void redo()
	{
		// Redo runs the secondary state before the swap, mirroring undo, which runs it after. Any
		// Exception is swallowed, and the lock is released in every case.
		try {
			book.getLock();

			if (secondaryUndo != null)
				secondaryUndo.redo();
			swapBookCache();
		}
		catch (Exception e) {
		}
		finally {
			book.releaseLock();
		}
	}


	public void undo()
	{
		// Undo swaps first and then undoes the secondary state; failures are swallowed as in redo.
		try {
			book.getLock();
			swapBookCache();
			if (secondaryUndo != null)
				secondaryUndo.undo();
		}
		catch (Exception e) {
		}
		finally {
			book.releaseLock();
		}
	}


	public void setSecondaryUndo(SavedState secondaryUndo)
	{
		this.secondaryUndo = secondaryUndo;
	}


	public SavedState getSecondaryUndo()
	{
		return secondaryUndo;
	}


	public void visitAllFormulas(boolean change, boolean fix, boolean file, short type)
		throws InterruptedException
	{
		// Visits the formulas held in the cached copy, and in the undo step when there is one,
		// passing a null argument and two fixed flags to the book's visitor.
		bookCache.visitAllFormulas(change, fix, null, true, false, file, type);

		if (undoStep != null)
			undoStep.visitAllFormulas(change, fix, file, type);
	}


	public static BookEdit getGlobalEdit(DataPointInfo book)
	{
		return new GlobalEdit(book);
	}


	public static BookEdit getGlobalEdit(SheetView context, int stringID)
	{
		// The ID overloads look the name up in the context group's LocalStrings and defer to the
		// String forms.
		return getGlobalEdit(context, LocalStrings.getResources(context.getGroup()).getString(stringID));
	}


	public static BookEdit getGlobalEdit(SheetView context, String presentationName)
	{
		return new GlobalEdit(context, presentationName);
	}


	public static BookEdit getRegionEdit(SheetView context, int stringID)
	{
		return getRegionEdit(context, LocalStrings.getResources(context.getGroup()).getString(stringID));
	}


	public static BookEdit getRegionEdit(SheetView context, String presentationName)
	{
		// A region edit is made as a ToggleButton.
		return new ToggleButton(context, presentationName);
	}


	public static BookEdit getSheetEdit(SheetView context, int stringID)
	{
		return getSheetEdit(context, LocalStrings.getResources(context.getGroup()).getString(stringID));
	}


	public static BookEdit getSheetEdit(SheetView context, String presentationName)
	{
		return new SheetEdit(context, presentationName);
	}


	public static BookEdit getNonCellEdit(SheetView context, int stringID, boolean structural)
	{
		return getNonCellEdit(context, LocalStrings.getResources(context.getGroup()).getString(stringID), structural);
	}


	public static BookEdit getNonCellEdit(SheetView context, String presentationName, boolean structural)
	{
		return new UndoableSheetEdit(context, presentationName, structural);
	}
}
