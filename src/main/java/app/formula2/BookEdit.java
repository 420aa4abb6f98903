package app.formula2;

import R.DataPointInfo;

/**
 * The engine's undo step for an edit that can touch the whole book: every formula that refers to
 * the book by sheet (or to its book-level names) is saved with the engine's tables.
 */
class BookEdit extends UndoableEdit
{
	BookEdit(DataPointInfo book)
	{
		super(book);
	}

	protected UndoableFormula captureFormulas(FixupContext undoState, FixupContext engine)
	{
		// The book's formulas are marked before the base capture runs, with null for no single
		// sheet.
		engine.markHits(book, null);
		return super.captureFormulas(undoState, engine);
	}
}
