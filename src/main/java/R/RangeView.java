/*
 * Holds a value that can be a single cell, an area, a region, or a read-only or writable array.
 * Callers test its kind with the is methods, read its bounds and its number, text or logical
 * value, and step through data points by level. The set methods change what it holds, including
 * setting an error, and putDataPoint may fail with CellException.
 */
package R;

import app.codec.CellArray;
import app.codec.CellValue;
import app.codec.NestedArray;
import app.codec.TextBuffer;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

public interface RangeView
{
	void copy(RangeView view);

	CellArray getROArray();
	int getColCount();
	CellValue getDataPoint(int level, boolean flagA, boolean flagB);
	int getDataPointCount(boolean flagA, boolean flagB);
	int getCol1();
	int getCol2();
	CellArray getEitherArray();
	void getMultiLevelDataPoints(NestedArray array, int level, boolean flagA, boolean flagB);
	double getNumber();
	boolean getArea(CellRange area);
	boolean getRange(ValidationHook range);
	RangeRef getRangeRef();
	Region getRegion();
	boolean getRegion(Region region);
	int getRow1();
	int getRow2();
	int getRowCount();
	Sheet getSheet();
	void getText(TextBuffer buffer);
	void getValue(CellValue value);

	boolean isCell();
	boolean isDataPointVisible(int level);
	boolean isEitherArray();
	boolean isEmpty();
	boolean isLogical();
	boolean isMultipleLevels(boolean flag);	
	boolean isNumber();
	boolean isArea();
	boolean isRegion();
	boolean isROArray();
	boolean isRWArray();
	boolean isText();
	boolean isTrue();

	void putDataPoint(double value)
		throws CellException;
	void putDataPoint(TextBuffer bytes)
		throws CellException;

	void setCell(Sheet sheet, int row, int col);
	void setEmpty();
	void setError(short error);
	void setText(String string);
	void setValue(int value);
	void setValue(TextBuffer buffer);
}
