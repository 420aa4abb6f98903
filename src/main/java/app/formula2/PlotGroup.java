package app.formula2;

import R.DataPointInfo;

import workbook.SheetSet;

/**
 * The engine's undo step for an edit of some sheets of a book: the formulas that refer to one of
 * those sheets are saved with the engine's tables.
 */
class PlotGroup extends UndoableEdit
{
	PlotGroup(DataPointInfo book, SheetSet range)
	{
		super(book, range);
	}

	protected UndoableFormula captureFormulas(FixupContext undoState, FixupContext engine)
	{
		// The hits must be marked before the base capture so that formulas referring to the edited
		// sheets are among those saved.
		engine.markHits(book, sheetRange);
		return super.captureFormulas(undoState, engine);
	}
}
