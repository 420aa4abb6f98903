package app.formula2;

import app.clipboard.model.SavedState;
import app.codec.CopyContext;

import R.CellFormula2;
import R.DataPointInfo;
import R.FormulaHolder;
import R.BookCellIterator;
import workbook.SheetSet;
import R.UndoStep;

/**
 * Undo step that keeps full copies of the calc engine together with snapshots of the hit formulas.
 */
public abstract class UndoableEdit implements UndoStep {
	DataPointInfo book;
	SheetSet sheetRange;
	FixupContext engine;
	FixupContext undoState; // data for undo
	UndoableFormula undoFormulas;
	FixupContext savedState; // state saved by saveStep
	UndoableFormula savedFormulas;

	// factory methods
	public static UndoableEdit getBookEdit(DataPointInfo book) {
		return new BookEdit(book);
	}

	public static UndoableEdit getSheetEdit(DataPointInfo book, SheetSet range) {
		return new PlotGroup(book, range);
	}

	// Note: this class is abstract.
	protected UndoableEdit(DataPointInfo book, SheetSet range) {
		initialize(book, range);
	}

	protected UndoableEdit(DataPointInfo book) {
		SheetSet range = new SheetSet(book.getGroup());
		int nSheets = book.getSheetCount();

		while (--nSheets >= 0)
			range.add(book.getSheetImpl(nSheets));

		initialize(book, range);
	}

	private void initialize(DataPointInfo book, SheetSet range) {
		this.book = book;
		sheetRange = range;
		engine = book.getCalcEngine();
		engine.checkEverything();
		undoState = new FixupContext();
		undoState.initTables();
		undoFormulas = captureFormulas(undoState, engine);
	}

	protected void markHitFormulas(FixupContext state) {
		int path = state.getExternSheetCount();

		while (--path >= 0)
			state.getExternSheet(path).checkHit();
	}

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// ++++++  UndoStep Interface
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	public void die() {
	} // Nothing

	public String getPresentationName() {
		return null;
	}

	public void redo()
	{
		// get the lock before starting
		engine.m_group.getLock();

		// The global part of the code is in the next function
		add();
		// release the lock after the event
		engine.m_group.releaseLock();
	}

	public void saveStep() {
		savedState = new FixupContext();
		savedState.initTables();
		engine.checkEverything();
		savedFormulas = captureFormulas(savedState, engine);
	}

	/**
	 * Restores the state from before the step, then keeps the state saved just now so the next
	 * call goes back to it.
	 */
	public void rollbackStep() {
		restoreState(engine, undoState, undoFormulas);
		undoState = savedState;
		undoFormulas = savedFormulas;
		savedState = null;
		savedFormulas = null;
	}

	public void cleanupAfterSwapError() {
		// Discard the saved state.
		savedState = null;
		savedFormulas = null;
	}

	// saves the current state and restores the previous one
	protected void add() {
		saveStep();

		rollbackStep();
	}

	public void undo() {
		// get the lock before starting
		engine.m_group.getLock();

		// The global part of the code is in the next function
		add();
		// release the lock after the event
		engine.m_group.releaseLock();
	}

	public void setSecondaryUndo(SavedState edit) {
	}

	public SavedState getSecondaryUndo() {
		return null;
	}

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	// ++++++  Helper methods
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	// Clears the cache of the calc engine.
	protected void clearCache(FixupContext engine) {
		engine.formulas.clear();
	}

	// Copies the engine into the given state and collects the formulas that are marked as hit.
	protected UndoableFormula captureFormulas(FixupContext undoState, FixupContext engine) {
		// Copy fully.
		undoState.copy(engine, new CopyInfo(false));
		// The cache is cleared after every capture, so cached results are not reused across a
		// state change.
		clearCache(engine);

		BookCellIterator formulas = engine.getFormulaIterator();
		UndoableFormula result = null;

		if (formulas.first(false)) {
			while (true) {
				FormulaHolder fh = formulas.getFormulaContainer();

				if (fh != null) {
					CellFormula2 cf = fh.getFormula();

					// Only formulas marked as hit are captured; the list is built newest first.
					if ((cf != null) && cf.isHit())
						result = new UndoableFormula(fh, result);
				}

				if (!formulas.next())
					break;
			}
		}

		return result;
	}

	// Perform an undo step: restore a Calculator to a previous state.
	protected void restoreState(FixupContext engine, FixupContext undoState, UndoableFormula undoFormulas) {
		// Restore the engine fully.
		engine.copy(undoState, new CopyInfo(true));

		// The engine is restored first and the formula snapshots are swapped back after it.
		for (UndoableFormula uf = undoFormulas; uf != null; uf = uf.next)
			uf.rollback();
	}

	public void visitAllFormulas(boolean firstCall, boolean localBook, boolean bCheckOnly, short errCode)
		throws InterruptedException {
		if (firstCall) {
			for (UndoableFormula uf = undoFormulas; uf != null; uf = uf.next)
				uf.setUsed();
		}
	}

	// ===========================================================================
	// Local Classes
	// ===========================================================================
	protected final class UndoableFormula {
		FormulaHolder formulaContainer;
		HashBuilder snapshot;
		UndoableFormula next;

		public void rollback() {
			formulaContainer.swapFormula(snapshot);
		}

		public void setUsed() {
			if (snapshot != null)
				snapshot.setUsed();
		}

		// Initialise an object with a snapshot of a formula holder
		public UndoableFormula(FormulaHolder formulaContainer, UndoableFormula next) {
			this.formulaContainer = formulaContainer;
			this.snapshot = (HashBuilder)formulaContainer.getFormula();
			this.next = next;
		}
	}

	protected static class CopyInfo extends CopyContext {
		// true when a step is rolled back, false when it is saved
		private boolean rollback;

		public boolean isUndoSave() {
			return !rollback;
		}

		public boolean isUndoRollback() {
			return rollback;
		}

		protected CopyInfo(boolean rollback) {
			this.rollback = rollback;
		}
	}
}
