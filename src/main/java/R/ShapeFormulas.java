package R;

/**
 * The formulas a drawing shape keeps, such as the linked cell and the input range of a form
 * control; {@link CellIterator} visits them after a sheet's cells and conditional formats.
 */
public interface ShapeFormulas
{
	/** The number of formula holders; the index of getFormulaContainer runs below it. */
	int getFormulaCount();

	/** The holder of the index-th formula, or null when that slot has no formula. */
	FormulaHolder getFormulaContainer(int index);

	/** The cells the shape covers. */
	CellRange getCellRange();
}
