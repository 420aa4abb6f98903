package R;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.ModelBase;
import app.codec.TextBuffer;

import com.mirafen.CellException;

/**
 * A formula of a form control: its input range, whose cells give the items, or its linked cell,
 * which holds the selection. It refers to cells through the book's formula engine (parsed at
 * A1, so its references are absolute), and the cells are read and written on the sheet the
 * reference names, or else on the control's sheet.
 */
public class CellFormula extends ModelBase implements FormulaHolder
{
	private final FormControl m_fc;
	private CellFormula2 m_formula;
	/** The cells the formula refers to, when m_bValid; row1/col1 is the linked cell. */
	private final CellRange m_range = new CellRange();
	private Sheet m_rangeSheet;
	private boolean m_bValid;

	public CellFormula(FormControl fc)
	{
		m_fc = fc;
	}

	public Copyable newInstance(CopyContext context)
	{
		// The copy is tied to the destination's copy of the control, not to the source control.
		return new CellFormula((FormControl)CellRefs.getDstCopy(m_fc, context));
	}

	/** Copies the formula of the other holder. */
	public void copy(CopySource source, CopyContext context)
	{
		CellFormula src = (CellFormula)source;
		m_formula = src.m_formula == null ? null : src.m_formula.clone((CloneContext)context);
		// The found cells belong to the source, so the copy finds its own on the next read.
		m_bValid = false;
	}

	public CellFormula2 getFormula()
	{
		return m_formula;
	}

	public void setFormula(CellFormula2 formula)
	{
		m_formula = formula;
		// The next read recalculates the cells from the new formula.
		m_bValid = false;
	}

	public boolean isFormula()
	{
		return m_formula != null;
	}

	public Sheet getSheet()
	{
		return m_fc.getSheet();
	}

	public CellFormula2 swapFormula(CellFormula2 formula)
	{
		CellFormula2 old = m_formula;
		setFormula(formula);
		return old;
	}

	public boolean hasChangeCount()
	{
		return false;
	}

	public void setLastChangeCount(int count)
	{
	}

	/** Forgets the cells found, so that they are found again from the formula (after an edit moved them). */
	public void invalidate()
	{
		m_bValid = false;
	}

	/** Finds the cells the formula refers to; a formula that is no reference refers to none. */
	public void recalc()
	{
		m_range.set(0, 0, 0, 0);
		// The range is cleared first, so a failed getRange leaves 0..0 rather than the bounds of
		// an earlier formula.
		m_bValid = m_formula != null && m_formula.getRange(m_range);
		Sheet sheet = m_bValid ? m_formula.get3dSheet() : null;
		// The rest of the class reads m_rangeSheet, so it is set on every recalc. It is the sheet
		// a 3D reference names, and otherwise the control's sheet.
		m_rangeSheet = sheet != null ? sheet : getSheet();
	}

	private boolean check()
	{
		// A formula that is no reference leaves m_bValid false, so it is looked up again on every
		// call.
		if (!m_bValid)
			recalc();
		return m_bValid;
	}

	public int getRow1()
	{
		return check() ? m_range.getRow1() : -1;
	}

	public int getCol1()
	{
		return check() ? m_range.getCol1() : -1;
	}

	/** The number of rows of the range: the items of a list taken down a column. */
	public int getDataPointCountInRows()
	{
		// For example, rows 2..6 give 5. There is no valid reference when this returns 0.
		return check() ? m_range.getRow2() - m_range.getRow1() + 1 : 0;
	}

	/** The value of the index-th cell down the first column of the range (from 0), or null. */
	public CellValue getDataPoint(int index)
	{
		// Valid indexes are 0 to row2 - row1. For example, rows 3..7 allow 0..4.
		if (!check() || index < 0 || index > m_range.getRow2() - m_range.getRow1())
			return null;
		return m_rangeSheet.getCell(m_range.getRow1() + index, m_range.getCol1());
	}

	/** Writes the number into the linked cell. */
	public void putDataPoint(int value) throws CellException
	{
		if (check())
			m_rangeSheet.setNumber(m_range.getRow1(), m_range.getCol1(), value);
	}

	/** Writes the text into the cell at row, col of the sheet the formula refers to. */
	public void putCellValue(int row, int col, TextBuffer text) throws CellException
	{
		if (check())
			m_rangeSheet.setText(row, col, text.toString());
	}
}
