package app.formula2;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.TextBuffer;

import R.CellFormat2;
import R.CellFormula2;
import R.CloneContext;
import R.DataPointInfo;
import R.FormulaParseException;
import R.Sheet;

import java.util.IdentityHashMap;

/**
 * The calc engine of a group of related books: reads formula text into formulas
 * (parse), keeps the formulas in a pool where equal formulas are shared (internFormula), writes
 * them back as text (unparse), keeps the formula cells and computes them again when something
 * changed (recalc), and moves the references of formulas when cells are inserted or deleted
 * (fixup). The parse goes through the builder that _getFormulaBuilder hands out.
 */
public class FixupContext extends CopyableBase
{
	public LocaleContext m_group;
	/** The book the engine was made for; it gives the copy contexts. */
	public DataPointInfo owner;
	/** The formula pool. */
	EntryHashTable formulas = new EntryHashTable();
	/** Free builders, linked through m_next. */
	protected ParserBase freeBuilder;

	/** The formula cells of the group, linked through m_next and m_prev. */
	FormulaCell m_firstCell;
	/** Cells to compute in the running recalculation, and those being computed. */
	private IdentityHashMap m_dirty = new IdentityHashMap();
	private IdentityHashMap m_calculating = new IdentityHashMap();

	/** State of a data-extension fixup: the row under the data and its columns. */
	boolean m_bResolvingDataExtensions;
	int dataRow;
	int dataCol1;
	int dataCol2;
	boolean dataExtended;

	/** The move being applied by fixup: source block, destination offset, cell positions. */
	private Sheet m_fixSheet;
	private int m_fixRow1, m_fixCol1, m_fixRow2, m_fixCol2, m_fixDRows, m_fixDCols;
	private int m_fixOldRow, m_fixOldCol, m_fixNewRow, m_fixNewCol;

	public FixupContext()
	{
	}

	/**
	 * Sets the book the engine belongs to and the locale group it reads and writes formulas in.
	 */
	public void init(DataPointInfo book, LocaleContext group)
	{
		owner = book;
		m_group = group;
	}

	/** Takes over the locale group and book of the engine copied from. */
	protected void process(CopySource source, CopyContext context)
	{
		FixupContext src = (FixupContext) source;
		m_group = src.m_group;
		if (owner == null)
			owner = src.owner;
	}

	/**
	 * Hands out a formula builder; give it back with freeBuilder.
	 */
	public ParserBase _getFormulaBuilder()
	{
		ParserBase builder = freeBuilder;
		if (builder == null)
			return new ParserBase(this);
		freeBuilder = builder.m_next;
		builder.m_next = null;
		return builder;
	}

	public void freeBuilder(ParserBase builder)
	{
		builder.m_next = freeBuilder;
		freeBuilder = builder;
	}

	/**
	 * Returns the pooled formula equal to builder, pooling builder when there is none.
	 */
	public HashBuilder internFormula(HashBuilder builder)
	{
		return formulas.addOrGet(builder);
	}

	public boolean isResolvingDataExtensions()
	{
		return m_bResolvingDataExtensions;
	}

	// {{{ text

	/**
	 * Reads formula text (with or without the leading '=') as entered in the cell at row, col of
	 * sheet. Throws FormulaParseException when the text is not a formula.
	 */
	public CellFormula2 parse(String text, DataPointInfo book, Sheet sheet, int row, int col,
		int flags, short[] position, LocaleFormat bli) throws FormulaParseException
	{
		if (bli == null)
			bli = m_group.getBasicLocaleInfo();
		ParserBase builder = _getFormulaBuilder();
		try
		{
			return new FormulaParser(this, builder, book != null ? book : sheet.m_book, sheet, row, col, bli).parse(text);
		}
		finally
		{
			freeBuilder(builder);
		}
	}

	/**
	 * Writes the formula as text, as seen from the cell at row, col, with a leading '='.
	 */
	public TextBuffer unparse(CellFormula2 formula, DataPointInfo book, Sheet sheet, int row, int col, LocaleFormat bli)
	{
		if (bli == null)
			bli = m_group.getBasicLocaleInfo();
		UnparseContext uc = new UnparseContext(this, bli, book, sheet, row, col);
		TextBuffer text = uc.unparse((HashBuilder) formula);
		text.insert('=', 0);
		return text;
	}
	// }}}

	// {{{ formula cells and recalculation

	/**
	 * Makes a formula cell for row, col of sheet holding formula and keeps it in the engine's list
	 * of formula cells. The caller puts it into the sheet.
	 */
	public FormulaCell getFormulaCell(Sheet sheet, CellFormat2 format, int row, int col, CellFormula2 formula)
	{
		FormulaCell cell = new FormulaCell(sheet, format, row, col);
		cell.m_formula = (HashBuilder) formula;
		addFormulaCell(cell);
		return cell;
	}

	void addFormulaCell(FormulaCell cell)
	{
		cell.m_prev = null;
		cell.m_next = m_firstCell;
		if (m_firstCell != null)
			m_firstCell.m_prev = cell;
		m_firstCell = cell;
	}

	/** Takes a formula cell that left its sheet out of the engine's list. */
	public void release(FormulaCell cell)
	{
		if (cell.m_prev != null)
			cell.m_prev.m_next = cell.m_next;
		else if (m_firstCell == cell)
			m_firstCell = cell.m_next;
		if (cell.m_next != null)
			cell.m_next.m_prev = cell.m_prev;
		cell.m_next = cell.m_prev = null;
		m_dirty.remove(cell);
	}

	/** Whether the cell is still in a sheet: the sheet holds it at its row and column. */
	private static boolean isPlaced(FormulaCell cell)
	{
		return cell.m_sheet != null && cell.m_sheet.getCell(cell.m_iRow, cell.m_iCol) == cell;
	}

	/**
	 * Computes the formulas of the book's group again when something changed since the last
	 * recalculation.
	 */
	public void checkRecalc(DataPointInfo book, boolean flag, boolean flag1) throws InterruptedException
	{
		if (book.m_relatedBooks.isRecalcNeeded() && !book.m_bNeverRecalc)
			recalc(book, flag, flag1);
	}

	public void invalidateRecalc(DataPointInfo book)
	{
		book.m_relatedBooks.invalidateRecalc();
	}

	public boolean isNeedsRecalc(DataPointInfo book)
	{
		return book.m_relatedBooks.isRecalcNeeded();
	}

	/**
	 * Computes every formula cell of the group. A cell whose formula reads another formula cell
	 * computes that one first, so chains come out in order whatever the order of the list.
	 */
	public void recalc(DataPointInfo book, boolean flag, boolean flag1) throws InterruptedException
	{
		m_dirty.clear();
		for (FormulaCell c = m_firstCell; c != null; c = c.m_next)
			if (isPlaced(c))
				m_dirty.put(c, c);
		for (FormulaCell c = m_firstCell; c != null; c = c.m_next)
			calcIfDirty(c);
		m_dirty.clear();
		book.m_relatedBooks.validateRecalc();
	}

	/**
	 * Computes the formula of the cell at row, col of sheet.
	 */
	public void recalc(Sheet sheet, int row, int col)
	{
		R.Cell cell = sheet.getCell(row, col);
		if (cell instanceof FormulaCell)
		{
			m_dirty.put(cell, cell);
			calcIfDirty((FormulaCell) cell);
		}
	}

	/**
	 * Computes the cell when the running recalculation has not computed it yet. A cell met again
	 * while it is being computed refers to itself; it keeps its last value.
	 */
	void calcIfDirty(FormulaCell cell)
	{
		if (m_dirty.remove(cell) == null)
			return;
		m_calculating.put(cell, cell);
		try
		{
			EvalContext ec = new EvalContext(this);
			CellValue v = ec.run(cell.m_formula, cell.m_sheet, cell.m_iRow, cell.m_iCol);
			if (v.isRef() || v.isEitherArray())
				v.checkValue(ec);
			if (v.isEmpty())
				v.setValue(0.0);
			cell.assignFrom(v);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		finally
		{
			m_calculating.remove(cell);
		}
	}
	// }}}

	// {{{ fixup

	/**
	 * Cells of the block row1..row2, col1..col2 on sheets sheet1..sheet2 of book moved to the
	 * block whose top left is dRow1, dCol1 on book1's sheets: every reference into the moved block
	 * moves with it, and every formula cell in it is computed from its new place. Inserting rows
	 * at r moves the block from r to the last row down by their count.
	 */
	public void fixup(DataPointInfo book, int sheet1, int sheet2, int row1, int col1, int row2,
		int col2, DataPointInfo book1, int dSheet1, int dSheet2, int dRow1, int dCol1, int dRow2,
		int dCol2, int flags)
	{
		for (int s = sheet1; s <= sheet2; s++)
		{
			m_fixSheet = book.getSheetImpl(s);
			m_fixRow1 = row1;
			m_fixCol1 = col1;
			m_fixRow2 = row2;
			m_fixCol2 = col2;
			m_fixDRows = dRow1 - row1;
			m_fixDCols = dCol1 - col1;
			for (FormulaCell c = m_firstCell; c != null; c = c.m_next)
			{
				if (c.m_sheet != m_fixSheet)
					continue;
				m_fixOldRow = c.m_iRow;
				m_fixOldCol = c.m_iCol;
				if (c.m_sheet == m_fixSheet && inBlock(c.m_iRow, c.m_iCol))
				{
					m_fixNewRow = c.m_iRow + m_fixDRows;
					m_fixNewCol = c.m_iCol + m_fixDCols;
				}
				else
				{
					m_fixNewRow = c.m_iRow;
					m_fixNewCol = c.m_iCol;
				}
				HashBuilder copy = c.m_formula.copyWith(owner.getNullCopyInfo());
				for (FormulaToken t = copy.m_firstToken; t != null; t = t.m_next)
					t.fixup(this);
				c.m_formula = internFormula(copy);
				c.setRC(m_fixNewRow, m_fixNewCol);
			}
		}
		m_fixSheet = null;
		book.m_relatedBooks.invalidateRecalc();
	}

	private boolean inBlock(int row, int col)
	{
		return row >= m_fixRow1 && row <= m_fixRow2 && col >= m_fixCol1 && col <= m_fixCol2;
	}

	private int fixRow(int stored, boolean relative, int col)
	{
		int row = relative ? (stored + m_fixOldRow) & 0xfffff : stored;
		if (inBlock(row, col))
			row += m_fixDRows;
		return relative ? (row - m_fixNewRow) & 0xfffff : row;
	}

	private int fixCol(int stored, boolean relative, int row)
	{
		int col = relative ? (stored + m_fixOldCol) & 0x3fff : stored;
		if (inBlock(row, col))
			col += m_fixDCols;
		return relative ? (col - m_fixNewCol) & 0x3fff : col;
	}

	/** Moves a cell reference of the formula being fixed up. */
	public void visit(ReferenceToken t)
	{
		int row = t.m_bRowRelative ? (t.m_iRow + m_fixOldRow) & 0xfffff : t.m_iRow;
		int col = t.m_bColRelative ? (t.m_iCol + m_fixOldCol) & 0x3fff : t.m_iCol;
		t.m_iRow = fixRow(t.m_iRow, t.m_bRowRelative, col);
		t.m_iCol = (short) fixCol(t.m_iCol, t.m_bColRelative, row);
	}

	/** Moves an area reference of the formula being fixed up, each corner on its own. */
	public void fixupReference(AreaToken2 t)
	{
		int r1 = t.m_bRow1Relative ? (t.m_iRow1 + m_fixOldRow) & 0xfffff : t.m_iRow1;
		int c1 = t.m_bCol1Relative ? (t.m_iCol1 + m_fixOldCol) & 0x3fff : t.m_iCol1;
		int r2 = t.m_bRow2Relative ? (t.m_iRow2 + m_fixOldRow) & 0xfffff : t.m_iRow2;
		int c2 = t.m_bCol2Relative ? (t.m_iCol2 + m_fixOldCol) & 0x3fff : t.m_iCol2;
		t.m_iRow1 = fixRow(t.m_iRow1, t.m_bRow1Relative, c1);
		t.m_iCol1 = (short) fixCol(t.m_iCol1, t.m_bCol1Relative, r1);
		t.m_iRow2 = fixRow(t.m_iRow2, t.m_bRow2Relative, c2);
		t.m_iCol2 = (short) fixCol(t.m_iCol2, t.m_bCol2Relative, r2);
	}

	/** Moves the anchor of an array formula with its cells. */
	public void visit(AreaToken t)
	{
		if (inBlock(t.m_iRow1, t.m_iCol1))
		{
			t.m_iRow1 += m_fixDRows;
			t.m_iRow2 += m_fixDRows;
			t.m_iCol1 += m_fixDCols;
			t.m_iCol2 += m_fixDCols;
		}
	}
	// }}}
}
