/*
 * Extra state an edit saves, rolls back and cleans up around each book swap.
 */
package R;

import app.clipboard.model.SavedState;

public interface UndoStep
	extends SavedState, FormulaVisitable
{
	public void saveStep();
	public void rollbackStep();
	public void cleanupAfterSwapError();
}
