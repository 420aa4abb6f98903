/*
 * Represents a single-cell reference into an external sheet span, with row and column each
 * optionally relative. evaluate pushes the cell, or a range of that cell across several sheets,
 * onto the evaluation stack; look walks the same cell without producing a value; unparse and write
 * turn it into text or token bytes. evaluate, look and unparse shift relative coordinates by their
 * context's offset using the same wrap-around masks. m_bValue is kept in step with the operand
 * type by the constructor and setOperandType.
 */
package app.formula2;

import R.CellRefs;
import R.CloneContext;
import R.DataPointInfo;
import R.Sheet;

public class Ref3dToken extends ReferenceToken2 {
	public boolean m_bValue;
	public boolean m_bRowRelative;
	public boolean m_bColRelative;
	public int m_iRow;
	public short m_iCol;

	public FormulaToken clone(CloneContext cloneContext) {
		// The extern-sheet link goes through copyExternSheet with the clone context; coordinates,
		// relativity, token code and attributes are carried over.
		return new Ref3dToken(copyExternSheet(cloneContext), m_iRow, m_iCol, m_bRowRelative, m_bColRelative, getToken(), getAttributes());
	}

	public boolean equals(FormulaToken ftok) {
		if (super.equals(ftok) == false)
			return false;

		Ref3dToken ref = (Ref3dToken)ftok;
		return 
				(m_iRow == ref.m_iRow)
			&& (m_iCol == ref.m_iCol)
			&& (m_bRowRelative == ref.m_bRowRelative)
			&& (m_bColRelative == ref.m_bColRelative);
	}
	
	public void evaluate(EvalContext evalContext) throws InterruptedException {
		// The next token is set before any early return, so an error result still lets evaluation
		// move on.
		evalContext.m_calcToken = m_next;

		DataPointInfo workbook = m_externSheet.book.book;

		if (workbook == null) {
			// A missing workbook, like a negative sheet index below, pushes error 4 instead of a
			// value.
			evalContext.getPreIncVal().setError((short) 4);
			return;
		}

		int row = m_iRow;

		if (m_bRowRelative == true) {
			// Relative rows wrap within 0 to 0xFFFFF and columns within 0 to 0x3FFF; for example
			// row 0 with offset -1 becomes 1048575, the highest row the mask allows.
			row = ((row + evalContext.m_iRelativeRowOffset) & 0xFFFFF); 
		}

		int col = m_iCol;
		if (m_bColRelative == true) {
			col = ((col + evalContext.m_iRelativeColOffset) & 0x3FFF); 
		}
		
		short sheet1 = m_externSheet.firstSheet;
		short sheet2 = m_externSheet.lastSheet;
		
		if ((sheet1 < 0) || (sheet2 < 0))
		{
			evalContext.getPreIncVal().setError((short) 4);
			return;
		}

		if (sheet1 == sheet2) {
			Sheet sh = workbook.getSheetImpl(sheet1);

			// Value operands are pushed through pushRefV, all others as references through
			// pushRef.
			if (m_bValue)
				evalContext.pushRefV(sh, row, col);
			else
				evalContext.pushRef(sh, row, col);
		}
		else {
			// Different first and last sheets pass the same cell as both corners of a range from
			// sheet1 to sheet2.
			evalContext.evaluateRange(workbook, sheet1, row, col, sheet2, row, col);
		}
		return;
	}

	public void fixup(FixupContext fixupContext) {
		fixupContext.fixupRef3d(this);
	}
	
	public int getFormulaFlags() {
		int flags = super.getFormulaFlags();
		
		if (m_bRowRelative && m_bColRelative)
			flags |= 128;
		else if (m_bRowRelative || m_bColRelative)
			flags |= 192;
		else
			flags |= 64;
		return flags;
	}
	
	public void hashCode(HashBuilder formula) {
		super.hashCode(formula);

		formula.addHash(m_iCol);
		formula.addHash(m_iRow);
	}

	public void look(EvalContext evalContext) throws InterruptedException {
		// Mirrors evaluate for the look pass with the same offsets and masks, but failures just
		// return without pushing anything.
		evalContext.m_lookToken = m_next;

		DataPointInfo workbook = m_externSheet.book.book;

		if (workbook == null) {
			return;
		}

		int row = m_iRow;

		if (m_bRowRelative == true) {
			row += evalContext.m_iRelativeRowOffset;
			row &= 0xFFFFF;
		}

		int col = m_iCol;

		if (m_bColRelative == true) {
			col += evalContext.m_iRelativeColOffset;
			col &= 0x3FFF;
		}

		short sheet1 = m_externSheet.firstSheet;
		short sheet2 = m_externSheet.lastSheet;
		
		if ((sheet1 < 0) || (sheet2 < 0))
			return;

		if (sheet1 == sheet2) {
			Sheet sh = workbook.getSheetImpl(sheet1);

			evalContext.checkRef(sh, row, col);
		}
		else {
			evalContext.lookRange(workbook, sheet1, row, col, sheet2, row, col);
		}
		return;
	}

	public void setOperandType(short eType) {
		super.setOperandType(eType);
		// m_bValue is refreshed here because evaluate reads it to choose between a value push and
		// a reference push.
		m_bValue = isValueOperand();
	}

	public Ref3dToken(ExternSheetRef externSheet, int row, int col, boolean bRowRelative, boolean bColRelative, short tokenType, int mtxlen) {
		super(externSheet, tokenType, mtxlen);
		m_iRow = row;
		m_iCol = (short)col;
		m_bRowRelative = bRowRelative;
		m_bColRelative = bColRelative;
		m_bValue = isValueOperand();
	}

	public void unparse(UnparseContext unparseContext) {
		super.unparse(unparseContext);

		boolean bInvalidRefAllowed = unparseContext.m_document.getReadResults().getFileType() == 15;

		short sheet1 = m_externSheet.firstSheet;
		short sheet2 = m_externSheet.lastSheet;

		// For file type 15, a sheet index of -1 stops after the superclass output, with no cell
		// address.
		if (bInvalidRefAllowed && ((sheet1 == -1) || (sheet2 == -1)))
			return;

		int row = m_iRow;

		if (m_bRowRelative)
			row = (row + unparseContext.getRowOffset()) & 0xFFFFF;

		int col = m_iCol;
		if (m_bColRelative == true)
			col = (col + unparseContext.getColOffset()) & 0x3FFF;

		// The absolute flags passed are the inverse of the relative ones.
		CellRefs.formatRCNr(row, col, !m_bRowRelative, !m_bColRelative, unparseContext.m_bufs[unparseContext.m_iBuf]);
	}

	public void write(TokenWriter tokenWriter) {
		super.write(tokenWriter);
		tokenWriter.putRef(m_iRow, m_iCol, m_bRowRelative, m_bColRelative, (tokenWriter.isBiff8 == true) ? -3 : 0xFFFFFFF1, (short)0x003C);
	}

	public int getCol1() {
		return m_iCol;
	}

	public int getRow1() {
		return m_iRow;
	}

	void setRow1(int row) {
		m_iRow = row;
	}

	void setCol1(int col) {
		m_iCol = (short)col;
	}

	ExternSheetRef getExternSheet() {
		return m_externSheet;
	}

	void setExternSheet(ExternSheetRef externSheet) {
		m_externSheet = externSheet;
	}

	public boolean isCol1Relative() {
		return m_bColRelative;
	}

	public boolean isReference() {
		return true;
	}

	public boolean isRefToken() {
		return true;
	}

	public boolean isRow1Relative() {
		return m_bRowRelative;
	}
}
