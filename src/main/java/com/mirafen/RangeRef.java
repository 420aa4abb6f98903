package com.mirafen;

import R.CellRange2;
import R.Sheet;

/** A reference to a rectangular range of cells, optionally on given sheets.
*/
public class RangeRef {
	/**
	 * Corners are stored as given. Nothing orders row1 before row2 or col1 before col2, and the
	 * setters do not reorder either.
	 */
	protected int row1;
	protected int col1;
	protected int row2;
	protected int col2;
	/**
	 * Both sheets stay null unless a constructor taking a sheet is used.
	 */
	protected Sheet sheet1;
	protected Sheet sheet2;
	
	/** Constructs a reference to a range containing only a single cell
		@param row	the row containing the cell to reference
		@param col	the column containing the cell to reference
*/
	public RangeRef(int row, int col) {
		
		// Both corners are the same cell; e.g. (2, 3) gives rows 2 to 2 and columns 3 to 3.
		this.row1 = this.row2 = row;
		this.col1 = this.col2 = col;
			
	}
	
	/** Constructs a reference to a single cell or a range of cells
		@param row1	the row contain the start cell
		@param col1	the column contain the start cell
		@param row2	the row contain the end cell
		@param col2	the column contain the end cell	
	*/
	public RangeRef(int row1, int col1, int row2, int col2) {
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
	}
		
	/** Constructs a reference to a range containing only a single cell
		@param row	the row containing the cell to reference
		@param col	the column containing the cell to reference
		@param currentSheet the sheet of the referenced cell
*/	
	public RangeRef(int row, int col, Sheet currentSheet) {
		this(row, col);
		// A single-sheet reference has the same sheet at both ends.
		sheet2 = currentSheet;
		sheet1 = currentSheet;
	}

	/** Constructs a reference to the range described by a cell range
		@param cr		a CellRange structure defining the range
*/	
	public RangeRef(CellRange2 cr) {
		// The corner values are copied, so later changes to cr do not affect this reference.
		row1 = cr.getRow1();
		col1 = cr.getCol1();
		row2 = cr.getRow2();
		col2 = cr.getCol2();
	}
		
	/** Constructs a reference to the range described by a cell range
		@param cr		a CellRange structure defining the range
		@param currentSheet the sheet of the referenced range
*/	
	public RangeRef(CellRange2 cr, Sheet currentSheet) {
		this(cr);
		sheet2 = currentSheet;
		sheet1 = currentSheet;
	}
		
	/** Constructs a reference to a single cell or a range of cells
		@param row1	the row contain the start cell
		@param col1	the column contain the start cell
		@param row2	the row contain the end cell
		@param col2	the column contain the end cell
*/		
	public RangeRef(int row1, int col1, int row2, int col2, Sheet currentSheet) {
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
			sheet2 = currentSheet;
		sheet1 = currentSheet;
	}

	/** Constructs a reference to a range whose start and end cells may lie on different sheets
		@param row1	the row contain the start cell
		@param col1	the column contain the start cell
		@param row2	the row contain the end cell
		@param col2	the column contain the end cell
		@param startSheet	the sheet of the start cell
		@param endSheet	the sheet of the end cell
*/		
	public RangeRef(int row1, int col1, int row2, int col2, Sheet startSheet, Sheet endSheet) {
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
		sheet1 = startSheet;
		// The two sheets may differ, giving a range that spans from startSheet to endSheet.
		sheet2 = endSheet;
	}
	
	/**
	 * Returns the starting column.
	 */
	public int getCol1() {
		
		return col1;
		
	}

	/**
	 * Returns the ending column.
	 */
	public int getCol2() {
		
		return col2;
		
	}

	/** Returns the starting row.
	 */
	public int getRow1() {
		
		return row1;
		
	}

	/**
	 * Returns the ending row.
	 */	
	public int getRow2() {
		
		return row2;
		
	}

	/**
	 * Returns the sheet of the starting cell
	 */	
	public Sheet getSheet1() {
		return sheet1;
	}
	
	/**
	 * Returns the sheet of the ending cell
	 */	
	public Sheet getSheet2() {
		return sheet2;
	}
	
	/** Modifies the starting column.
	 * 
	 * @param col1
	 */	
	public void setCol1(int col1) {
		
		this.col1 = col1;
		
	}

	/** Modifies the ending column.
	 * 
	 * @param col2
	 */
	
	public void setCol2(int col2) {
		this.col2 = col2;
	}

	/**
	 * Modifies the starting row.
	 */
	
	public void setRow1(int row1) {
		
		this.row1 = row1;
		
	}

	/**
	 * Modifies the ending row.
	 */
	public void setRow2(int row2) {
		
		this.row2 = row2;
		
	}
}
