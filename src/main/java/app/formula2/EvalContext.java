package app.formula2;

import app.codec.CellArray;
import app.codec.TextBuffer;

import R.Cell;
import R.CellRange;
import R.DataPointInfo;
import R.Region;
import R.Sheet;

/**
 * Runs a formula: walks its tokens from m_calcToken, each token moving m_calcToken on, over a
 * stack of values (m_vals, top m_val). Holds the operator arithmetic the tokens call, the reading
 * of cells and references, and the enumeration of arguments the aggregate functions use. The
 * same context drives the dependency scan (look), which walks m_lookToken and gathers in
 * m_iMaxChangeCount the latest change count of everything the formula reads.
 */
public class EvalContext
{
	public FixupContext m_calcEngine;
	public Sheet m_sheet;
	/** Row and column of the formula's cell; relative references are offsets from them. */
	public int m_iRelativeRowOffset;
	public int m_iRelativeColOffset;
	/** The cell whose value an area reference is intersected with. */
	int m_iCurRow;
	int m_iCurCol;

	public FormulaToken m_calcToken;
	public FormulaToken m_lookToken;

	public CellValue[] m_vals;
	public CellValue m_val;

	/** The error an enumeration met, 0 for none. */
	public short errorCode;
	/** The sheet links of the database function being evaluated (SheetLinkUpdater). */
	DatabaseStatFunction source;
	public boolean noNumberFound;

	public int m_iMaxChangeCount;
	public int m_iChangeCountForForcedRecalc = 0xffff;

	/**
	 * While a formula runs once per element of an array result (ArrayEvalToken), the element it
	 * computes: an area then gives its cell at that row and column, an array its element.
	 */
	public boolean m_bUseArrayIteratorIndexes;
	public int m_iArrayIteratorRowIndex;
	public int m_iArrayIteratorColIndex;
	/** The results of an array evaluation, element by element. */
	public CellArray arrayResult = new CellArray();
	/** Copies of the arguments of an array evaluation, restored before each element. */
	public CellValue[] m_saveVals;
	/**
	 * Whether a formula cell read while computing is computed first when it is not yet. The
	 * recalculation scans each formula for the cells it reads before running it, so the runs of
	 * an array evaluation, which read the same cells again, need not look ahead.
	 */
	public boolean m_bLookAheadWhenCalcing = true;
	/** Gives the values of indexed names; set by the owner of the formulas that hold them. */
	public IndexExtension m_indexExtension;

	/** Set while the dependency scan runs, cleared while the formula is evaluated. */
	private boolean m_bLooking;
	/** The names being evaluated, innermost last, to stop a name that refers to itself. */
	private java.util.ArrayList m_activeNames = new java.util.ArrayList();

	public EvalContext(FixupContext calcEngine)
	{
		m_calcEngine = calcEngine;
		m_vals = new CellValue[0];
		growStack(16);
		// These 31 slots are kept apart from the stack; they are not linked and carry no locale
		// group.
		m_saveVals = new CellValue[31];
		for (int i = 0; i < m_saveVals.length; i++)
			m_saveVals[i] = new CellValue(this, i);
	}

	private void growStack(int size)
	{
		CellValue[] vals = new CellValue[size];
		// Existing slots are kept, so references held to them stay valid. The first new slot is
		// linked to the old last one, which keeps one chain from slot 0 upward.
		System.arraycopy(m_vals, 0, vals, 0, m_vals.length);
		for (int i = m_vals.length; i < size; i++)
		{
			CellValue v = new CellValue(this, i);
			// Each stack slot reads numbers and text in the engine's locale.
			v.m_group = m_calcEngine.m_group;
			vals[i] = v;
			if (i > 0)
			{
				v.m_prev = vals[i - 1];
				vals[i - 1].m_next = v;
			}
		}
		m_vals = vals;
	}

	/**
	 * Evaluates the formula for the cell at row, col of sheet and returns the result slot: a value,
	 * or a reference or array when the formula yields one.
	 */
	public CellValue run(HashBuilder formula, Sheet sheet, int row, int col) throws InterruptedException
	{
		m_sheet = sheet;
		m_iRelativeRowOffset = m_iCurRow = row;
		m_iRelativeColOffset = m_iCurCol = col;
		// Each run starts from slot 0 with an empty value, whatever an earlier run left there.
		m_val = m_vals[0];
		m_val.clear();
		errorCode = 0;
		m_lookToken = null;
		m_bLooking = false;
		m_calcToken = formula.m_firstToken;
		FormulaToken t;
		// Every token must move m_calcToken on, or set it to null to stop. A token that leaves it
		// in place loops forever.
		while ((t = m_calcToken) != null)
			t.evaluate(this);
		return m_val;
	}

	/**
	 * Scans the formula for what it reads and returns the latest change count among them.
	 */
	public int look(HashBuilder formula, Sheet sheet, int row, int col) throws InterruptedException
	{
		m_sheet = sheet;
		m_iRelativeRowOffset = m_iCurRow = row;
		m_iRelativeColOffset = m_iCurCol = col;
		m_iMaxChangeCount = 0;
		// m_calcToken is cleared and m_bLooking set so that enterName scans names instead of
		// evaluating them.
		m_calcToken = null;
		m_val = m_vals[0];
		m_bLooking = true;
		m_lookToken = formula.m_firstToken;
		FormulaToken t;
		while ((t = m_lookToken) != null)
			t.look(this);
		return m_iMaxChangeCount;
	}

	public DataPointInfo getBook()
	{
		return m_sheet.m_book;
	}

	// {{{ the stack

	/** Pushes a slot and returns it; its old contents are the caller's to overwrite. */
	public CellValue getPreIncVal()
	{
		int i = m_val.m_nVal + 1;
		// The stack grows by doubling when the top is the last slot: 16, 32, 64.
		if (i >= m_vals.length)
			growStack(m_vals.length * 2);
		return m_val = m_vals[i];
	}

	public CellValue getCurVal()
	{
		return m_val;
	}

	/** Pushes back the slot just above the top. */
	public void incVal()
	{
		// Nothing grows here, so the slot above must already exist from an earlier push.
		m_val = m_vals[m_val.m_nVal + 1];
	}

	/** Pops the top slot and returns it. */
	public CellValue getPostDecVal()
	{
		CellValue v = m_val;
		// Slot 0 has no slot below it, so it must not be popped.
		m_val = m_vals[v.m_nVal - 1];
		return v;
	}

	/**
	 * Drops the arguments a function did not read when it stopped early (SumFunction on an error):
	 * the current value, the slot of the first argument, holds the result and stays the top, and
	 * the count - 1 slots above it let go of their values.
	 */
	public void popValues(int count)
	{
		// Slots past the end of the stack are skipped, so count may exceed what was pushed.
		for (int i = 1; i < count && m_val.m_nVal + i < m_vals.length; i++)
			m_vals[m_val.m_nVal + i].setEmpty();
	}

	/** Pushes the error value. */
	public void evaluate(short error)
	{
		getPreIncVal().setError(error);
	}

	/**
	 * Sets the slot of the first of count arguments that starts at index to the error and pops the
	 * others.
	 */
	public void setArgumentError(int error, int index)
	{
		m_vals[index].setError(error);
		// The error slot becomes the top; the slots above it are left as they are.
		m_val = m_vals[index];
	}
	// }}}

	// {{{ cells

	/**
	 * Puts the value of the cell into v: empty for no cell. A formula cell not yet computed in
	 * this recalculation is computed first.
	 */
	void loadCell(app.codec.CellValue v, Sheet sheet, int row, int col)
	{
		Cell cell = getCell(sheet, row, col);
		if (cell == null)
			v.clear();
		else
			v.copy(cell);
	}

	Cell getCell(Sheet sheet, int row, int col)
	{
		if (sheet == null)
			return null;
		Cell cell = sheet.getCell(row, col);
		// A dirty formula cell is computed before it is copied, so this run sees its current
		// value. Clearing m_bLookAheadWhenCalcing skips this during array evaluation.
		if (cell instanceof FormulaCell && m_bLookAheadWhenCalcing)
			m_calcEngine.calcIfDirty((FormulaCell) cell);
		return cell;
	}

	/** Reads the area's cells into the array, empty cells as empty values. */
	void readArea(Sheet sheet, int row1, int col1, int row2, int col2, CellArray array)
	{
		// row1 <= row2 and col1 <= col2 are expected here; reversed corners would give a negative
		// size.
		int rows = row2 - row1 + 1;
		int cols = col2 - col1 + 1;
		array.setSize(rows, cols);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				loadCell(array.getValue(r, c), sheet, row1 + r, col1 + c);
	}

	private int row(int row, boolean relative)
	{
		// Relative rows wrap within 20 bits: from row 0, offset -1 gives 0xfffff.
		return relative ? (row + m_iRelativeRowOffset) & 0xfffff : row;
	}

	private int col(int col, boolean relative)
	{
		// Relative columns wrap within 14 bits: from column 0, offset -1 gives 0x3fff.
		return relative ? (col + m_iRelativeColOffset) & 0x3fff : col;
	}

	public void pushRef(int row, boolean rowRelative, int col, boolean colRelative)
	{
		pushRef(m_sheet, row(row, rowRelative), col(col, colRelative));
	}

	public void pushRef(Sheet sheet, int row, int col)
	{
		getPreIncVal().setRef(sheet, row, col);
	}

	/** Pushes the value of the referenced cell. */
	public void pushRefV(int row, boolean rowRelative, int col, boolean colRelative)
	{
		pushRefV(m_sheet, row(row, rowRelative), col(col, colRelative));
	}

	public void pushRefV(Sheet sheet, int row, int col)
	{
		loadCell(getPreIncVal(), sheet, row, col);
	}

	/** Pushes the value of the cell at the offsets from the formula's cell. */
	public void pushRefVRel(int row, int col)
	{
		pushRefV(row, true, col, true);
	}

	public void pushArea(int row1, int col1, int row2, int col2)
	{
		getPreIncVal().setArea(m_sheet, row1, col1, row2, col2);
	}

	/** Pushes a reference to the area of the sheet. */
	public void evaluateRange(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		getPreIncVal().setArea(sheet, row1, col1, row2, col2);
	}

	/** Pushes a reference to the same area on the sheets sheet1 to sheet2 of the book. */
	public void evaluateRange(DataPointInfo book, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
	{
		getPreIncVal().setArea3d(book, sheet1, sheet2, row1, col1, row2, col2);
	}

	/** Pushes an area used as a value: the cell crossing the formula's row or column. */
	public void getAreaV(int row1, int col1, int row2, int col2)
	{
		getArea3dV(m_sheet, row1, col1, row2, col2);
	}

	public void getArea3dV(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		CellValue v = getPreIncVal();
		v.setArea(sheet, row1, col1, row2, col2);
		v.checkValue(this);
	}

	/**
	 * Pushes the referenced cell's number: an empty cell gives 0. Returns the slot, or null after
	 * making it the cell's error or #VALUE! for a value that is not a number.
	 */
	public CellValue getRefNumAndInc(int row, boolean rowRelative, int col, boolean colRelative)
	{
		// This moves m_calcToken past the calling token itself, so that token must not move it
		// again.
		m_calcToken = m_calcToken.m_next;
		CellValue v = getPreIncVal();
		loadCell(v, m_sheet, row(row, rowRelative), col(col, colRelative));
		// The loaded value is plain, so it is converted by the locale directly, without
		// checkValue. The slot stays pushed even when null is returned, and then holds the error.
		return v.checkNumber(m_calcEngine.m_group) ? v : null;
	}

	public CellValue getRefNumAndIncRel(int row, int col)
	{
		return getRefNumAndInc(row, true, col, true);
	}

	/**
	 * For an operator folded with a reference: makes the top a number and reads the referenced
	 * cell's number. Returns that number's value, or null after making the top the error.
	 */
	public app.codec.CellValue getNumAndRefNum(int row, boolean rowRelative, int col, boolean colRelative)
	{
		m_calcToken = m_calcToken.m_next;
		// The top is checked first, so its own error wins over the cell's.
		if (!m_val.checkNumber(this))
			return null;
		// The cell is read into a value off the stack, so only the top slot changes.
		app.codec.CellValue v = new app.codec.CellValue();
		loadCell(v, m_sheet, row(row, rowRelative), col(col, colRelative));
		if (!v.checkNumber(m_calcEngine.m_group))
		{
			// The top takes the cell's error as the operator's result.
			m_val.copy(v);
			return null;
		}
		return v;
	}

	public app.codec.CellValue getNumAndRefNumRel(int row, int col)
	{
		return getNumAndRefNum(row, true, col, true);
	}

	/** Makes the top a number and returns it, or null when it becomes an error. */
	public CellValue getNumber()
	{
		return m_val.checkNumber(this) ? m_val : null;
	}

	// dependency scan

	private void seen(Cell cell)
	{
		if (cell == null)
			return;
		// A dirty formula cell is computed first so that its change count is current when it is
		// read.
		if (cell instanceof FormulaCell)
			m_calcEngine.calcIfDirty((FormulaCell) cell);
		int count = cell.getLastChangeCount();
		// A change count of 0xffff counts as m_iChangeCountForForcedRecalc, which itself starts at
		// 0xffff.
		if (count == 0xffff)
			count = m_iChangeCountForForcedRecalc;
		if (count > m_iMaxChangeCount)
			m_iMaxChangeCount = count;
	}

	public void checkRef(int row, boolean rowRelative, int col, boolean colRelative)
	{
		checkRef(m_sheet, row(row, rowRelative), col(col, colRelative));
	}

	public void checkRef(Sheet sheet, int row, int col)
	{
		if (sheet != null)
			seen(sheet.getCell(row, col));
	}

	/** Scans the cells of the area of the sheet. */
	public void lookRange(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		checkArea3dV(sheet, row1, col1, row2, col2);
	}

	/** Scans the cells of the area on each of the sheets sheet1 to sheet2 of the book. */
	public void lookRange(DataPointInfo book, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
	{
		for (int s = Math.min(sheet1, sheet2); s <= Math.max(sheet1, sheet2); s++)
			checkArea3dV(book.getSheetImpl(s), row1, col1, row2, col2);
	}

	public void checkArea(int row1, int col1, int row2, int col2)
	{
		checkArea3dV(m_sheet, row1, col1, row2, col2);
	}

	public void checkArea3dV(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		if (sheet == null)
			return;
		// Rows past sheet.getRow2() are not scanned, and the corners may come in either order.
		int last = Math.min(Math.max(row1, row2), sheet.getRow2());
		for (int r = Math.min(row1, row2); r <= last; r++)
			for (int c = Math.min(col1, col2); c <= Math.max(col1, col2); c++)
				seen(sheet.getCell(r, c));
	}
	// }}}

	// {{{ names

	public boolean isNameActive(R.DefinedName name)
	{
		return m_activeNames.contains(name);
	}

	public boolean isEvaluating(R.DefinedName name)
	{
		return isNameActive(name);
	}

	/**
	 * Runs the name's formula in place, as if its tokens stood where the name is: while
	 * evaluating its value is pushed (as a value when asValue), while scanning what it reads is
	 * gathered.
	 */
	public void enterName(R.DefinedName name, Sheet sheet, boolean asValue)
	{
		HashBuilder formula = (HashBuilder) name.getFormula();
		// The name is added before the run so that a reference back to it inside its own formula
		// finds it active.
		m_activeNames.add(name);
		int base = m_val.m_nVal;
		try
		{
			if (m_bLooking)
			{
				// The outer formula's position is saved and restored, so it resumes after the
				// name's token.
				FormulaToken saved = m_lookToken;
				m_lookToken = formula.m_firstToken;
				FormulaToken t;
				while ((t = m_lookToken) != null)
					t.look(this);
				m_lookToken = saved;
				// Returning here still runs the finally block, which removes the name.
				return;
			}
			FormulaToken saved = m_calcToken;
			m_calcToken = formula.m_firstToken;
			FormulaToken t;
			while ((t = m_calcToken) != null)
				t.evaluate(this);
			m_calcToken = saved;
			// The name must leave exactly one value above base. If the top ended elsewhere, slot
			// base + 1 is taken as the result.
			if (m_val.m_nVal != base + 1)
				m_val = m_vals[base + 1];
			if (asValue)
				m_val.checkValue(this);
		}
		catch (InterruptedException e)
		{
			// the interrupt stays set for the caller, the name's value is an error
			Thread.currentThread().interrupt();
			if (!m_bLooking)
			{
				m_val = m_vals[base + 1];
				m_val.setError(3);
			}
		}
		finally
		{
			// This removes the innermost name, the one added above, so nested names come off in
			// reverse order.
			m_activeNames.remove(m_activeNames.size() - 1);
		}
	}
	// }}}

	// {{{ arithmetic

	private static final int ADD = 0, SUB = 1, MUL = 2, DIV = 3, POW = 4, MOD = 5;

	/** Pops the right operand; the left one becomes the top and takes the result. */
	private CellValue[] popBinary()
	{
		CellValue right = m_val;
		// The operand below is reached through the stack links. The right slot stays above the top
		// with its old contents.
		CellValue left = right.m_prev;
		m_val = left;
		return new CellValue[] {left, right};
	}

	private void arith(int op)
	{
		CellValue[] lr = popBinary();
		CellValue left = lr[0], right = lr[1];
		// If either side is an array, the operation runs element by element. References are not
		// arrays here and are reduced to single values below.
		if (isArrayOperand(left) || isArrayOperand(right))
		{
			arrayOp(op, left, right);
			return;
		}
		// Left is checked first, so its error is the result when both sides fail. Otherwise the
		// error of right is copied into left.
		if (!left.checkNumber(this))
			return;
		if (!right.checkNumber(this))
		{
			left.copy(right);
			return;
		}
		arith(op, left, right.m_nNumber);
	}

	private boolean isArrayOperand(CellValue v)
	{
		return v.isEitherArray();
	}

	/** Applies the operation to the number in left and r, leaving the result or error in left. */
	private static void arith(int op, app.codec.CellValue left, double r)
	{
		double l = left.m_nNumber;
		double result;
		switch (op)
		{
		case ADD: result = l + r; break;
		case SUB: result = l - r; break;
		case MUL: result = l * r; break;
		case DIV:
			if (r == 0.0)
			{
				left.setError(2);
				return;
			}
			result = l / r;
			break;
		case MOD:
			// the remainder takes the divisor's sign: MOD(-3, 2) is 1
			if (r == 0.0)
			{
				left.setError(2);
				return;
			}
			// The remainder also takes the divisor's sign when the divisor is negative: MOD(3, -2)
			// is 3 - (-2)(-2) = -1.
			result = l - r * Math.floor(l / r);
			break;
		default:
			// 0 to the power 0 gives error 6 and 0 to a negative power gives error 2. Math.pow
			// would return 1 or infinity for these.
			if (l == 0.0 && r == 0.0)
			{
				left.setError(6);
				return;
			}
			if (l == 0.0 && r < 0.0)
			{
				left.setError(2);
				return;
			}
			result = Math.pow(l, r);
			break;
		}
		// Overflow and undefined results give error 6. Math.pow gives infinity for 10^400 and NaN
		// for (-8)^(1/3).
		if (Double.isNaN(result) || Double.isInfinite(result))
			left.setError(6);
		else
			left.setValue(result);
	}

	/** Element by element: a single row or column is repeated, a missing element gives #N/A. */
	private void arrayOp(int op, CellValue left, CellValue right)
	{
		// Both operands become shared arrays; a reference is read into one here.
		if (!left.checkROArray())
			return;
		if (!right.checkROArray())
		{
			left.copy(right);
			return;
		}
		CellArray a = left.m_roArray, b = right.m_roArray;
		// The result takes the larger size on each axis. A 2 by 3 array with a 3 by 1 array gives
		// 3 by 3: the single column repeats, and row 2 is missing from the first array, so that
		// row is error 7.
		int rows = Math.max(a.getRowCount(), b.getRowCount());
		int cols = Math.max(a.getColCount(), b.getColCount());
		// The result is built apart from left and copied in at the end, so the operand arrays are
		// not overwritten while they are read.
		CellArray result = new CellArray();
		result.setSize(rows, cols);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
			{
				app.codec.CellValue x = element(a, r, c), y = element(b, r, c);
				app.codec.CellValue out = result.getValue(r, c);
				if (x == null || y == null)
				{
					out.setError(7);
					continue;
				}
				out.copy(x);
				// Conversions work on copies, so the elements of a shared array are not changed.
				app.codec.CellValue yy = new app.codec.CellValue();
				yy.copy(y);
				// Operation codes below 50 are arithmetic, 50 is concatenation, and 100 plus a
				// comparison code is a comparison.
				if (op >= 100)
				{
					compare(op - 100, out, yy);
					continue;
				}
				if (op == 50)
				{
					// If out fails, it keeps its own error. If only the right side fails, out
					// takes that side's error.
					if (out.checkText(m_calcEngine.m_group) && yy.checkText(m_calcEngine.m_group))
						out.m_text.append(yy.m_text);
					else if (!out.isError())
						out.copy(yy);
					continue;
				}
				if (!out.checkNumber(m_calcEngine.m_group))
					continue;
				if (!yy.checkNumber(m_calcEngine.m_group))
				{
					out.copy(yy);
					continue;
				}
				arith(op, out, yy.m_nNumber);
			}
		// makeRWArray switches left to its own writable array, separate from a and b.
		left.makeRWArray().copy(result);
	}

	private static app.codec.CellValue element(CellArray a, int r, int c)
	{
		int rr = a.getRowCount() == 1 ? 0 : r;
		int cc = a.getColCount() == 1 ? 0 : c;
		if (rr >= a.getRowCount() || cc >= a.getColCount())
			return null;
		return a.getValue(rr, cc);
	}

	public void add() { arith(ADD); }
	public void sub() { arith(SUB); }
	public void mul() { arith(MUL); }
	public void div() { arith(DIV); }
	public void power() { arith(POW); }
	/** MOD: the remainder of the number below the top divided by the top. */
	public void mod() { arith(MOD); }

	/** Joins the texts of the two operands; numbers and logicals are written as text. */
	public void concat()
	{
		CellValue[] lr = popBinary();
		CellValue left = lr[0], right = lr[1];
		if (isArrayOperand(left) || isArrayOperand(right))
		{
			arrayOp(50, left, right);
			return;
		}
		if (!left.checkText(this))
			return;
		if (!right.checkText(this))
		{
			left.copy(right);
			return;
		}
		left.m_text.append(right.m_text);
	}

	private static final int LT = 0, LE = 1, EQ = 2, GE = 3, GT = 4, NE = 5;

	private void compare(int op)
	{
		CellValue[] lr = popBinary();
		CellValue left = lr[0], right = lr[1];
		if (isArrayOperand(left) || isArrayOperand(right))
		{
			arrayOp(100 + op, left, right);
			return;
		}
		if (!left.checkValue(this))
			return;
		if (!right.checkValue(this))
		{
			left.copy(right);
			return;
		}
		compare(op, left, right);
	}

	/**
	 * Compares left with right and puts the logical result in left. Numbers sort before text and
	 * text before logicals; text compares without case; an empty value counts as 0, empty text or
	 * FALSE, whichever the other side is. An error on either side is the result.
	 */
	private void compare(int op, app.codec.CellValue left, app.codec.CellValue right)
	{
		if (left.isError())
			return;
		if (right.isError())
		{
			left.copy(right);
			return;
		}
		int d;
		short lt = left.m_eType, rt = right.m_eType;
		// An empty side takes the other side's kind, so empty equals 0, empty text or FALSE. Two
		// empty sides compare as numbers.
		if (lt == app.codec.CellValue.eEmpty)
			lt = rt == app.codec.CellValue.eEmpty ? app.codec.CellValue.eNumber : rt;
		if (rt == app.codec.CellValue.eEmpty)
			rt = lt;
		// Different kinds compare by rank: any number is less than any text, and any text is less
		// than anything else.
		if (lt != rt)
			d = rank(lt) - rank(rt);
		else if (lt == app.codec.CellValue.eText)
		{
			String a = left.isEmpty() ? "" : left.m_text.toString();
			String b = right.isEmpty() ? "" : right.m_text.toString();
			// Text compares without case, so "abc" equals "ABC".
			d = a.compareToIgnoreCase(b);
		}
		else
			d = Double.compare(left.m_nNumber, right.m_nNumber);
		boolean result;
		switch (op)
		{
		case LT: result = d < 0; break;
		case LE: result = d <= 0; break;
		case EQ: result = d == 0; break;
		case GE: result = d >= 0; break;
		case GT: result = d > 0; break;
		default: result = d != 0; break;
		}
		left.setValue(result);
	}

	private static int rank(short type)
	{
		switch (type)
		{
		case app.codec.CellValue.eNumber: return 0;
		case app.codec.CellValue.eText: return 1;
		default: return 2;
		}
	}

	public void lt() { compare(LT); }
	public void le() { compare(LE); }
	public void eq() { compare(EQ); }
	public void ge() { compare(GE); }
	public void gt() { compare(GT); }
	public void ne() { compare(NE); }

	/** Applies a function of one number to the top, element by element for an array. */
	private void unary(int op)
	{
		CellValue v = m_val;
		// An array is first made the slot's own writable array, so a shared array is not changed.
		// Each element that is not a number keeps the error checkNumber gives it.
		if (v.isEitherArray() && v.checkRWArray())
		{
			CellArray a = v.m_rwArray;
			for (int r = 0; r < a.getRowCount(); r++)
				for (int c = 0; c < a.getColCount(); c++)
				{
					app.codec.CellValue e = a.getValue(r, c);
					if (e.checkNumber(m_calcEngine.m_group))
						unary(op, e);
				}
			return;
		}
		if (v.checkNumber(this))
			unary(op, v);
	}

	private static void unary(int op, app.codec.CellValue v)
	{
		double x = v.m_nNumber;
		switch (op)
		{
		// Operation codes are 0 negation, 1 percent (50 gives 0.5), 2 absolute value, 3 square
		// root, 4 exponential, 5 natural log, and any other sign.
		case 0: v.setValue(-x); break;
		case 1: v.setValue(x / 100.0); break;
		case 2: v.setValue(Math.abs(x)); break;
		case 3:
			if (x < 0)
				v.setError(6);
			else
				v.setValue(Math.sqrt(x));
			break;
		case 4:
			double e = Math.exp(x);
			if (Double.isInfinite(e))
				v.setError(6);
			else
				v.setValue(e);
			break;
		case 5:
			if (x <= 0)
				v.setError(6);
			else
				v.setValue(Math.log(x));
			break;
		default:
			v.setValue(x > 0 ? 1.0 : x < 0 ? -1.0 : 0.0);
			break;
		}
	}

	public void uMinus() { unary(0); }
	public void percent() { unary(1); }
	public void abs() { unary(2); }
	public void sqrt() { unary(3); }
	public void exp() { unary(4); }
	public void ln() { unary(5); }
	public void sign() { unary(6); }

	/** Pushes a random number from 0 up to 1. */
	public void rand()
	{
		getPreIncVal().setValue(Math.random());
	}

	/** The range operator: the smallest area holding both references. */
	public void range()
	{
		CellValue[] lr = popBinary();
		CellValue left = lr[0], right = lr[1];
		// Only cells and areas on the same sheet join, and the result is their bounding area. Rows
		// 1 to 2 with rows 5 to 6 give rows 1 to 6, the rows between included.
		if (!(left.m_eType == CellValue.eRef || left.m_eType == CellValue.eArea)
			|| !(right.m_eType == CellValue.eRef || right.m_eType == CellValue.eArea)
			|| left.m_sheet != right.m_sheet)
		{
			left.setError(3);
			return;
		}
		left.setArea(left.m_sheet, Math.min(left.m_nRow1, right.m_nRow1), Math.min(left.m_nCol1, right.m_nCol1),
			Math.max(left.m_nRow2, right.m_nRow2), Math.max(left.m_nCol2, right.m_nCol2));
	}

	/** The intersection operator: the cells both references hold, #NULL! when none. */
	public void iSect()
	{
		CellValue[] lr = popBinary();
		CellValue left = lr[0], right = lr[1];
		if (!(left.m_eType == CellValue.eRef || left.m_eType == CellValue.eArea)
			|| !(right.m_eType == CellValue.eRef || right.m_eType == CellValue.eArea))
		{
			left.setError(3);
			return;
		}
		// The overlap is the larger start and the smaller end on each axis: rows 1 to 5 with rows
		// 3 to 8 give rows 3 to 5.
		int r1 = Math.max(left.m_nRow1, right.m_nRow1), r2 = Math.min(left.m_nRow2, right.m_nRow2);
		int c1 = Math.max(left.m_nCol1, right.m_nCol1), c2 = Math.min(left.m_nCol2, right.m_nCol2);
		if (left.m_sheet != right.m_sheet || r1 > r2 || c1 > c2)
			left.setError(1);
		else
			left.setArea(left.m_sheet, r1, c1, r2, c2);
	}

	/** The union operator: a region of the areas of both references. */
	public void union()
	{
		CellValue[] lr = popBinary();
		CellValue left = lr[0], right = lr[1];
		// The region takes the sheet of left, or that of right when left has none. addAreas then
		// fails for an operand on another sheet.
		Region region = new Region(left.m_sheet != null ? left.m_sheet : right.m_sheet);
		if (!addAreas(region, left) || !addAreas(region, right))
		{
			left.setError(3);
			return;
		}
		left.setRegion(region);
	}

	private static boolean addAreas(Region region, CellValue v)
	{
		switch (v.m_eType)
		{
		case CellValue.eRef:
		case CellValue.eArea:
			if (v.m_sheet != region.m_sheet)
				return false;
			region.add(v.m_nRow1, v.m_nCol1, v.m_nRow2, v.m_nCol2);
			return true;
		case CellValue.eRegion:
			if (v.m_region.m_sheet != region.m_sheet)
				return false;
			region.add(v.m_region);
			return true;
		default:
			return false;
		}
	}
	// }}}

	// {{{ enumeration of arguments

	public void collect(AggregateAccumulator f, int count, int index)
	{
		collect(f, count, index, true);
	}

	/**
	 * Runs the aggregate over count arguments whose first slot is index, and leaves the result
	 * there as the new top. Direct arguments go to enumerate(EvalContext, value); the cells of
	 * references and the elements of arrays go to enumerate(LocaleContext, value), all of them
	 * when allCells, else only the numbers. An error, in an argument or a cell, is the result.
	 */
	public void collect(AggregateAccumulator f, int count, int index, boolean allCells)
	{
		// The result goes in the slot of the first argument, which becomes the top; the slots
		// above it keep their values.
		CellValue result = m_vals[index];
		short error = 0;
		noNumberFound = true;
		f.init();
		scan:
		for (int i = 0; i < count; i++)
		{
			CellValue v = m_vals[index + i];
			switch (v.m_eType)
			{
			case CellValue.eRef:
			case CellValue.eArea:
				// The first error ends the scan and becomes the result, and later arguments are
				// not read.
				if ((error = enumerateArea(f, v.m_sheet, v.m_nRow1, v.m_nCol1, v.m_nRow2, v.m_nCol2, allCells)) != 0)
					break scan;
				break;
			case CellValue.eArea3d:
				// A null sheet gives error 4 from enumerateArea.
				for (int s = v.m_nSheet1; s <= v.m_nSheet2; s++)
					if ((error = enumerateArea(f, v.m_book.getSheetImpl(s), v.m_nRow1, v.m_nCol1, v.m_nRow2, v.m_nCol2, allCells)) != 0)
						break scan;
				break;
			case CellValue.eRegion:
				Region region = v.m_region;
				for (int a = 0; a < region.getAreaCount(); a++)
				{
					CellRange area = region.getArea(a);
					if ((error = enumerateArea(f, region.m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), allCells)) != 0)
						break scan;
				}
				break;
			case CellValue.eROArray:
			case CellValue.eRWArray:
				CellArray arr = v.getEitherArray();
				for (int r = 0; r < arr.getRowCount(); r++)
					for (int c = 0; c < arr.getColCount(); c++)
						if ((error = enumerateCell(f, arr.getValue(r, c), allCells)) != 0)
							break scan;
				break;
			case CellValue.eError:
				error = v.getError();
				break scan;
			default:
				// Direct arguments go to the aggregate whatever allCells is, text included.
				if (v.isNumber())
					noNumberFound = false;
				f.enumerate(this, v);
				// This is tested after enumerate, so an error the aggregate puts into the argument
				// also ends the scan.
				if (v.isError())
				{
					error = v.getError();
					break scan;
				}
				break;
			}
		}
		// m_val is set even on error, so the top is always the first argument's slot.
		m_val = result;
		if (error != 0)
			result.setError(error);
		else
			f.finish(result);
	}

	private short enumerateArea(AggregateAccumulator f, Sheet sheet, int row1, int col1, int row2, int col2, boolean allCells)
	{
		if (sheet == null)
			return 4;
		// Rows past sheet.getRow2() are not read and absent cells are skipped, so an empty area
		// gives the aggregate nothing.
		int last = Math.min(row2, sheet.getRow2());
		for (int r = row1; r <= last; r++)
			for (int c = col1; c <= col2; c++)
			{
				Cell cell = getCell(sheet, r, c);
				if (cell == null)
					continue;
				short error = enumerateCell(f, cell, allCells);
				if (error != 0)
					return error;
			}
		return 0;
	}

	private short enumerateCell(AggregateAccumulator f, app.codec.CellValue cell, boolean allCells)
	{
		// An error ends the enumeration whatever allCells is.
		if (cell.isError())
			return cell.getError();
		// Only numbers reach the aggregate unless allCells is set. With allCells, empty array
		// elements do reach it, unlike the absent cells of an area.
		if (cell.isNumber())
			noNumberFound = false;
		else if (!allCells)
			return 0;
		f.enumerate(m_calcEngine.m_group, cell);
		return 0;
	}
	// }}}
}
