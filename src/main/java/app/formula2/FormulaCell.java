/*
 * Represents a sheet cell whose value comes from a formula, keeping its own row, column and
 * HashBuilder formula. Copying takes two routes: undo copies go through newInstance and copy and
 * share the formula object, while cloning into another sheet goes through copyFromCell, which
 * clones the formula. The exception is a cell of an array formula that is not the top-left one,
 * which shares the top-left cell's formula in the destination sheet. getFormulaCellList sorts the
 * cell by formula flags and array status, and swapFormula stamps a fresh change count from the
 * book.
 */
package app.formula2;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;
import app.codec.TextBuffer;

import R.CellFormat2;
import R.CloneContext;
import R.Sheet;

public class FormulaCell extends R.Cell implements R.FormulaHolder {
	static StringBuffer sharedBuffer = new StringBuffer();
	static TextBuffer tokenPool = new TextBuffer();

	public int m_iRow;
	public short m_iCol;
	public HashBuilder m_formula;
	public FormulaCell m_next;
	public FormulaCell m_prev;

	protected FormulaCell(FormulaCell orig, CopyContext copyContext) {
			super(orig, copyContext);
		}

	/**
	 * Undo copies keep the FormulaCell type via the copy constructor; any other context is cast to
	 * CloneContext, and while data extensions are resolved a formula of one token with that
	 * particular base type falls back to the superclass instance.
	 */
	public Copyable newInstance(CopyContext copyContext) {
		if ((copyContext != null) && (copyContext.isUndo() == true))
			return new FormulaCell(this, copyContext);

		CloneContext copyContext2 = (CloneContext)copyContext;

		if ((copyContext2.isResolvingDataExtensions() == true) && (this.isSingleTokenFormula() == true))
			return super.newInstance(copyContext);

		return new FormulaCell(copyContext2.getDstSheet(), null);
	}

	private boolean isSingleTokenFormula() {
			return (m_formula != null) && 
					(m_formula.m_firstToken != null) && 
					(m_formula.m_firstToken.m_next == null) && 
					(m_formula.m_firstToken.getBaseToken() == 0xA80);
		}

	/**
	 * For undo, row, column and formula come from the source; the formula is assigned by
	 * reference, so both cells share one HashBuilder afterwards.
	 */
	public void copy(CopySource src, CopyContext copyContext) {
		if ((copyContext != null) && (copyContext.isUndo() == true)) {
			FormulaCell cell = (FormulaCell)src;

			m_iRow = cell.m_iRow;
			m_iCol = cell.m_iCol;

			super.copy(src, copyContext);
	
			m_formula = cell.m_formula;
		}
		else
			super.copy(src, copyContext);
	}

	protected R.Cell copyInto(R.Cell cell, CopyContext copyContext) {
		cell.copy(this, copyContext);
		return cell;
	}

	protected void copyFromCell(R.Cell srcCell, CloneContext cloneContext) {
		super.copyFromCell(srcCell, cloneContext);
	
		FormulaCell cell = (FormulaCell)srcCell;
	
		m_iRow = cell.m_iRow;
		m_iCol = cell.m_iCol;
	
		HashBuilder formula = cell.m_formula;
	
		// Example: an array formula over rows 2 to 3 and columns 0 to 1 has its top-left at (2,0);
		// copying cell (3,1) looks up (2,0) in the destination, creates it with a clone of the
		// source top-left formula if absent, then shares that HashBuilder, so the array's cells
		// hold one formula object.
		if (formula.isArrayFormula() == true) {
			AreaToken at = (AreaToken)formula.m_firstToken;
	
			if ((m_iRow != at.m_iRow1) || (m_iCol != at.m_iCol1)) {	// Not the top-left cell: share the formula of the top-left cell.
				FormulaCell cellLeft = (FormulaCell)cell.m_sheet.getCell(at.m_iRow1, at.m_iCol1);
				FormulaCell cell1 = (FormulaCell)this.m_sheet.getCell(at.m_iRow1, at.m_iCol1);

				 if (cell1 == null) {	
					cell1 = (FormulaCell)this.m_sheet.newCalcCell(at.m_iRow1, at.m_iCol1, false, true, true); 
					cell1.m_formula = (HashBuilder)cellLeft.getFormula().clone(cloneContext);
				}
				m_formula = cell1.m_formula;
				return;
			}
		}
		// Plain formulas and the array's top-left cell each get their own clone.
		m_formula = (HashBuilder)formula.clone(cloneContext);
	}

	public final int getCol() {
		return m_iCol;
	}

	public final R.CellFormula2 getFormula() {
		return m_formula;
	}

	public final Sheet getSheet() {
		return m_sheet;
	}

	public final int getRow() {
		return m_iRow;
	}

	public final boolean hasSubtotal() {
		return m_formula.hasSubtotal();
	}

	public final boolean hasChangeCount() {
		return true;
	}

	public boolean isAlwaysCalc() {
		return (getFormulaCellList() >= 2);
	}

	/**
	 * The engine's list of formula cells the cell belongs on: 2 for formulas computed on every
	 * recalculation (volatile functions such as RAND), 1 for array formulas, 0 for the others.
	 */
	public int getFormulaCellList() {
		if (m_formula == null)
			return 0;
		// The flag test comes first, so an array formula with bit 0 set goes to list 2, not list
		// 1.
		if ((m_formula.m_iFlags & 1) != 0)
			return 2;
		return m_formula.isArrayFormula() ? 1 : 0;
	}

	public final boolean isArrayFormula() {
		return m_formula.isArrayFormula();
	}

	public final void setFormula(R.CellFormula2 formula) {
		m_formula = (HashBuilder)formula;
	}

	public final R.CellFormula2 swapFormula(R.CellFormula2 formula) {
		HashBuilder tmp = m_formula;
		m_formula = (HashBuilder)formula;

		// The old formula goes back to the caller, and the cell takes a new change count from the
		// book's related-books counter.
		setLastChangeCount(m_sheet.m_book.m_relatedBooks.getNewChangeCount());
		return tmp;
	}

	public final void setRC(int row, int col) {
		m_iRow = row;
		m_iCol = (short)col;
	}

	FormulaCell(Sheet sheet, CellFormat2 style) {
		super(sheet, style);
		m_nBits = (short)((sheet.m_eSheetType != 2) ?  0x2000 : 0x3000); 

		setLastChangeCount(65535);
	}

	FormulaCell(Sheet sheet, CellFormat2 style, int row, int col) {
		super(sheet, style);
		m_nBits = (short)((sheet.m_eSheetType != 2) ?  0x2000 : 0x3000);

		setLastChangeCount(65535);

		m_iRow = row;
		m_iCol =(short)col;
	}

	public void visitFormula(boolean row, boolean col) {
		super.visitFormula(row, col);
	
		// Only a row visit marks the formula as used; a column-only visit leaves it unmarked.
		if (row == true)
			m_formula.setUsed();
	}

	void assignFrom(CellValue v) {
		// When both sides are numbers only the number is overwritten; any other mix copies the
		// whole value.
		if (this.isNumber() && v.isNumber())
			m_nNumber = v.m_nNumber;
		else
			copy(v);
	}
}
