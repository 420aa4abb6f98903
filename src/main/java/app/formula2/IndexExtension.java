package app.formula2;

import app.codec.TextBuffer;
import app.codec.WeightTable;

/**
 * The values and texts of the indexed names ({@link IndexedNameToken}) of the formulas of one
 * owner, such as the items of a pivot table its calculated formulas refer to by index.
 */
public interface IndexExtension
{
	/** Puts the value of the name of that index into result. */
	void getValue(int index, CellValue result);

	/** Appends the text of the name of that index. */
	void getUnparseText(int index, WeightTable weights, TextBuffer text);
}
