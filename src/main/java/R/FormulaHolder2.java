/*
 * Contract for a refreshable formula owner that yields its formula per book.
 */
package R;

public interface FormulaHolder2 extends ReadRefresher {
	void setUsed();

	boolean isCopyOfSame(FormulaHolder2 other);

	CellFormula2 getFormula(DataPointInfo book);

	String getSheet();
}
