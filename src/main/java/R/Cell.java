package R;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.CopyUtil;
import app.codec.Copyable;

/**
 * A cell of a sheet: its value (number, text, logical, error or empty), its cell format and the
 * change count of its last change. The row and column are not kept: the cell is found through
 * its {@link CellRow}. Formula cells (app.formula2.FormulaCell) extend it.
 */
public class Cell extends CellValue
{
	/** m_nBits: the cell holds a formula. */
	public static final short eFormulaBit = 0x2000;
	/** m_nBits: the cell is part of an array (matrix) formula. */
	public static final short eMatrixBit = 0x4000;
	/** m_nBits: the text was entered with a leading apostrophe, so it stays text. */
	public static final short ePrefixBit = 0x0100;

	/**
	 * When the sheet is null, copy looks up copy information with no book.
	 */
	public Sheet m_sheet;
	public CellFormat2 m_format;
	public short m_nBits;
	private int m_nChangeCount;

	public Cell(Sheet sheet, CellFormat2 format)
	{
		m_sheet = sheet;
		m_format = format;
	}

	/**
	 * Starts an empty copy of orig. The copy belongs to the destination sheet of a CloneContext
	 * that names one, else to orig's sheet.
	 */
	protected Cell(Cell orig, CopyContext context)
	{
		super(orig, context);
		// A plain CopyContext, or a CloneContext with no destination sheet, keeps the cell on
		// orig's sheet.
		Sheet dst = context instanceof CloneContext ? ((CloneContext)context).getDstSheet() : null;
		m_sheet = dst != null ? dst : orig.m_sheet;
		// The format object is shared here; copyFromCell decides whether a copy into another book
		// gets its own.
		m_format = orig.m_format;
	}

	public Copyable newInstance(CopyContext context)
	{
		return new Cell(this, context);
	}

	public void copy(CopySource source, CopyContext context)
	{
		if (source instanceof Cell)
			copyFromCell((Cell)source, CloneContext.getCopyInfo(context, m_sheet != null ? m_sheet.m_book : null));
		else
			super.copy(source, context);
	}

	/**
	 * Takes the value, format, flags and change count of srcCell. The format object is shared
	 * within a book; a copy into another book (not an undo copy) gets its own copy of it.
	 */
	protected void copyFromCell(Cell srcCell, CloneContext cloneContext)
	{
		super.copy((CellValue)srcCell);
		// Undo copies and copies within a book share the style object. A plain copy into another
		// book clones it, so the destination book holds a style of its own.
		if (srcCell.m_format != null && !cloneContext.isUndo() && cloneContext.isCopyBetweenBooks())
			m_format = (CellFormat2)CopyUtil.clone(srcCell.m_format, cloneContext);
		else
			m_format = srcCell.m_format;
		// All the bits come along, including the formula and matrix bits.
		m_nBits = srcCell.m_nBits;
		m_nChangeCount = srcCell.m_nChangeCount;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	public CellFormat2 getCellFormat()
	{
		return m_format;
	}

	public void setCellFormat(CellFormat2 format)
	{
		m_format = format;
	}

	public boolean isFormula()
	{
		return (m_nBits & eFormulaBit) != 0;
	}

	public boolean isMatrix()
	{
		return (m_nBits & eMatrixBit) != 0;
	}

	/** The cell's formula; a value cell has none (null). */
	public CellFormula2 getFormula()
	{
		return null;
	}

	/** Whether the text value was entered with a leading apostrophe. */
	public boolean is123Prefix()
	{
		return (m_nBits & ePrefixBit) != 0;
	}

	public void set123Prefix(boolean prefix)
	{
		// Other bits are kept; for example, 0x2000 with the prefix set gives 0x2100. The cast is
		// needed because the mask arithmetic yields an int.
		m_nBits = (short)(prefix ? (m_nBits | ePrefixBit) : (m_nBits & ~ePrefixBit));
	}

	/**
	 * Takes the value of an entry as it was typed, and whether it was typed with a leading
	 * apostrophe. The entry's formula is not taken: a formula goes into a formula cell
	 * (Sheet.newCalcCell).
	 */
	public void setEntry(CellEntry entry)
	{
		// Only the value changes; the format and the formula and matrix bits stay as they were.
		super.copy(entry.getValue());
		set123Prefix(entry.is123Prefix());
	}

	/**
	 * True when the cell holds content (a value or a formula), not only a format.
	 */
	public boolean isValue()
	{
		// A formula cell counts as content even while its value is empty.
		return !isEmpty() || isFormula();
	}

	/** True for a logical value that is TRUE. */
	public boolean isTrue()
	{
		// The type is checked first, so getLogical is read only on a logical value.
		return isLogical() && getLogical();
	}

	public int getLastChangeCount()
	{
		return m_nChangeCount;
	}

	public void setLastChangeCount(int count)
	{
		m_nChangeCount = count;
	}

	/**
	 * Marks the formulas the cell holds as in use. A plain cell holds none; formula cells add their
	 * formula.
	 */
	public void visitFormula(boolean row, boolean col)
	{
	}
}
