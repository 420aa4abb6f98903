/*
 * Declares operations on a cell selection that can span several rectangular areas and several
 * sheets. Areas and sheets are added, replaced, looked up and removed by index. A selection can be
 * tested for containing a cell or a sheet, formatted, filtered, and written to a file or a stream
 * through a PivotFieldWriter. Most methods can throw CellException.
 */
package R;

import filter.AutoFilter;

import pivot.PivotRange;

import com.mirafen.CellException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A spreadsheet selection made of cell areas on one or more sheets.
 */
public interface Selection
{
	/**
	 * Acquire and release are separate calls with no scoped form here, so callers pair them
	 * themselves.
	 */
	public void getLock();
	public void releaseLock();

	public int addArea(int row1,int col1,int row2,int col2) throws CellException;

	public void addSheet(Sheet sheet) throws CellException;

	public void advancedFilter(Selection criteria,boolean unique,boolean copyToAnotherLocation,Selection destination) throws CellException;

	public AutoFilter autoFilter() throws CellException;

	public boolean contains(int row,int col) throws CellException;

	public boolean contains(Sheet sheet);


	public Selection getArea(int index) throws CellException;


	public Selection getArea(Selection range,int index) throws CellException;

	public int getAreaCount();

	public CellFormat getCellFormat() throws CellException;

	public CellFormat getCellFormat(int rowIndex,int colIndex) throws CellException;

	public int getCol1();

	public int getCol2();


	public int getContainingArea(int row,int col) throws CellException;

	public String getEntry() throws CellException;

	public PivotRange getPivotRangeRange();


	public int getRow1();


	public int getRow2();

	public Sheet getSheet(int index) throws CellException;


	public int getSheetCount();

	public boolean isColHeaderSelected();
	public boolean isRowHeaderSelected();

	public boolean isSheetProtected();

	public boolean isTopLeftHeaderSelected();

	public void removeArea(int index) throws CellException;

	public void removeSheet(int index) throws CellException;

	/**
	 * Takes the same corner arguments as addArea, in the order row1, col1, row2, col2, but returns
	 * nothing.
	 */
	public void setArea(int row1,int col1,int row2,int col2) throws CellException;


	public void setCellFormat(CellFormat format) throws CellException;

	public void setColHeaderSelected(boolean selected);

	public int setEntry(String entry) throws CellException;

	public void setRowHeaderSelected(boolean selected);

	public void setSheet(Sheet sheet);


	public void setTopLeftHeaderSelected(boolean selected);

	/**
	 * Both write overloads take a PivotFieldWriter and can throw IOException as well as
	 * CellException; one writes to a File, the other to an OutputStream.
	 */
	public void write(File file, PivotFieldWriter formatter) throws CellException,IOException;

	public void write(OutputStream stream, PivotFieldWriter formatter) throws CellException,IOException;
}
