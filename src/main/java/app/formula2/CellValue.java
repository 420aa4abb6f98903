package app.formula2;

import app.codec.CellArray;
import app.codec.LocaleContext;

import R.Cell;
import R.DataPointInfo;
import R.Region;
import R.Sheet;

/**
 * A slot of the evaluation stack. Besides the plain values of {@link app.codec.CellValue} it can
 * hold a reference: a cell (eRef), an area (eArea), a region of areas (eRegion) or an area
 * spanning sheets (eArea3d); or an array, read-only (eROArray, shared with its owner) or writable
 * (eRWArray, owned by the slot). The slots of one stack are linked through m_prev and m_next and
 * know their index m_nVal.
 */
public class CellValue extends app.codec.CellValue
{
	/**
	 * The reference kinds eRef to eArea3d must stay consecutive, because isRef tests them as one
	 * range.
	 */
	public static final short eRef = 5;
	public static final short eArea = 6;
	public static final short eRegion = 7;
	public static final short eArea3d = 8;
	public static final short eROArray = 9;
	public static final short eRWArray = 10;
	/** An add-in function as a value, to be called by the function call that takes it. */
	public static final short eFunction = 11;

	/** Index of the slot in its stack. */
	public short m_nVal;
	/**
	 * Only slots made by the stack are linked. Values made with the other constructors have null
	 * links, so operators that reach the operand below through m_prev work on stack slots only.
	 */
	public CellValue m_next;
	public CellValue m_prev;
	/** The context that owns the stack. */
	public EvalContext m_evaluator;
	public LocaleContext m_group;

	public Sheet m_sheet;
	public DataPointInfo m_book;
	public Region m_region;
	public int m_nRow1;
	public int m_nCol1;
	public int m_nRow2;
	public int m_nCol2;
	public int m_nSheet1;
	public int m_nSheet2;

	public CellArray m_roArray;
	public CellArray m_rwArray;

	/** The function of an eFunction value. */
	public BuiltinFunction m_func;

	/** The CHOOSE whose choice this slot waits for, in array evaluation. */
	public ChooseToken m_chooseToken;

	public CellValue()
	{
	}

	/** A value outside the stack, reading numbers and texts in the group's locale. */
	CellValue(EvalContext evaluator, LocaleContext group)
	{
		m_evaluator = evaluator;
		m_group = group;
	}

	CellValue(EvalContext evaluator, int nVal)
	{
		m_evaluator = evaluator;
		m_nVal = (short) nVal;
	}

	public final CellValue getNext()
	{
		return m_next;
	}

	public final int getRow1() { return m_nRow1; }
	public final int getCol1() { return m_nCol1; }
	public final int getRow2() { return m_nRow2; }
	public final int getCol2() { return m_nCol2; }

	public final boolean isRef()
	{
		return m_eType >= eRef && m_eType <= eArea3d;
	}

	public final boolean isROArray()
	{
		return m_eType == eROArray;
	}

	public final boolean isRWArray()
	{
		return m_eType == eRWArray;
	}

	public final boolean isEitherArray()
	{
		return m_eType == eROArray || m_eType == eRWArray;
	}

	public final CellArray getEitherArray()
	{
		return m_eType == eROArray ? m_roArray : m_rwArray;
	}

	/**
	 * Makes the slot a reference to one cell.
	 */
	public final void setRef(Sheet sheet, int row, int col)
	{
		m_eType = eRef;
		m_sheet = sheet;
		// Both corners are set, so code that reads every reference as an area from m_nRow1,
		// m_nCol1 to m_nRow2, m_nCol2 covers the one cell.
		m_nRow1 = m_nRow2 = row;
		m_nCol1 = m_nCol2 = col;
	}

	/**
	 * Makes the slot a reference to an area; the corners are put in order.
	 */
	public final void setArea(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		m_eType = eArea;
		m_sheet = sheet;
		// Callers count on m_nRow1 <= m_nRow2 and m_nCol1 <= m_nCol2, and readArea sizes its array
		// from the differences. Corners (5, 4) and (1, 2) give rows 1 to 5, columns 2 to 4.
		m_nRow1 = Math.min(row1, row2);
		m_nRow2 = Math.max(row1, row2);
		m_nCol1 = Math.min(col1, col2);
		m_nCol2 = Math.max(col1, col2);
	}

	/**
	 * Makes the slot a reference to the same area on the sheets sheet1 to sheet2 of a book.
	 */
	public final void setArea3d(DataPointInfo book, int sheet1, int sheet2, int row1, int col1, int row2, int col2)
	{
		m_eType = eArea3d;
		m_book = book;
		// The sheets are ordered too, so the loop in collect over m_nSheet1 to m_nSheet2 runs at
		// least once.
		m_nSheet1 = Math.min(sheet1, sheet2);
		m_nSheet2 = Math.max(sheet1, sheet2);
		m_nRow1 = Math.min(row1, row2);
		m_nRow2 = Math.max(row1, row2);
		m_nCol1 = Math.min(col1, col2);
		m_nCol2 = Math.max(col1, col2);
	}

	public final void setRegion(Region region)
	{
		m_eType = eRegion;
		m_region = region;
		// The sheet is also copied into m_sheet, so union can take the sheet of a region operand
		// from m_sheet.
		m_sheet = region.m_sheet;
	}

	/**
	 * Takes over the value of src; from another slot its kind, reference or array included.
	 */
	public void copy(app.codec.CellValue src)
	{
		if (src instanceof CellValue)
			assign((CellValue) src);
		else
			super.copy(src);
	}

	/**
	 * Puts the cells the value refers to into region: a cell, an area or the areas of a region.
	 * Returns false, leaving region empty, for anything else.
	 */
	public boolean getRegion(Region region)
	{
		// Cleared first so that a false return leaves region empty.
		region.clear();
		switch (m_eType)
		{
		case eRef:
		case eArea:
			region.m_sheet = m_sheet;
			region.add(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
			return true;
		case eRegion:
			region.m_sheet = m_region.m_sheet;
			region.add(m_region);
			return true;
		default:
			return false;
		}
	}

	/** Makes the value the add-in function. */
	public void setValue(BuiltinFunction func)
	{
		m_eType = eFunction;
		m_func = func;
	}

	public void setZero()
	{
		setValue(0.0);
	}

	public void setEmpty()
	{
		clear();
	}

	/**
	 * Takes over the kind and contents of src, references and arrays included. A writable array
	 * is copied, a read-only one shared.
	 */
	public void assign(CellValue src)
	{
		// Assigning a slot to itself changes nothing, and this check keeps a writable array from
		// being copied onto itself.
		if (src == this)
			return;
		switch (src.m_eType)
		{
		case eRef:
		case eArea:
		case eArea3d:
		case eRegion:
			// All reference fields are taken whatever the kind, so the slot never mixes its own
			// coordinates with those of src.
			m_eType = src.m_eType;
			m_sheet = src.m_sheet;
			m_book = src.m_book;
			m_region = src.m_region;
			m_nRow1 = src.m_nRow1;
			m_nCol1 = src.m_nCol1;
			m_nRow2 = src.m_nRow2;
			m_nCol2 = src.m_nCol2;
			m_nSheet1 = src.m_nSheet1;
			m_nSheet2 = src.m_nSheet2;
			break;
		case eROArray:
			m_eType = eROArray;
			// The array is shared, not copied, since a read-only array is never written through
			// the slot.
			m_roArray = src.m_roArray;
			break;
		case eRWArray:
			// Each slot owns its writable array and may change it in place, as the unary operators
			// do. So the array of src is copied into this slot's own buffer.
			makeRWArray().copy(src.m_rwArray);
			break;
		case eFunction:
			m_eType = eFunction;
			m_func = src.m_func;
			break;
		default:
			super.copy(src);
			break;
		}
	}

	/**
	 * Turns a reference into the value it stands for: a cell gives its value; an area gives the
	 * cell of its row or column that crosses the formula's own cell, else #VALUE!; an array gives
	 * its first element. Returns false when the result is an error.
	 */
	public boolean checkValue(EvalContext ec)
	{
		switch (m_eType)
		{
		case eRef:
			ec.loadCell(this, m_sheet, m_nRow1, m_nCol1);
			break;
		case eArea:
			// Outside an array evaluation, a one-row area on the formula's sheet gives the cell in
			// the formula's column, and a one-column area the cell in its row. A formula at row 5
			// column 3 reading row 1 columns 0 to 9 gets row 1 column 3. A single cell works from
			// any sheet; anything else is error 3.
			if (ec.m_bUseArrayIteratorIndexes)
			{
				// Each element takes the area's cell at the same offset, and a single row or
				// column is repeated. Rows 10 to 12 with row index 1 give row 11; index 3 is past
				// the end and gives error 7.
				int r = m_nRow1 == m_nRow2 ? m_nRow1 : m_nRow1 + ec.m_iArrayIteratorRowIndex;
				int c = m_nCol1 == m_nCol2 ? m_nCol1 : m_nCol1 + ec.m_iArrayIteratorColIndex;
				if (r > m_nRow2 || c > m_nCol2)
					setError(7);
				else
					ec.loadCell(this, m_sheet, r, c);
			}
			else if (m_nRow1 == m_nRow2 && m_nCol1 <= ec.m_iCurCol && ec.m_iCurCol <= m_nCol2 && m_sheet == ec.m_sheet)
				ec.loadCell(this, m_sheet, m_nRow1, ec.m_iCurCol);
			else if (m_nCol1 == m_nCol2 && m_nRow1 <= ec.m_iCurRow && ec.m_iCurRow <= m_nRow2 && m_sheet == ec.m_sheet)
				ec.loadCell(this, m_sheet, ec.m_iCurRow, m_nCol1);
			else if (m_nRow1 == m_nRow2 && m_nCol1 == m_nCol2)
				ec.loadCell(this, m_sheet, m_nRow1, m_nCol1);
			else
				setError(3);
			break;
		case eRegion:
		case eArea3d:
		case eFunction:
			setError(3);
			break;
		case eROArray:
		case eRWArray:
			CellArray a = getEitherArray();
			int r = 0, c = 0;
			if (ec.m_bUseArrayIteratorIndexes)
			{
				// A single row or column of the array repeats across the result, as it does for
				// areas.
				r = a.getRowCount() == 1 ? 0 : ec.m_iArrayIteratorRowIndex;
				c = a.getColCount() == 1 ? 0 : ec.m_iArrayIteratorColIndex;
			}
			// Outside an array evaluation this reads element 0, 0, so an empty array gives error
			// 3. During one, a missing element gives error 7.
			if (r < a.getRowCount() && c < a.getColCount())
				super.copy(a.getValue(r, c));
			else
				setError(ec.m_bUseArrayIteratorIndexes ? 7 : 3);
			break;
		default:
			break;
		}
		// Plain values pass unchanged; only an error, whether the slot's own or a cell's, gives
		// false.
		return m_eType != eError;
	}

	/**
	 * Makes the value a number: an empty value gives 0, a logical 1 or 0, text is read as a number
	 * in the locale of the context. Returns false, with #VALUE! or the value's own error, when it
	 * cannot.
	 */
	public boolean checkNumber(EvalContext ec)
	{
		if (!checkValue(ec))
			return false;
		// After checkValue the slot holds a plain value, converted with the engine's locale rather
		// than the slot's own m_group.
		return checkNumber(ec.m_calcEngine.m_group);
	}

	/**
	 * Makes the value a whole number, rounding toward minus infinity.
	 */
	public boolean checkInt(EvalContext ec)
	{
		if (!checkNumber(ec))
			return false;
		m_nNumber = Math.floor(m_nNumber);
		return true;
	}

	/**
	 * Makes the value a logical: numbers are true unless zero, empty is false, and the texts TRUE
	 * and FALSE are read in any case. Anything else gives #VALUE!.
	 */
	public boolean checkLogical(EvalContext ec)
	{
		if (!checkValue(ec))
			return false;
		return checkLogical();
	}

	/**
	 * Makes the value text: numbers are written in general format, logicals as TRUE or FALSE,
	 * empty as empty text.
	 */
	public boolean checkText(EvalContext ec)
	{
		if (!checkValue(ec))
			return false;
		return checkText(ec.m_calcEngine.m_group);
	}

	/**
	 * Makes the value an array: references are read into a new array of their cells, a single
	 * value becomes a 1 by 1 array. The array is shared (read-only). Returns false on an error
	 * value or a reference that has no rectangle (regions, several sheets).
	 */
	public boolean checkROArray()
	{
		switch (m_eType)
		{
		case eROArray:
			return true;
		case eRWArray:
			// The array changes kind without a copy. m_rwArray is cleared so a later makeRWArray
			// allocates a new buffer instead of writing into the array that may now be shared.
			m_roArray = m_rwArray;
			m_rwArray = null;
			m_eType = eROArray;
			return true;
		case eRef:
		case eArea:
			CellArray a = new CellArray();
			// Reading through the owning context first computes formula cells that are still
			// dirty, when look-ahead is on. setArea has already ordered the corners.
			m_evaluator.readArea(m_sheet, m_nRow1, m_nCol1, m_nRow2, m_nCol2, a);
			m_roArray = a;
			m_eType = eROArray;
			return true;
		case eRegion:
		case eArea3d:
			setError(3);
			return false;
		case eError:
			return false;
		default:
			// Any plain value, empty included, becomes a 1 by 1 array holding a copy of it.
			CellArray single = new CellArray();
			single.setSize(1, 1);
			single.getValue(0, 0).copy(this);
			m_roArray = single;
			m_eType = eROArray;
			return true;
		}
	}

	/**
	 * Makes the value an array owned by this slot, copying a shared one.
	 */
	public boolean checkRWArray()
	{
		if (m_eType == eRWArray)
			return true;
		if (!checkROArray())
			return false;
		CellArray ro = m_roArray;
		// The shared array is detached before the copy and left unchanged; the slot then owns the
		// copy.
		m_roArray = null;
		makeRWArray().copy(ro);
		return true;
	}

	/**
	 * Whether the value is a rectangle of values (an area, a cell or an array); the others are
	 * made #VALUE!.
	 */
	public boolean checkArrayRange()
	{
		switch (m_eType)
		{
		case eRef:
		case eArea:
		case eROArray:
		case eRWArray:
			return true;
		case eError:
			return false;
		default:
			// Here isRef holds only for eRegion and eArea3d, which have no single rectangle.
			if (isRef())
			{
				setError(3);
				return false;
			}
			return checkROArray();
		}
	}

	/**
	 * Makes the slot a writable array and returns it; its size and contents are the caller's.
	 */
	public CellArray makeRWArray()
	{
		// One buffer is kept for the slot's life and reused, so its size and contents are whatever
		// the last use left.
		if (m_rwArray == null)
			m_rwArray = new CellArray();
		m_eType = eRWArray;
		return m_rwArray;
	}

	public CellArray makeRWArray(int rows, int cols)
	{
		CellArray a = makeRWArray();
		a.setSize(rows, cols);
		return a;
	}

	/**
	 * Returns the slot's writable array without changing the slot's kind, for a caller that fills
	 * it while still reading the slot's current value.
	 */
	public CellArray makeRWArrayWithoutSetting()
	{
		if (m_rwArray == null)
			m_rwArray = new CellArray();
		return m_rwArray;
	}

	/**
	 * Whether the slot, a logical or an array of logicals, is false everywhere: the test an array
	 * IF uses to skip its then-branch.
	 */
	boolean specialIsAnyFalse()
	{
		// Outside an array, an error or a value that is not a logical counts as false, so the
		// then-branch is skipped.
		if (!isEitherArray())
			return !checkValue(m_evaluator) || !checkLogical() || !getLogical();
		CellArray a = getEitherArray();
		for (int r = 0; r < a.getRowCount(); r++)
		{
			app.codec.CellValue[] row = a.getRow(r);
			for (int c = 0; c < a.getColCount(); c++)
			{
				app.codec.CellValue v = row[c];
				// Only logicals and numbers can be true. Text, empty and error elements are passed
				// over, so an array with none of them counts as all false.
				if (v.isLogical() || v.isNumber())
				{
					if (v.getLogical())
						return false;
				}
			}
		}
		return true;
	}
}
