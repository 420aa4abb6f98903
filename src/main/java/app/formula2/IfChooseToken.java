/*
 * Implements the control-flow token for IF and CHOOSE: evaluate either jumps straight to m_goto
 * or, depending on offset, first merges the values on the evaluation stack into one result.
 * Offsets from TYPE_IF_BASE to TYPE_IF_END finish an IF with a condition and a true value, larger
 * ones finish an IF with condition, true and false values, and other non-zero offsets walk a
 * CHOOSE's selected arguments. finishSpecialIf and finishSpecialChoose leave the result in the
 * first merged value and make it evalContext.m_val.
 */
package app.formula2;

import app.codec.CellArray;
import app.codec.CellValue;

import R.CloneContext;

public class IfChooseToken extends FormulaToken {
	public FormulaToken m_goto;
	short offset;	// 0: jump only; a special IF state; otherwise the (signed) distance back to the CHOOSE value
	static short TYPE_NONE = 0;
	static short TYPE_IF_BASE = (short)0x7D01;
	static short TYPE_IF_SKIP = (short)0x7D02;
	static short TYPE_IF_END = (short)0x7D03;
	static short TYPE_CHOOSE = (short)0x7D04;
	static short TYPE_CHOOSE_END = (short)0x7D05;

	/**
	 * The jump target is copied as the same object reference, not cloned; replaceToken is what
	 * retargets it.
	 */
	public FormulaToken clone(CloneContext cloneContext) {
		IfChooseToken tok = new IfChooseToken();
		tok.m_goto = m_goto;
		tok.offset = offset;
		return tok;
	}
	
	public void evaluate(EvalContext evalContext) throws InterruptedException {
		app.formula2.CellValue v1;
		ChooseToken chooseTok;
			
		if (offset != TYPE_NONE) {
			if (offset >= TYPE_IF_BASE) {	/* Special if */
				if (offset <= TYPE_IF_END) {
					// With TYPE_IF_SKIP, when the condition just below the top reports
					// specialIsAnyFalse, evaluation continues at m_next instead of finishing and
					// jumping.
					if ((offset == TYPE_IF_SKIP) && (evalContext.m_val.m_prev.specialIsAnyFalse() == true)) {//  skip
						evalContext.m_calcToken = m_next;
						return;
					}
					 
					finishSpecialIf(evalContext, evalContext.m_val.m_prev, evalContext.m_val, null);
				}
				else {
					v1 = evalContext.m_val;
					// Three-value IF: the condition sits two below the top, then the true value,
					// with the false value on top.
					finishSpecialIf(evalContext, v1.m_prev.m_prev, v1.m_prev, v1);
				}
			}
			else {
				// The CHOOSE index value lies |offset| slots below the top of the value stack.
				int first = offset;
				
				if (first < 0)
					first = -first;
	
				v1 = evalContext.m_vals[evalContext.m_val.m_nVal - first];
				chooseTok = v1.m_chooseToken;
				
				// Jump to the next selected argument, if any
				while (first++ != chooseTok.m_tokens.length) {
					// Example: with offset 2 and three argument token starts, first goes from 2 to
					// 3 before the bit test, so a set bit 3 jumps to m_tokens[2]; the next pass
					// compares 3 with 3 and ends the walk.
					if (v1.m_text.getBit(first) == true) {
						evalContext.m_calcToken = chooseTok.m_tokens[first - 1];
						return;
					}
					// A skipped argument still gets a zero slot, so every later argument keeps its
					// distance from the index value that finishSpecialChoose relies on.
					evalContext.getPreIncVal().setZero();
				}
				
				finishSpecialChoose(evalContext, v1);
			}
		}
		
		// Every path that does not return early ends at m_goto, including offset 0.
		evalContext.m_calcToken = m_goto;
	}

	public void finishSpecialIf(EvalContext evalContext, app.formula2.CellValue cv1, app.formula2.CellValue cv2, app.formula2.CellValue cv3) {
		CellArray results;
		CellArray def2;
		CellValue v1;
		app.formula2.CellValue src;
		CellArray array1;
		CellArray array2;
		CellValue[] vals1, vals2;
		CellValue vals3;
		int num, num2, num3;
		int def1;
		
		// cv1: condition, cv2: value if true, cv3: value if false (may be null).
		// The result is left in cv1.
		
		array1 = cv1.m_roArray;
		num = array1.getRowCount();
		num2 = array1.getColCount();

		// Array condition: choose element by element.
		if ((num > 1) || (num2 > 1)) {
			// Results are written into the true value's writable array, resized to the condition's
			// shape.
			cv2.checkRWArray();

			array2 = cv2.m_rwArray;	// The result is built in the true-value array.

			int num4 = array2.getRowCount();
			int num5 = array2.getColCount();
			CellArray array3 = null;
			int num6 = 0;
			int num7 = 0;
			
			if (cv3 != null) {
				cv3.checkROArray();
				array3 = cv3.m_roArray;
				num6 = array3.getRowCount();
				num7 = array3.getColCount();
			}

			array2.setSize(num, num2);	 // Reuse the target array
	
			int nRow = num;
			
			// Rows and columns run from last to first, so row 0 and column 0 are written last and
			// a one-row or one-column true value can still be read from them when it is repeated.
			while (nRow-- > 0) {
				CellValue[] bools = array1.getRow(nRow);
				CellValue[] xs = array2.getRow(nRow);
				
				int nCol = num2;
				
				while (nCol-- > 0) {
					v1 = bools[nCol];
					vals3 = xs[nCol];
					
					if (v1.isLogical() || v1.isNumber()) {
						if (v1.getLogical()) {
							// In range: the true value is already in place.
							if ((nRow >= num4) || (nCol >= num5)) {
								// Example: condition {TRUE,FALSE;TRUE,TRUE}, true value {1,2} and
								// false value 9 give {1,9;1,2}: row 1 reuses the single true row,
								// and the 1x1 false value is repeated; a short side longer than 1
								// yields error 7 instead.
								if (((nRow >= num4) && (num4 != 1)) || ((nCol >= num5) && (num5 != 1)))
									vals3.setError((short) 7);
								else {
									num3 = nCol;
									if (num5 == 1)
										num3 = 0;
									num = nRow;
									if (num4 == 1)
										num = 0;
									CellValue val2 = array2.getValue(num, num3);
									vals3.copy(val2);
								}
							}
						}
						else if (cv3 != null) {
							if ((nRow < num6) && (nCol < num7)) {
								vals3.copy(array3.getValue(nRow, nCol));
							}
							else {
								if (((nRow >= num6) && (num6 != 1)) || ((nCol >= num7) && (num7 != 1)))
									vals3.setError((short) 7);
								else {
									num3 = nCol;
									if (num7 == 1)
										num3 = 0;
									num = nRow;
									if (num6 == 1)
										num = 0;
									vals3.copy(array3.getValue(num, num3));
								}
							}
						} else
							vals3.setValue(false);
					}
					else if (v1.isError())
						vals3.setError(v1.getError());
					else
						vals3.setError((short) 3);
				}
			}

			// Swap the arrays so that cv1 holds the result.
			cv2.m_rwArray = cv1.m_rwArray;
			// Handing cv1's previous array to cv2 keeps the result array referenced by cv1 alone.
			cv2.m_eType = 0;
			cv1.m_rwArray = array2;
			cv1.m_eType = 10;
		}
		else {	// Single condition value
			CellValue cond = array1.getValue(0, 0);
			
			// A condition that is neither logical nor numeric yields a 1x1 array holding its own
			// error, or error 3 when it is not an error.
			if (!cond.isLogical() && !cond.isNumber()) {
				short err = cond.isError() ? cond.getError() : 3;
				cv1.makeRWArray(1, 1);
				cv1.m_rwArray.getValue(0, 0).setError(err);
				evalContext.m_val = cv1;
				return;
			}
			
			// A false condition without a false value leaves src null, and the result is the
			// logical FALSE.
			if (cond.getLogical() == true)
				src = cv2;
			else
				src = cv3;
			
			if (src != null) {	// Expand always to an array
				src.checkROArray();
				def2 = src.m_roArray;
				num = def2.getRowCount();
				def1 = def2.getColCount();
				cv1.makeRWArray(num, def1);
				results = cv1.m_rwArray;
				
				int nRow = num;
				
				while (nRow-- > 0) {
					vals1 = results.getRow(nRow);
					vals2 = def2.getRow(nRow);
	
					int nCol = def1;
					while (nCol-- > 0) {
						vals1[nCol].copy(vals2[nCol]);
					}
				}
			}
			else
				cv1.setValue(false);
		}
		
		evalContext.m_val = cv1;
		return;
	}

	public void finishSpecialChoose(EvalContext evalContext, app.formula2.CellValue v1) 
	{
		ChooseToken chooseTok;
		CellArray roArray;
		CellValue[] cells;
		CellValue cellVal2;
		CellArray array;
		app.formula2.CellValue vb1;
		int num, num2;
		
		array = v1.m_rwArray;	// Holds the index values
		num = array.getRowCount();
		num2 = array.getColCount();
		
		chooseTok = v1.m_chooseToken;
		v1.m_chooseToken = null;
		
		if ((num <= 1) && (num2 <= 1)) {	// Single index: copy the chosen argument whole
			int Value;
			
			cellVal2 = array.getValue(0, 0);

			// The index is truncated to int, and argument k sits k slots above the index value in
			// m_vals.
			Value = (int)cellVal2.m_nNumber;

			vb1 = evalContext.m_vals[v1.m_nVal + Value];
	
			vb1.checkROArray();
	
			roArray = vb1.m_roArray;
			num = roArray.getRowCount();
			num2 = roArray.getColCount();
			
			// The index value's own array is resized and overwritten with the whole chosen
			// argument.
			array.setSize(num, num2);

			int nRow = num;
			
			while (nRow-- > 0) {
				cells = array.getRow(nRow);
				CellValue[] cells2 = roArray.getRow(nRow);

				int nCol = num2;
				
				while (nCol-- > 0) {
					cells[nCol].copy(cells2[nCol]);
				}
			}
		}
		else {	// Index array: each element picks from its chosen argument
			int nRow = num;
			
			while (nRow-- > 0) {
				cells = array.getRow(nRow);

				int nCol = num2;
				
				while (nCol-- > 0) {
					cellVal2 = cells[nCol];

					int Value = (int)cellVal2.m_nNumber;
					
					vb1 = evalContext.m_vals[v1.m_nVal + Value];
					vb1.checkROArray();
	
					roArray = vb1.m_roArray;
					int num3 = roArray.getRowCount();
					int num4 = roArray.getColCount();

					// A single row or column is repeated
					int row = (num3 != 1) ? nRow : 0;
					int col = (num4 != 1) ? nCol : 0;

					// Example: index {1;2} against arguments {10,20} and {30;40}: row 0 takes 10
					// from the repeated single row, row 1 takes 40 from row 1 of the column;
					// positions past a longer side get error 7.
					if ((row < num3) && (col < num4))
						cellVal2.copy(roArray.getValue(row, col));
					else
						cellVal2.setError((short) 7);
				}
			}
		}
		
		evalContext.m_val = v1;
		return;
	}

	public void replaceToken(FormulaToken oldToken, FormulaToken newToken) {
		super.replaceToken(oldToken, newToken);
		
		// Keeps the jump target in step when the token it points at is replaced.
		if (m_goto == oldToken)
			m_goto = newToken;
	}
	
	public IfChooseToken() {
        super((short) 25, 0);
	}
	
	public void write(TokenWriter tokenWriter) 
	{
		tokenWriter.writeToken(getToken());
		tokenWriter.putByte(8);
		tokenWriter.writeTokenRef(m_goto, -1);
	}
}
