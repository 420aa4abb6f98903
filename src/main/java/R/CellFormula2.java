/*
 * Declares what a formula element offers callers: cloning through a context, recalculation,
 * sharing, array and hyperlink flags, array corner rows and columns, and lookups of its range,
 * name and 3-D sheet.
 */
package R;

import app.codec.IndexedElement;

public interface CellFormula2 extends IndexedElement
{
	CellFormula2 clone(CloneContext context);
	boolean isAlwaysCalc();
	boolean isNoSharedFormulas();
	boolean isArrayFormula();
	boolean isHyperlink();
	/**
	 * Sets the array's corner cells; the four getters below read them back.
	 */
	void setArrayRange(CalcEngine sheet, int row1, int col1, int row2, int col2);
	int getArrayRow1();
	int getArrayCol1();
	int getArrayRow2();
	int getArrayCol2();
	void setUsed();
	void markUsedDataExtensions(CalcEngine sheet, TokenParser extensions, int row, int col);
	CellFormula2 getResolvableInstance(CloneContext context);
	boolean getRange(CellRange range);
	DefinedName getName();
	Sheet get3dSheet();
	boolean isHit();
}
