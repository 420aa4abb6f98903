/*
 * Runs two-range statistics. evaluate checks both arguments and that their cell counts are equal.
 * evaluateListArgs then walks both ranges in row-major order in lockstep and hands each all-number
 * pair to the subclass's enumerate. finish writes the result into the first argument.
 */
package app.formula2;

import app.codec.CellArray;
import app.codec.ModelBase;

abstract class PairedRangeFunction extends ModelBase {
	int count;

	CellValue A;
	CellValue B;
	CellArray rangeA;
	CellArray rangeB;

	int rowsA;
	int rowsB;
	int colsA;
	int colsB;

	abstract void init();

	abstract void enumerate(double A, double B);

	abstract void finish(CellValue result);

	public void evaluate(EvalContext ctx, CellValue[] vals, int first) {
		// Two Arguments
		A = vals[first];
		B = vals[first + 1];

		if (!((A.isNumber() || A.isRef() || A.isEitherArray()) && (B.isNumber() || B.isRef() ||
			B.isEitherArray()) && A.checkROArray() && B.checkROArray())) {
			A.setError((short) 3);

			return;
		}

		rangeA = A.m_roArray;
		rangeB = B.m_roArray;
		rowsA = rangeA.getRowCount();
		rowsB = rangeB.getRowCount();
		colsA = rangeA.getColCount();
		colsB = rangeB.getColCount();

		// Shapes may differ as long as the cell counts match, e.g. 2x3 against 3x2 or 1x6;
		// otherwise the result is error 7.
		if (rowsA * colsA != rowsB * colsB)
			A.setError((short) 7);
		else {
			evaluateListArgs();

			if (!A.isError() && (count <= 0))
				A.setError((short) 2);
		}
	}

	public void evaluateListArgs() {
		count = 0;

		app.codec.CellValue[] row1 = null;
		app.codec.CellValue[] row2 = null;
		// Columns start at the width, so the first increment wraps to column 0 and loads row 0.
		int col1 = colsA;
		int col2 = colsB;
		int row = -1;
		int row2Index = -1;

		init();

		while (true) {
			if (++col1 >= colsA) {
				col1 = 0;

				if (++row >= rowsA)
					break;
				else
					row1 = rangeA.getRow(row);
			}

			if (++col2 >= colsB) {
				col2 = 0;

				if (++row2Index >= rowsB)
					break;
				else
					row2 = rangeB.getRow(row2Index);
			}

			app.codec.CellValue c1 = row1[col1];

			// A pair is skipped, and not counted, when either cell is not a number.
			if (!c1.isNumber())
				continue;

			double nA = c1.m_nNumber;
			app.codec.CellValue c2 = row2[col2];

			if (!c2.isNumber())
				continue;

			enumerate(nA, c2.m_nNumber);
			count++;
		}

		finish(A);
	}
}
