package app.formula2;

import app.codec.CollationBase;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.CopyableArray;
import app.codec.IntField;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.TextBuffer;

import R.BookCellIterator;
import R.Cell;
import R.CellFormat2;
import R.CellFormula2;
import R.CopyUtil2;
import R.DataPointInfo;
import R.DefinedName;
import R.FormulaParseException;
import R.Sheet;

import java.util.IdentityHashMap;

import workbook.SheetSet;

/**
 * The calc engine of a group of related books ({@link CopyUtil2}): reads formula text into
 * formulas (parse), keeps the formulas in a pool where equal formulas are shared (internFormula),
 * writes them back as text (unparse), keeps the formula cells and computes them again when
 * something changed (recalc), and moves the references of formulas when cells are inserted or
 * deleted (fixup). It also keeps the tables formulas share: the books referred to
 * ({@link ExternalBookRef}), the sheet spans in them ({@link ExternSheetRef}), and the shared
 * names and their references of pivot formulas. The parse goes through the builder that
 * _getFormulaBuilder hands out.
 */
public class FixupContext extends CopyableBase
{
	public LocaleContext m_group;
	/** The books of the group. */
	public CopyUtil2 bookList;
	/** The first book of the group; it gives the copy info of copies within the engine. */
	public DataPointInfo owner;
	/** The formula pool. */
	EntryHashTable formulas = new EntryHashTable();
	/** Free builders, linked through m_next. */
	protected ParserBase freeBuilder;

	/** The books formulas refer to, the group's own books included. */
	CopyableArray supBooks;
	/** The sheet spans of those books that formulas refer to. */
	CopyableArray externSheets;
	/** The shared names (groupings and virtual names) of pivot formulas. */
	public CopyableArray nameTable;
	/** The references to shared names. */
	public CopyableArray vrefTable;
	/** Set when a formula refers to a sheet span that lies outside every book. */
	public boolean externUsed;
	/** The shared names changed since the names were last checked. */
	private boolean m_bSharedNamesValid = true;
	/** Listener told of each shared-name reference made while resolving data extensions. */
	R.NameResolver.BuilderListener m_vrefListener;

	/** The formula cells of the group, linked through m_next and m_prev. */
	FormulaCell m_firstCell;
	/** Cells the running recalculation has still to compute. */
	private IdentityHashMap m_dirty = new IdentityHashMap();

	/**
	 * State of a data-extension fixup: the first row of the data, its columns, and whether the data
	 * grew; areas that end just above the data keep their place.
	 */
	boolean m_bResolvingDataExtensions;
	int dataRow;
	int dataCol1;
	int dataCol2;
	boolean dataExtended;

	/** Set while fixup runs: area anchors then compare by identity. */
	private static boolean s_bFixupMode;

	/** The move being applied by fixup: source block, destination offset, cell positions. */
	private Sheet m_fixSheet;
	private int m_fixSheetIndex;
	private DataPointInfo m_fixBook;
	/**
	 * The offsets are destination minus source. A negative offset means the block moved up or
	 * left, which is what shrinkRow and shrinkCol test.
	 */
	private int m_fixRow1, m_fixCol1, m_fixRow2, m_fixCol2, m_fixDRows, m_fixDCols;
	/**
	 * This is the old and new position of the formula's own cell. Relative references are decoded
	 * with the old position and encoded with the new one.
	 */
	private int m_fixOldRow, m_fixOldCol, m_fixNewRow, m_fixNewCol;

	public FixupContext()
	{
		initTables();
	}

	/**
	 * Makes the engine the engine of the group of books, reading and writing formulas in the
	 * locale group.
	 */
	public void init(CopyUtil2 books, LocaleContext group)
	{
		bookList = books;
		m_group = group;
		// An empty group leaves owner null, while fixupFormula and fixupRefsTo read owner's copy
		// info.
		owner = books.getBookCount() > 0 ? books.getBook(0) : null;
	}

	/** Starts the shared tables empty. */
	public void initTables()
	{
		supBooks = new CopyableArray(ExternalBookRef.class);
		externSheets = new CopyableArray(ExternSheetRef.class);
		nameTable = new CopyableArray(NamedObjectHolder.class);
		vrefTable = new CopyableArray(SharedNameRef.class);
	}

	/** Takes over the locale group and books of the engine copied from. */
	protected void process(CopySource source, CopyContext context)
	{
		FixupContext src = (FixupContext) source;
		m_group = src.m_group;
		// Books and owner are taken from the source only when unset, so an engine bound with init
		// keeps its own group.
		if (bookList == null)
			bookList = src.bookList;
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
		// The builder is unlinked, so a handed-out builder holds no reference into the free list.
		builder.m_next = null;
		return builder;
	}

	public void freeBuilder(ParserBase builder)
	{
		// A builder given back twice would sit in the list twice and be handed to two callers at
		// once.
		builder.m_next = freeBuilder;
		freeBuilder = builder;
	}

	/**
	 * Returns the pooled formula equal to builder, pooling builder when there is none.
	 */
	public HashBuilder internFormula(HashBuilder builder)
	{
		// Callers must keep the returned formula, not builder, so that equal formulas stay one
		// shared object.
		return formulas.addOrGet(builder);
	}

	public boolean isResolvingDataExtensions()
	{
		return m_bResolvingDataExtensions;
	}

	/** Whether a fixup is running. */
	static boolean isFixupMode()
	{
		return s_bFixupMode;
	}

	// {{{ books and sheet spans

	/**
	 * The entry of the book formulas refer to: an open book by its object, a closed one by its
	 * name (flagged marks the add-in pseudo book). The entry is made when there is none.
	 */
	public ExternalBookRef getExternalBook(DataPointInfo book, boolean flagged, String name)
	{
		// Newer entries are searched first, and the first match wins.
		for (int i = supBooks.getSize(); --i >= 0;)
		{
			ExternalBookRef ref = (ExternalBookRef) supBooks.getObject(i);
			if (ref.matchesBook(book, flagged, name))
				return ref;
		}
		ExternalBookRef ref = new ExternalBookRef(this);
		ref.book = book;
		ref.flagged = flagged;
		ref.setName(name);
		// The entry is bound to the current books at once, so it works before the next
		// checkSupBooks.
		ref.refreshBinding(m_group);
		supBooks.add(ref);
		return ref;
	}

	/**
	 * The shared entry for the sheets first to last of the book; -1 marks a sheet that no longer
	 * exists, -2 the book itself (for book-level names).
	 */
	public ExternSheetRef getExternSheet(ExternalBookRef book, int first, int last)
	{
		return (ExternSheetRef) externSheets.makeNew(new ExternSheetRef(book, first, last));
	}

	/** The entry for the sheets first to last of one of the group's books. */
	public ExternSheetRef getExternSheet(DataPointInfo book, int first, int last)
	{
		return getExternSheet(getExternalBook(book, false, null), first, last);
	}

	public ExternSheetRef getExternSheet(int i)
	{
		return (ExternSheetRef) externSheets.getObject(i);
	}

	public int getExternSheetCount()
	{
		return externSheets.getSize();
	}

	/**
	 * Brings the book entries up to date with the books: sheets added, deleted, moved or renamed
	 * since, and books opened or closed.
	 */
	public void checkSupBooks()
	{
		for (int i = 0; i < supBooks.getSize(); i++)
			((ExternalBookRef) supBooks.getObject(i)).refreshBinding(m_group);
	}
	// }}}

	// {{{ shared names of pivot formulas

	/**
	 * Brings the table of shared names up to date before names are read from it, after shared-name
	 * references were made or copied into the engine.
	 */
	public void checkSharedGroupings()
	{
		checkSharedNames();
	}

	public void checkSharedVirtualNames()
	{
		checkSharedNames();
	}

	/**
	 * Drops from the table the shared names that no shared-name reference uses any more.
	 */
	private void checkSharedNames()
	{
		// Nothing changed since the last check, so there is nothing to drop.
		if (m_bSharedNamesValid)
			return;
		// The walk goes backwards, so delete(i, 1) does not shift the entries still to be visited.
		for (int i = nameTable.getSize(); --i >= 0;)
		{
			NamedObjectHolder holder = (NamedObjectHolder) nameTable.getObject(i);
			boolean used = false;
			// The scan stops at the first user. Null slots count as not using the holder.
			for (int j = vrefTable.getSize(); --j >= 0 && !used;)
			{
				SharedNameRef ref = (SharedNameRef) vrefTable.getObject(j);
				used = ref != null && (ref.m_grouping == holder || ref.m_name == holder);
			}
			if (!used)
				nameTable.delete(i, 1);
		}
		m_bSharedNamesValid = true;
	}

	/** Marks the shared names to be checked again before they are next read. */
	public void invalidateSharedVirtualNames()
	{
		m_bSharedNamesValid = false;
	}

	/** Tells the listener registered for data-extension resolving of a new reference. */
	void fireCreateVRef(SharedNameRef ref)
	{
		if (m_vrefListener != null)
			m_vrefListener.onCreate(ref);
	}

	/**
	 * Whether the character can start a name: a letter, '_' or '\' (the rule of defined names).
	 */
	public boolean isValidNameFirstChar(CollationBase collation, short weight)
	{
		return collation.isLetter(weight) || weight == '_' || weight == '\\';
	}

	/** Whether the character can appear in a name after the first one. */
	public boolean isValidNameChar(CollationBase collation, short weight)
	{
		return collation.isLetterOrDigit(weight) || weight == '_' || weight == '.' || weight == '\\' || weight == '?';
	}
	// }}}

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
		if (book == null && sheet != null)
			book = sheet.m_book;
		// The finally block returns the builder whether the parse succeeds or throws.
		ParserBase builder = _getFormulaBuilder();
		try
		{
			return new FormulaParser(this, builder, book, sheet, row, col, bli).parse(text, null);
		}
		catch (FormulaParseException e)
		{
			// The error position goes into position[0], cast to short. A null or empty array skips
			// it.
			if (position != null && position.length > 0)
				position[0] = (short) e.getPosition();
			throw e;
		}
		finally
		{
			freeBuilder(builder);
		}
	}

	/**
	 * Reads formula text as the array formula of range, as entered in its top left cell of sheet:
	 * the formula's first token holds the range.
	 */
	public CellFormula2 parseArray(String text, Sheet sheet, R.CellRange range, LocaleFormat bli) throws FormulaParseException
	{
		ParserBase builder = _getFormulaBuilder();
		try
		{
			// The range's top left cell is where relative references are read from. sheet must not
			// be null.
			return new FormulaParser(this, builder, sheet.m_book, sheet, range.getRow1(), range.getCol1(),
				bli != null ? bli : m_group.getBasicLocaleInfo()).parse(text, range);
		}
		finally
		{
			freeBuilder(builder);
		}
	}

	public CellFormula2 parse(IntField text, DataPointInfo book, Sheet sheet, int row, int col,
		int flags, short[] position, LocaleFormat bli) throws FormulaParseException
	{
		return parse(text.toString(), book, sheet, row, col, flags, position, bli);
	}

	public CellFormula2 parse(TextBuffer text, DataPointInfo book, Sheet sheet, int row, int col,
		int flags, short[] position, LocaleFormat bli) throws FormulaParseException
	{
		return parse(text.toString(), book, sheet, row, col, flags, position, bli);
	}

	/**
	 * Writes the formula as text, as seen from the cell at row, col, without a leading '='.
	 */
	public TextBuffer unparse(CellFormula2 formula, DataPointInfo book, Sheet sheet, int row, int col, LocaleFormat bli)
	{
		return unparse(formula, book, sheet, row, col, bli, 0);
	}

	/**
	 * As unparse, with the option bits of UnparseContext.m_flags (0x40000 writes numbers in their
	 * exact form).
	 */
	public TextBuffer unparse(CellFormula2 formula, DataPointInfo book, Sheet sheet, int row, int col, LocaleFormat bli, int flags)
	{
		if (bli == null)
			bli = m_group.getBasicLocaleInfo();
		if (book == null && sheet != null)
			book = sheet.m_book;
		// Book entries are refreshed first, so the sheet and book names written are current.
		checkSupBooks();
		UnparseContext uc = new UnparseContext(this, bli, book, sheet, row, col);
		uc.m_flags = flags;
		return uc.unparse((HashBuilder) formula);
	}
	// }}}

	// {{{ evaluation

	/**
	 * A value for a caller to keep evaluation results in (it copies the results of evaluate into
	 * it): outside any evaluation stack, reading numbers and texts in the group's locale.
	 */
	public CellValue getValue()
	{
		return new CellValue(null, m_group);
	}

	/**
	 * Evaluates the formula as if it stood in the cell at row, col of sheet and returns its result:
	 * a value, or the reference or array the formula yields (with asValue, always a value).
	 */
	public CellValue evaluate(CellFormula2 formula, Sheet sheet, int row, int col, boolean asValue)
	{
		EvalContext ec = new EvalContext(this);
		CellValue result = new CellValue();
		try
		{
			CellValue v = ec.run((HashBuilder) formula, sheet, row, col);
			if (asValue)
				v.checkValue(ec);
			// The result is copied into a new CellValue that the caller owns.
			result.assign(v);
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored and the caller gets an error value instead of the
			// exception.
			Thread.currentThread().interrupt();
			result.setError(3);
		}
		return result;
	}

	/**
	 * Reads and evaluates formula text in the cell at row, col of sheet.
	 */
	public CellValue evaluate(String text, Sheet sheet, int row, int col, boolean asValue, LocaleFormat bli) throws FormulaParseException
	{
		// sheet must not be null, because its book is read here.
		return evaluate(parse(text, sheet.m_book, sheet, row, col, 0, null, bli), sheet, row, col, asValue);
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
		// Cells are pushed at the head, so the most recently added cell comes first.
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
		// The links are cleared, so releasing the cell a second time leaves the list as is.
		cell.m_next = cell.m_prev = null;
		// The cell is also dropped from a running recalculation, so calcIfDirty will not compute
		// it.
		m_dirty.remove(cell);
	}

	/**
	 * Rebuilds the list of formula cells from the sheets of the group's books, so that it holds the
	 * cells that are there now, copies and undone cells included. With place set each cell takes
	 * the row and column it is found at; a fixup keeps the ones the cells had before they moved.
	 */
	private void collectFormulaCells(boolean place)
	{
		// The old links are cut first, so cells no longer in any sheet fall out of the list.
		for (FormulaCell c = m_firstCell; c != null;)
		{
			FormulaCell next = c.m_next;
			c.m_next = c.m_prev = null;
			c = next;
		}
		m_firstCell = null;
		// Everything is walked last to first and each cell is pushed at the head, so the list ends
		// in first-to-last order.
		for (int b = bookList.getBookCount(); --b >= 0;)
		{
			DataPointInfo book = bookList.getBook(b);
			for (int s = book.getSheetCount(); --s >= 0;)
			{
				Sheet sheet = book.getSheetImpl(s);
				for (int r = sheet.getRow2(); r >= 0; r--)
				{
					R.CellRow row = sheet.getRow(r);
					if (row == null)
						continue;
					for (int c = row.getCell2(); c >= 0; c--)
					{
						Cell cell = row.getCell(c);
						if (cell instanceof FormulaCell)
						{
							FormulaCell fc = (FormulaCell) cell;
							if (place)
								fc.setRC(r, c);
							addFormulaCell(fc);
						}
					}
				}
			}
		}
	}

	/** Whether the cell is still in a sheet: the sheet holds it at its row and column. */
	private static boolean isPlaced(FormulaCell cell)
	{
		// A cell removed or overwritten in its sheet is no longer the object at its own position.
		return cell.m_sheet != null && cell.m_sheet.getCell(cell.m_iRow, cell.m_iCol) == cell;
	}

	/**
	 * Computes the formulas of the book's group again when something changed since the last
	 * recalculation.
	 */
	public void checkRecalc(DataPointInfo book, boolean flag, boolean flag1) throws InterruptedException
	{
		// Books with m_bNeverRecalc are not recalculated here, even when the group is stale.
		if (book.m_relatedBooks.isRecalcNeeded() && !book.m_bNeverRecalc)
			recalc(book, flag, flag1);
	}

	public void invalidateRecalc(DataPointInfo book)
	{
		book.m_relatedBooks.invalidateRecalc();
	}

	/**
	 * Computes every formula cell of the group. A cell whose formula reads another formula cell
	 * computes that one first, so chains come out in order whatever the order of the list.
	 */
	public void recalc(DataPointInfo book, boolean flag, boolean flag1) throws InterruptedException
	{
		// References to sheets by place follow sheets inserted, deleted or moved since.
		checkSupBooks();
		// With place true, each cell takes the position it is found at, so evaluation uses current
		// coordinates.
		collectFormulaCells(true);
		m_dirty.clear();
		// Only cells still in a sheet are marked. Unmarked cells are skipped by calcIfDirty.
		for (FormulaCell c = m_firstCell; c != null; c = c.m_next)
			if (isPlaced(c))
				m_dirty.put(c, c);
		// Cells already computed through another cell's look-ahead are no longer dirty and return
		// at once.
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
		Cell cell = sheet.getCell(row, col);
		if (cell instanceof FormulaCell)
		{
			// The cell is marked first, because calcIfDirty computes only dirty cells.
			m_dirty.put(cell, cell);
			calcIfDirty((FormulaCell) cell);
		}
	}

	/**
	 * Computes the cell when the running recalculation has not computed it yet: first the formula
	 * cells it reads (the look-ahead of the dependency scan), then its own formula. A cell met
	 * again while it is being computed refers to itself; it keeps its last value.
	 */
	void calcIfDirty(FormulaCell cell)
	{
		// Removing the cell before computing it is what ends self-references: meeting it again
		// finds it gone and returns, and the cell keeps its last value.
		if (m_dirty.remove(cell) == null)
			return;
		try
		{
			EvalContext ec = new EvalContext(this);
			ec.look(cell.m_formula, cell.m_sheet, cell.m_iRow, cell.m_iCol);
			CellValue v = ec.run(cell.m_formula, cell.m_sheet, cell.m_iRow, cell.m_iCol);
			if (cell.isArrayFormula())
			{
				// Each cell of an array formula takes its element of the result.
				ec.m_bUseArrayIteratorIndexes = true;
				// A cell at C5 of an array anchored at B3 takes row index 2 and column index 1.
				// The indexes are set after run and take effect in the checkValue below.
				ec.m_iArrayIteratorRowIndex = cell.m_iRow - cell.m_formula.getArrayRow1();
				ec.m_iArrayIteratorColIndex = cell.m_iCol - cell.m_formula.getArrayCol1();
			}
			if (v.isRef() || v.isEitherArray())
				v.checkValue(ec);
			// An empty result is stored as 0.
			if (v.isEmpty())
				v.setValue(0.0);
			cell.assignFrom(v);
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is kept for the caller. The cell is not assigned and keeps its
			// old value.
			Thread.currentThread().interrupt();
		}
	}
	// }}}

	// {{{ undo of the engine's state

	/**
	 * The engine's undo step for an edit of the whole book: it keeps the engine's tables and the
	 * formulas that refer to the book by sheet, and puts them back on undo.
	 */
	public R.UndoStep getUndoableBookEdit(DataPointInfo book)
	{
		return UndoableEdit.getBookEdit(book);
	}

	/** Brings the tables formulas share up to date: the book entries and the shared names. */
	public void checkEverything()
	{
		checkSupBooks();
		checkSharedNames();
	}

	/**
	 * Walks the formula holders of the group's books: the formula cells, the conditional formats
	 * and shapes of each sheet, then the names and the validation rules.
	 */
	public BookCellIterator getFormulaIterator()
	{
		return new BookCellIterator(bookList);
	}

	/**
	 * Marks hit what an edit of book touches: the sheets of it in sheets (the whole book, its
	 * book-level names included, when sheets is null), the sheet spans on a hit sheet, and the
	 * formulas of the group that refer through such a span. An undo step saves the hit formulas.
	 */
	void markHits(DataPointInfo book, SheetSet sheets)
	{
		// Entries of other books lose their hits. An entry of the book gets a sheet-level hit when
		// sheets is given, and a whole-book hit otherwise.
		for (int i = supBooks.getSize(); --i >= 0;)
		{
			ExternalBookRef ref = (ExternalBookRef) supBooks.getObject(i);
			if (ref.book == book && sheets != null)
				ref.setHit(true, sheets);
			else
				ref.setHit(ref.book == book);
		}
		// Span hits are derived from the book entries, so those are marked first.
		for (int i = getExternSheetCount(); --i >= 0;)
			getExternSheet(i).checkHit();
		BookCellIterator it = getFormulaIterator();
		for (boolean more = it.first(false); more; more = it.next())
		{
			HashBuilder f = (HashBuilder) it.getFormulaContainer().getFormula();
			if (f != null)
				f.checkHit();
		}
	}

	/**
	 * Makes this engine's state that of source, for undo (UndoableEdit): each entry of the tables
	 * of books and sheet spans takes the contents of the entry at its index in source, so that a
	 * rollback puts the saved contents back into the very entries formulas refer to, and the
	 * formulas of source's pool move into this pool (the source's pool is cleared afterwards).
	 */
	public void copy(CopySource source, CopyContext context)
	{
		FixupContext src = (FixupContext) source;
		process(src, context);
		copyEntries(supBooks, src.supBooks, context);
		copyEntries(externSheets, src.externSheets, context);
		formulas.addAll(src.formulas);
	}

	private static void copyEntries(CopyableArray dst, CopyableArray src, CopyContext context)
	{
		// dst grows to the source's size but never shrinks. Its extra entries keep their contents.
		int n = src.getSize();
		if (dst.getSize() < n)
			dst.setSize(n, false);
		for (int i = 0; i < n; i++)
		{
			Copyable s = (Copyable) src.getObject(i);
			Copyable d = (Copyable) dst.getObject(i);
			// A null slot in the source leaves dst's entry as it is.
			if (s == null)
				continue;
			if (d == null)
				dst.setObject(i, d = s.newInstance(context));
			// Copying into the existing object keeps the identity that formulas point to.
			d.copy(s, context);
		}
	}
	// }}}

	// {{{ fixup

	/**
	 * Cells of the block row1..row2, col1..col2 on sheets sheet1..sheet2 of book moved to the
	 * block whose top left is dRow1, dCol1 on book1's sheets: every reference into the moved block
	 * moves with it, in the formulas of cells and of defined names, and every formula cell in the
	 * block moves with its cell. Inserting rows at r moves the block from r to the last row down by
	 * their count; deleting them moves the block below them up.
	 */
	public void fixup(DataPointInfo book, int sheet1, int sheet2, int row1, int col1, int row2,
		int col2, DataPointInfo book1, int dSheet1, int dSheet2, int dRow1, int dCol1, int dRow2,
		int dCol2, int flags)
	{
		// The flag is static, so every engine sees it. It is cleared in finally even when a
		// formula throws.
		s_bFixupMode = true;
		try
		{
			// With place false, cells keep their stored positions from before the move, which the
			// loops below compare with the block.
			collectFormulaCells(false);
			for (int s = sheet1; s <= sheet2; s++)
			{
				m_fixBook = book;
				m_fixSheetIndex = s;
				m_fixSheet = book.getSheetImpl(s);
				m_fixRow1 = row1;
				m_fixCol1 = col1;
				m_fixRow2 = row2;
				m_fixCol2 = col2;
				// Inserting 3 rows at row 10 gives row1 = 10 and dRow1 = 13, so m_fixDRows is 3
				// and a cell at row 12 moves to 15.
				m_fixDRows = dRow1 - row1;
				m_fixDCols = dCol1 - col1;
				for (FormulaCell c = m_firstCell; c != null; c = c.m_next)
				{
					// Cells on other sheets keep their place, but their formulas can still refer
					// to the fixed sheet by name.
					boolean here = c.m_sheet == m_fixSheet;
					// Old and new default to the cell's own position, so the relative references
					// of a cell that stays are decoded and encoded alike.
					m_fixOldRow = m_fixNewRow = c.m_iRow;
					m_fixOldCol = m_fixNewCol = c.m_iCol;
					if (here && inBlock(c.m_iRow, c.m_iCol))
					{
						m_fixNewRow = c.m_iRow + m_fixDRows;
						m_fixNewCol = c.m_iCol + m_fixDCols;
					}
					// The formula is fixed up before setRC, while m_fixOld* and m_fixNew* still
					// hold where the cell was and where it goes.
					c.m_formula = fixupFormula(c.m_formula, here);
					c.setRC(m_fixNewRow, m_fixNewCol);
				}
				// Names and shape formulas have no cell of their own. A zero position makes their
				// relative parts count from row 0, column 0.
				m_fixOldRow = m_fixNewRow = m_fixOldCol = m_fixNewCol = 0;
				for (int b = 0; b < bookList.getBookCount(); b++)
				{
					DataPointInfo other = bookList.getBook(b);
					for (int n = other.getDefinedNameCount(); --n >= 0;)
					{
						DefinedName name = other.getDefinedName(n);
						// A book-level name (null sheet) is treated as being on the fixed sheet
						// for its plain references.
						if (name != null && name.m_formula != null)
							name.m_formula = fixupFormula((HashBuilder) name.m_formula, name.m_sheet == m_fixSheet || name.m_sheet == null);
					}
					// Shapes of every book of the group are visited. Only those on the fixed sheet
					// move plain references.
					fixupShapeFormulas(other);
				}
			}
		}
		finally
		{
			s_bFixupMode = false;
			m_fixSheet = null;
			m_fixBook = null;
		}
		// Positions changed, so the group has to be computed again.
		book.m_relatedBooks.invalidateRecalc();
	}

	/**
	 * Moves the references of the formulas that the shapes on the book's sheets keep (a form
	 * control's linked cell and input range).
	 */
	private void fixupShapeFormulas(DataPointInfo book)
	{
		for (int s = 0; s < book.getSheetCount(); s++)
		{
			Sheet sheet = book.getSheetImpl(s);
			if (sheet == null || !sheet.hasDrawing())
				continue;
			app.drawing.shapes.Drawing drawing = sheet.getDrawingImpl();
			for (int i = 0; i < drawing.getShapeCount(); i++)
			{
				R.ShapeFormulas formulas = drawing.getShapeImpl(i).m_cd;
				for (int n = formulas != null ? formulas.getFormulaCount() : 0; --n >= 0;)
				{
					R.FormulaHolder holder = formulas.getFormulaContainer(n);
					if (holder != null && holder.getFormula() != null)
						holder.swapFormula(fixupFormula((HashBuilder) holder.getFormula(), sheet == m_fixSheet));
				}
			}
		}
	}

	/**
	 * The formula with its references moved: a copy is fixed up and pooled in place of the old one
	 * when a reference changed. onSheet tells whether plain references of the formula point into
	 * the sheet being fixed up.
	 */
	private HashBuilder fixupFormula(HashBuilder formula, boolean onSheet)
	{
		// The work is done on a copy, because the pooled original may be shared by other holders.
		HashBuilder copy = formula.copyWith(owner.getNullCopyInfo());
		// The token callbacks read this field, since they get no onSheet argument.
		m_bFixSheetOfFormula = onSheet;
		boolean replaced = false;
		for (FormulaToken t = copy.m_firstToken; t != null; t = t.m_next)
		{
			// The flag is reset for each token, so a deletion in one reference does not replace
			// the next.
			m_bRefDeleted = false;
			t.fixup(this);
			if (m_bRefDeleted)
			{
				// The loop goes on after the last token put in, so the error value and operator
				// are not fixed up again.
				t = replaceDeletedRef(copy, t);
				replaced = true;
			}
		}
		if (replaced)
			copy.recomputeFlags();
		// The stored hash no longer matches the moved tokens, so it is cleared.
		copy.m_iHash = 0;
		// When nothing changed, the old formula is kept and its holders keep the same pooled
		// object.
		return copy.equalsTokens(formula) ? formula : internFormula(copy);
	}

	/** Set by the fixup of a reference all of whose cells were deleted. */
	private boolean m_bRefDeleted;

	/**
	 * Puts the #REF! error in place of the reference t of the formula; a token that also applies an
	 * operator to the cell it reads (app.formula's AddRefPtg and the like) is followed by that
	 * operator. Returns the last token put in.
	 */
	private static FormulaToken replaceDeletedRef(HashBuilder formula, FormulaToken t)
	{
		app.codec.CellValue error = new app.codec.CellValue();
		error.setError(4);
		// The error token keeps the attributes of the reference it replaces.
		FormulaToken e = new ValueToken(error, t.getAttributes());
		formula.m_firstToken = ParserBase.replaceTokenInList(formula.m_firstToken, t, e);
		FormulaToken op = fusedOperator(t);
		if (op == null)
			return e;
		// The operator is spliced in right after the error value, so the expression still applies
		// it.
		op.m_next = e.m_next;
		e.m_next = op;
		return op;
	}

	/** The operator a reference token of app.formula applies to the cell it reads, or null. */
	private static FormulaToken fusedOperator(FormulaToken t)
	{
		// A fused reference token stands for a reference followed by its operator. Here the
		// operator is rebuilt as a separate token.
		if (t instanceof app.formula.AddRefPtg)
			return new FormulaToken((short) 3, 0);
		if (t instanceof app.formula.SubRefPtg)
			return new FormulaToken((short) 4, 0);
		if (t instanceof app.formula.MultiplyByRefToken)
			return new FormulaToken((short) 5, 0);
		if (t instanceof app.formula.DivideByRefToken)
			return new FormulaToken((short) 6, 0);
		if (t instanceof app.formula.NegRefPtg)
			return new FormulaToken((short) 19, 0);
		int func = t instanceof app.formula.SqrtRefPtg ? 20 : t instanceof app.formula.AbsRefToken ? 24
			: t instanceof app.formula.NormsDistRefPtg ? 294 : -1;
		return func < 0 ? null : new FixedArgFunctionToken(BuiltinFunction.getFunc(func), (short) 65, 0);
	}

	/** Whether the plain references of the formula being fixed up point into the fixed sheet. */
	private boolean m_bFixSheetOfFormula;

	private boolean inBlock(int row, int col)
	{
		return row >= m_fixRow1 && row <= m_fixRow2 && col >= m_fixCol1 && col <= m_fixCol2;
	}

	/**
	 * Whether the cell is one the moved block lands on without having been in it: a cell deleted,
	 * or pushed off the sheet, by the move.
	 */
	private boolean isOverwritten(int row, int col)
	{
		// The destination is the source block shifted by the offsets, less the cells that were in
		// the source. Deleting rows 5..6 moves the block from row 7 up by 2, so it lands from row
		// 5 and rows 5 and 6 are overwritten.
		return row >= m_fixRow1 + m_fixDRows && row <= m_fixRow2 + m_fixDRows
			&& col >= m_fixCol1 + m_fixDCols && col <= m_fixCol2 + m_fixDCols && !inBlock(row, col);
	}

	/**
	 * Fixes the far corner (row, col) of an area whose stored row fixRow gave: when cells before the
	 * block were deleted and the corner lay in them, it goes to the last row kept above them, so the
	 * area shrinks. The same for columns with shrinkCol.
	 */
	private int shrinkRow(int stored, boolean relative, int row, int col, boolean onSheet)
	{
		// The corner changes only when three things hold: the area is on the fixed sheet, the
		// block moved up (negative offset), and the corner lies in overwritten cells.
		if (!onSheet || m_fixDRows >= 0 || !isOverwritten(row, col))
			return stored;
		// With rows 5..6 deleted (block from 7, offset -2), the corner goes to 7 - 2 - 1 = 4, the
		// last row kept above.
		row = m_fixRow1 + m_fixDRows - 1;
		// A relative corner is stored as an offset from the cell's new row. From new row 10, row 4
		// is stored as (4 - 10) & 0xfffff = 0xffffa.
		return relative ? (row - m_fixNewRow) & 0xfffff : row;
	}

	private int shrinkCol(int stored, boolean relative, int row, int col, boolean onSheet)
	{
		if (!onSheet || m_fixDCols >= 0 || !isOverwritten(row, col))
			return stored;
		col = m_fixCol1 + m_fixDCols - 1;
		// Columns use the 14-bit mask, as in fixCol.
		return relative ? (col - m_fixNewCol) & 0x3fff : col;
	}

	/**
	 * Moves the corners of an area reference, given as stored: each corner on its own, then the far
	 * corner back out of deleted cells. An area moves only when all its rows are in the block for a
	 * move across, all its columns for a move up or down; else it keeps its place. Returns the new
	 * stored rows and columns (row1, col1, row2, col2), or null, setting m_bRefDeleted, when all
	 * cells of the area were deleted.
	 */
	private int[] fixArea(int row1, int col1, int row2, int col2, boolean relRow1, boolean relCol1,
		boolean relRow2, boolean relCol2, boolean onSheet)
	{
		// Relative parts are stored as offsets from the formula's old cell and masked to 20-bit
		// rows and 14-bit columns, so they wrap. A stored row of 0xffffe from row 5 gives (0xffffe
		// + 5) & 0xfffff = 3, two rows up.
		int r1 = relRow1 ? (row1 + m_fixOldRow) & 0xfffff : row1;
		int c1 = relCol1 ? (col1 + m_fixOldCol) & 0x3fff : col1;
		int r2 = relRow2 ? (row2 + m_fixOldRow) & 0xfffff : row2;
		int c2 = relCol2 ? (col2 + m_fixOldCol) & 0x3fff : col2;
		// An area is deleted only when both of its corners were overwritten.
		if (onSheet && isOverwritten(r1, c1) && isOverwritten(r2, c2))
		{
			m_bRefDeleted = true;
			return null;
		}
		onSheet = onSheet && (m_fixDCols == 0 || r1 >= m_fixRow1 && r2 <= m_fixRow2)
			&& (m_fixDRows == 0 || c1 >= m_fixCol1 && c2 <= m_fixCol2);
		// Near corners are tested with c1 and r1 and far corners with c2 and r2. Only the far
		// corner can shrink.
		return new int[] { fixRow(row1, relRow1, c1, onSheet), fixCol(col1, relCol1, r1, onSheet),
			shrinkRow(fixRow(row2, relRow2, c2, onSheet), relRow2, r2, c2, onSheet),
			shrinkCol(fixCol(col2, relCol2, r2, onSheet), relCol2, r2, c2, onSheet) };
	}

	private int fixRow(int stored, boolean relative, int col, boolean onSheet)
	{
		int row = relative ? (stored + m_fixOldRow) & 0xfffff : stored;
		// col is the decoded column of the same corner, so a cell moves only when it lies in the
		// block in both directions.
		if (onSheet && inBlock(row, col))
			row += m_fixDRows;
		// The row is encoded again from the cell's new position, so a relative reference to a cell
		// that moved with its formula keeps its stored offset.
		return relative ? (row - m_fixNewRow) & 0xfffff : row;
	}

	private int fixCol(int stored, boolean relative, int row, boolean onSheet)
	{
		int col = relative ? (stored + m_fixOldCol) & 0x3fff : stored;
		if (onSheet && inBlock(row, col))
			col += m_fixDCols;
		return relative ? (col - m_fixNewCol) & 0x3fff : col;
	}

	/** Moves a cell reference of the formula being fixed up. */
	public void visit(ReferenceToken t)
	{
		int[] a = fixCell(t.m_iRow, t.m_iCol, t.m_bRowRelative, t.m_bColRelative, m_bFixSheetOfFormula);
		if (a != null)
		{
			t.m_iRow = a[0];
			t.m_iCol = (short) a[1];
		}
	}

	/**
	 * The stored row and column of a cell reference after the fixup, or null when the cell was
	 * overwritten (the reference is then marked deleted).
	 */
	private int[] fixCell(int storedRow, int storedCol, boolean rowRel, boolean colRel, boolean onSheet)
	{
		int row = rowRel ? (storedRow + m_fixOldRow) & 0xfffff : storedRow;
		int col = colRel ? (storedCol + m_fixOldCol) & 0x3fff : storedCol;
		if (onSheet && isOverwritten(row, col))
		{
			m_bRefDeleted = true;
			return null;
		}
		// fixRow gets the decoded column and fixCol the decoded row, so the whole cell is tested
		// against the block.
		return new int[] {fixRow(storedRow, rowRel, col, onSheet), fixCol(storedCol, colRel, row, onSheet)};
	}

	/** Moves an area reference of the formula being fixed up. */
	public void fixupReference(AreaToken2 t)
	{
		int[] a = fixArea(t.m_iRow1, t.m_iCol1, t.m_iRow2, t.m_iCol2, t.m_bRow1Relative, t.m_bCol1Relative,
			t.m_bRow2Relative, t.m_bCol2Relative, m_bFixSheetOfFormula);
		if (a != null)
		{
			t.m_iRow1 = a[0];
			t.m_iCol1 = (short) a[1];
			t.m_iRow2 = a[2];
			t.m_iCol2 = (short) a[3];
		}
	}

	/** Whether the sheet span of the reference is the sheet being fixed up. */
	private boolean isFixSheet(ExternSheetRef ref)
	{
		// Only a span of exactly the fixed sheet matches. A span over several sheets keeps its
		// cells.
		return ref.book.book == m_fixBook && ref.firstSheet == m_fixSheetIndex && ref.lastSheet == m_fixSheetIndex;
	}

	/** Moves a reference to a cell of a named sheet when that sheet is the one fixed up. */
	public void fixupRef3d(Ref3dToken t)
	{
		int[] a = fixCell(t.m_iRow, t.m_iCol, t.m_bRowRelative, t.m_bColRelative, isFixSheet(t.m_externSheet));
		if (a != null)
		{
			t.m_iRow = a[0];
			t.m_iCol = (short) a[1];
		}
	}

	/** Moves a reference to an area of a named sheet when that sheet is the one fixed up. */
	public void fixupReference(AreaReference t)
	{
		int[] a = fixArea(t.m_iRow1, t.m_iCol1, t.m_iRow2, t.m_iCol2, t.m_bRow1Relative, t.m_bCol1Relative,
			t.m_bRow2Relative, t.m_bCol2Relative, isFixSheet(t.m_externSheet));
		if (a != null)
		{
			t.m_iRow1 = a[0];
			t.m_iCol1 = (short) a[1];
			t.m_iRow2 = a[2];
			t.m_iCol2 = (short) a[3];
		}
	}

	/** Moves the anchor of an array formula with its cells. */
	public void visit(AreaToken t)
	{
		// The anchor is compared as stored, with no relative decoding. When its top left is in the
		// block, the whole array range moves by the same offsets.
		if (m_bFixSheetOfFormula && inBlock(t.m_iRow1, t.m_iCol1))
		{
			t.m_iRow1 += m_fixDRows;
			t.m_iRow2 += m_fixDRows;
			t.m_iCol1 += m_fixDCols;
			t.m_iCol2 += m_fixDCols;
		}
	}

	/**
	 * The sheets of book changed places: the sheet that was at index i is now at newIndexes[i], or
	 * was deleted when that is -1 (inserted sheets have no entry). References to the book's sheets
	 * follow their sheets: a span whose first or last sheet was deleted keeps the sheets of it that
	 * are left, a reference with none left gets #REF!. The sheet entries of the book are put in the
	 * book's new order, so that the next checkSupBooks, which binds sheets by place when their count
	 * is unchanged, finds them in step.
	 */
	public void fixupSheets(DataPointInfo book, int[] newIndexes)
	{
		for (int b = supBooks.getSize(); --b >= 0;)
		{
			ExternalBookRef ref = (ExternalBookRef) supBooks.getObject(b);
			// Entries out of step with the book's old sheets are bound by name by checkSupBooks.
			if (ref.book != book || ref.getSupSheetCount() != newIndexes.length)
				continue;
			for (int i = getExternSheetCount(); --i >= 0;)
			{
				ExternSheetRef esr = getExternSheet(i);
				// Spans of other books, spans below 0 and spans past the old sheet count are left
				// as they are.
				if (esr.book != ref || esr.firstSheet < 0 || esr.firstSheet >= newIndexes.length)
					continue;
				// last is clipped to the old sheet count.
				int first = esr.firstSheet, last = Math.min(esr.lastSheet, newIndexes.length - 1);
				// Deleted sheets at the ends of a span are skipped inward. A span 1..4 with sheets
				// 1 and 4 deleted keeps 2..3.
				while (first < last && newIndexes[first] < 0)
					first++;
				while (last > first && newIndexes[last] < 0)
					last--;
				// When every sheet of the span was deleted, first and last meet on a deleted sheet
				// and the span becomes -1.
				first = newIndexes[first];
				last = newIndexes[last];
				// Moved sheets can come out in reverse order, so min and max put the span in
				// order.
				esr.firstSheet = (short) (first < 0 ? -1 : Math.min(first, last));
				esr.lastSheet = (short) (first < 0 ? -1 : Math.max(first, last));
			}
			CopyableArray markers = new CopyableArray(Marker.class);
			markers.setSize(book.getSheetCount(), true);
			for (int i = 0; i < newIndexes.length; i++)
			{
				ref.getSupSheet(i).setLegacyNewIndex(newIndexes[i]);
				if (newIndexes[i] >= 0)
					markers.setObject(newIndexes[i], ref.getSupSheet(i));
			}
			// Inserted sheets, which no old entry maps to, get a new marker by name.
			for (int i = book.getSheetCount(); --i >= 0;)
				if (markers.getObject(i) == null)
					markers.setObject(i, new Marker(this, book.getSheetName(i)));
			// Sheet-level names of the book that formulas use move with their sheets.
			for (int i = 0; i < ref.getDependencyCount(); i++)
				ref.getDependency(i).resolveName(m_group, ref, true);
			ref.sheets = markers;
		}
		book.m_relatedBooks.invalidateRecalc();
	}

	/**
	 * A defined name was deleted: every formula that uses it gets the #NAME? error in its place.
	 */
	public void fixupRefsTo(DefinedName name)
	{
		app.codec.CellValue error = new app.codec.CellValue();
		error.setError(5);
		for (FormulaCell c = m_firstCell; c != null; c = c.m_next)
		{
			HashBuilder f = c.m_formula;
			boolean uses = false;
			// A read-only scan comes first, so formulas without the name are neither copied nor
			// pooled again.
			for (FormulaToken t = f.m_firstToken; t != null && !uses; t = t.m_next)
				uses = t instanceof DefinedNameToken && ((DefinedNameToken) t).m_definedName == name;
			if (!uses)
				continue;
			// The pooled formula may be shared, so the change is made on a copy.
			HashBuilder copy = f.copyWith(owner.getNullCopyInfo());
			for (FormulaToken t = copy.m_firstToken; t != null; t = t.m_next)
				if (t instanceof DefinedNameToken && ((DefinedNameToken) t).m_definedName == name)
				{
					FormulaToken e = new ValueToken(error, t.getAttributes());
					copy.m_firstToken = ParserBase.replaceTokenInList(copy.m_firstToken, t, e);
					t = e;
				}
			copy.m_iHash = 0;
			copy.recomputeFlags();
			// Cells with equal changed formulas intern equal copies and so end up sharing one
			// pooled formula.
			c.m_formula = internFormula(copy);
		}
		bookList.invalidateRecalc();
	}
	// }}}
}
