/*
 * Evaluates a SUM token by adding up its arguments from the evaluation value stack, following each
 * value's m_next link, and writes either the total or the first error into the first argument's
 * slot. Each value kind has its own branch: number, single cell, range, multi-area region,
 * multi-sheet range, array, or any value that converts to a number. The private sum helper scans a
 * sheet rectangle for the range cases and reports errors through ec.errorCode.
 */
package app.formula2;

import app.codec.CellArray;

import R.Cell;
import R.CellRange;
import R.CloneContext;
import R.Region;
import R.CellRow;
import R.Sheet;

public class SumFunction extends FunctionWithArgsToken {
	public SumFunction(int bArgCount, int nAttributes) {
		super(BuiltinFunction.getFunc(4), bArgCount, (short)66, nAttributes);
	}

	/**
	 * @return the clone of this formula token.
	 */
	public FormulaToken clone(CloneContext cc) {
		return new SumFunction(m_bArgCount, getAttributes());
	}

	public void evaluate(EvalContext ec) {
		ec.m_calcToken = m_next;
		// Must start at zero, because the helper records an error only while no earlier one is
		// set.
		ec.errorCode = 0;
		double sum = 0.0;

		int bArgCount = m_bArgCount;
		// The arguments fill the top bArgCount stack slots; e.g. m_nVal 5 with three arguments
		// starts at slot 3, which later receives the result.
		CellValue v = ec.m_val = ec.m_vals[ec.m_val.m_nVal - bArgCount + 1];
		loop:
		while(true) {
			switch (v.m_eType) {
			default:
				if(v.checkNumber(ec)) sum += v.m_nNumber;
				else {
					// A value that neither converts to a number nor is an error yields code 3.
					ec.errorCode = v.isError() ? v.getError() : (short)3;
					break loop;
				}
				break;

			case 1:
				sum += v.m_nNumber;
				break;

			case 7:
				Region r = v.m_region;
				for(int i = 0; i < r.getAreaCount(); i++) {
					CellRange ca = r.getArea(i);
					sum += sum(ec, r.m_sheet, ca.getRow1(), ca.getCol1(), ca.getRow2(), ca.getCol2());
				}
				// Checked only after all areas, so every area is scanned before stopping.
				if(ec.errorCode != 0) break loop;
				break;

			case 5: {
				Sheet cellSheet = v.m_sheet;
				// A cell reference without a sheet yields error 4.
				if(cellSheet == null) {
					ec.errorCode = 4;
					break loop;
				}
				Cell cell = cellSheet.getCell(v.getRow1(), v.getCol1());
				if(cell != null) {
					if(cell.isNumber()) sum += cell.m_nNumber;
					else if(cell.isError()) {
						ec.errorCode = cell.getError();
						break loop;
					}
					else if(ec.m_sheet.m_bLotusEvaluation && cell.isLogical()) sum += cell.m_nNumber;
				}
				break;
			}

			case 6:
				Sheet sh = v.m_sheet;
				if(sh == null) {
					ec.errorCode = 4;
					break loop;
				}
				sum += sum(ec, sh, v.getRow1(), v.getCol1(), v.getRow2(), v.getCol2());
				if(ec.errorCode != 0) break loop;
				break;

			case 9:
			case 10:
				CellArray a = v.getEitherArray();
				int rows = a.getRowCount();
				int cols = a.getColCount();
				for(int ir = 0; ir < rows; ir++) {
					app.codec.CellValue[] row = a.getRow(ir);
					for(int c = 0; c < cols; c++) {
						app.codec.CellValue vCell = row[c];
						// Array elements other than numbers and errors are skipped.
						if(vCell.isNumber()) sum += vCell.m_nNumber;
						else if(vCell.isError()) {
							ec.errorCode = vCell.getError();
							break loop;
						}
					}
				}
				break;

			case 8:
				for(int is = v.m_nSheet1; is <= v.m_nSheet2; is++) {
					sh = v.m_book.getSheetImpl(is);
					sum += sum(ec, sh, v.getRow1(), v.getCol1(), v.getRow2(), v.getCol2());
				}
				if(ec.errorCode != 0) break loop;
				break;

			}
			// Counts arguments down; bArgCount stays positive only if an error broke the loop
			// early.
			if(--bArgCount == 0) break;
			v = v.m_next;
		}

		if(bArgCount > 0) {
			ec.m_val.setError(ec.errorCode);
			ec.popValues(bArgCount);
		}
		else ec.m_val.setValue(sum);
	}

	public void write(TokenWriter tw) {
		tw.putOperandToken(getToken());
		tw.putByte(m_bArgCount);
		tw.putWord(4);
	}

	/**
	 * @return sum of cells.
	 */
	private final double sum(EvalContext ec, Sheet sh, int r1, int c1, int r2, int c2) {
		double sum = 0.0;
		// Rows past the sheet's last row are clipped.
		if(r2 > sh.getRow2()) r2 = sh.getRow2();
		// Here c2 <= c1, so only column c1 is read; the c1 <= getCell2() check keeps the index
		// inside the row's cells.
		if(c2 <= c1) { // only column c1 is read
			while(r1 <= r2) {
				CellRow g = sh.getUncheckedRow(r1++);
				if(g != null && c1 <= g.getCell2()) {
					Cell cell = g.m_cells[c1];
					if(cell != null) {
						if(cell.isNumber()) sum += cell.m_nNumber;
						else if(cell.isError() && ec.errorCode == 0) ec.errorCode = cell.getError();
						else if(ec.m_sheet.m_bLotusEvaluation && cell.isLogical()) sum += cell.m_nNumber;
					}
				}
			}
		}
		else {
			while(r1 <= r2) {
				CellRow g = sh.getUncheckedRow(r1++);
				if(g != null) {
					// Starting at min(getCell2(), c2) keeps indexing within the row; e.g.
					// getCell2() 4, c1 2 and c2 10 read columns 4, 3, 2.
					for(int c = Math.min(g.getCell2(), c2); c >= c1; ) { // columns are scanned from right to left
						Cell cell = g.m_cells[c--];
						if(cell != null) {
							if(cell.isNumber()) sum += cell.m_nNumber;
							else if(cell.isError() && ec.errorCode == 0) ec.errorCode = cell.getError();
							else if(ec.m_sheet.m_bLotusEvaluation && cell.isLogical()) sum += cell.m_nNumber;
						}
					}
				}
			}
		}
		return sum;
	}
}
