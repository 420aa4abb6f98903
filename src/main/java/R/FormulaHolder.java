package R;

/**
 * An object that holds a formula of a sheet or book: a formula cell, a defined name, a
 * validation rule or a conditional format. The formula iterators hand these out.
 */
public interface FormulaHolder
{
	CellFormula2 getFormula();

	Sheet getSheet();

	/** Replaces the formula and returns the one it held. */
	CellFormula2 swapFormula(CellFormula2 formula);

	/** Whether the holder keeps the change count of its last change. */
	boolean hasChangeCount();

	/**
	 * The count of the last change, for a holder whose hasChangeCount is true.
	 */
	void setLastChangeCount(int count);
}
