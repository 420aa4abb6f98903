package R;

import app.codec.CellFormat3;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.DateFormatInfo;
import app.codec.DocumentModel;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.ModelBase;
import app.codec.SheetSource;
import app.codec.TextBuffer;
import app.geometry.Font2;
import app.geometry.Palette;

import com.mirafen.CellException;

import java.util.ArrayList;

/**
 * The workbook: a list of named sheets in a locale group ({@link LocaleContext}), in a group of
 * related books that share a calc engine and a change counter ({@link CopyUtil2}). Edits
 * ({@link BookEdit}) take copies of it for undo.
 */
public class DataPointInfo extends ModelBase implements SheetSource, DocumentModel
{
	/** The longest sheet name. */
	public static final int kMaxSheetNameLength = 31;

	private String m_hyperlinkBase;
	private LocaleContext m_group;
	/** True for a book that only holds an undo snapshot of another book. */
	private final boolean m_bSnapshot;
	private final ArrayList m_sheets = new ArrayList();
	/** The live edits of this book, whose snapshots share its formulas. */
	private final ArrayList m_edits = new ArrayList();
	private CloneContext m_nullCopyInfo;
	private final Palette m_palette = new Palette();
	private app.drawing.shapes.ShapeOwner m_drawingGroup;
	/** The loader reading the book's file, while it reads it; else null. */
	private app.codec.RecoverableSource m_recovery;
	/** The cell styles; slot 15 holds the default format. */
	private StyleFormatList m_formats = newFormatList();
	/**
	 * The parsed value formats, by index: the built-ins, made as getValueFormat asks for them, then
	 * the formats added to the book (makeValueFormat).
	 */
	private final ArrayList m_valueFormats = new ArrayList();

	/** The group of related books; it holds the calc engine. */
	public CopyUtil2 m_cache;
	/** The same group, reached for change counts and recalculation. */
	public CopyUtil2 m_relatedBooks;
	/** When set, recalculation skips this book. */
	public boolean m_bNeverRecalc;
	/** The defined names of the book and of its sheets. */
	DefinedNameList m_definedNames = new DefinedNameList();
	/** The lists AutoFill continues; made when first asked for. */
	private AutoFillList m_autoFillLists;
	/** The host's callbacks from the book, or null. */
	private transient BookListener m_listener;
	private boolean m_bModified;
	/** The options of the file the book was read from; a new book has those of a new file. */
	private FileOptions m_readResults = new FileOptions(this);
	/** The file the book was read from or last saved to; null for a new book. */
	public java.io.File file;
	/** The file being read, while it is read (the book's file is set from it); else null. */
	private app.util.ResourceLocator m_workingFile;
	/** The Excel template whose other storage elements an xls save copies; null for none. */
	public app.util.ResourceLocator m_templateFile;

	/**
	 * A new book with no sheets in the group, in a group of related books of its own.
	 */
	public DataPointInfo(LocaleContext group)
	{
		// This book is not a snapshot, so it joins its group.
		this(group, false);
	}

	/**
	 * With snapshot set, the book holds an undo snapshot: it joins no group of related books
	 * (a copy from a book takes that book's group without joining it).
	 */
	public DataPointInfo(LocaleContext group, boolean snapshot)
	{
		m_group = group;
		m_bSnapshot = snapshot;
		// In every constructor m_cache and m_relatedBooks are the same group. copy re-points both
		// together for a snapshot.
		m_cache = m_relatedBooks = new CopyUtil2();
		// A snapshot stays out of its group, so isInited is false for it and its name is "Book0".
		if (!snapshot)
			m_relatedBooks.addBook(this);
	}

	/**
	 * A new book in the group of related books of another book; it shares that book's calc
	 * engine.
	 */
	public DataPointInfo(DataPointInfo related)
	{
		m_group = related.m_group;
		m_bSnapshot = false;
		m_cache = m_relatedBooks = related.m_relatedBooks;
		m_relatedBooks.addBook(this);
	}

	public LocaleContext getGroup()
	{
		return m_group;
	}

	public void getLock()
	{
		m_group.getLock();
	}

	public void releaseLock()
	{
		m_group.releaseLock();
	}

	/** Releases every level of the lock the current thread holds; returns how many there were. */
	public int unwindLock()
	{
		// rewindLock(unwindLock()) restores the lock depth the thread had.
		return m_group.unwindLock();
	}

	/** Takes the lock count times, to undo an unwindLock. */
	public void rewindLock(int count)
	{
		for (int i = 0; i < count; i++)
			m_group.getLock();
	}

	/**
	 * Leaves the group of related books and drops the sheets; called when a snapshot or a book is
	 * no longer used.
	 */
	public void quitGroup()
	{
		// Afterwards indexOf gives -1, so getName returns "Book0" and isInited is false.
		m_relatedBooks.removeBook(this);
		m_sheets.clear();
		m_edits.clear();
	}

	/**
	 * The copy info for copies within this book: same book, same sheet, shared formulas.
	 */
	public CloneContext getNullCopyInfo()
	{
		if (m_nullCopyInfo == null)
			m_nullCopyInfo = new CloneContext(this, true);
		return m_nullCopyInfo;
	}

	/** The format of cells that were given none: slot 15 of the style list. */
	public CellFormat2 getDefaultFormat()
	{
		return m_formats.getDefaultFormat();
	}

	/** The font of the default cell format: text given no font of its own takes it. */
	public Font2 getDefaultFont()
	{
		return getDefaultFormat().m_font;
	}

	/**
	 * The book's version of font: the default font when font equals it, else a copy of font, so
	 * that text never shares a font with another book.
	 */
	public Font2 newFont(Font2 font)
	{
		return font.equals(getDefaultFont()) ? getDefaultFont() : new Font2(font);
	}

	/**
	 * A new book's style list: the 15 style slots and the default cell format (slot 15), all
	 * with the default style.
	 */
	private StyleFormatList newFormatList()
	{
		StyleFormatList formats = new StyleFormatList(this);
		// i runs from 0 to 15 inclusive, so there are 16 formats, slots 0..15.
		for (int i = 0; i <= 15; i++)
			formats.add(new CellFormat2());
		return formats;
	}

	/**
	 * Returns the style of the book's list equal to format, adding format to the list when it
	 * holds none; cells take their styles from here so that equal styles are one object.
	 */
	public CellFormat2 newFormat(CellFormat2 format)
	{
		return (CellFormat2)m_formats.makeNew(format);
	}

	/** The colours that palette indexes in formats refer to. */
	/** The drawing group of the book's sheets, which numbers their shapes; made on first use. */
	public app.drawing.shapes.ShapeOwner getDrawingGroupImpl()
	{
		if (m_drawingGroup == null)
			m_drawingGroup = new app.drawing.shapes.ShapeOwner(m_group, null);
		return m_drawingGroup;
	}

	/** What the last read of the file being read noted for recovery (its loader's), or null. */
	public Object getFileRecoveryCookie()
	{
		return m_recovery != null ? m_recovery.getFileRecoveryCookie() : null;
	}

	public Palette getPalette()
	{
		return m_palette;
	}

	/**
	 * The value format (number format) at index in the book's table: the built-in formats of the
	 * book's locale, 0 General to 58, each parsed the first time it is asked for, then the formats
	 * added to the book. Null for an index that has no format.
	 */
	public CellFormat3 getValueFormat(int index)
	{
		DateFormatInfo info = m_group.getExtendedLocaleInfo();
		// The table is padded with nulls up to the number of built-ins, so built-ins are parsed
		// only on demand. With n built-ins, the first added format gets index n.
		while (m_valueFormats.size() < info.m_valueFormats.length)
			m_valueFormats.add(null);
		// A negative or too-large index gives null, never an exception.
		if (index < 0 || index >= m_valueFormats.size())
			return null;
		CellFormat3 format = (CellFormat3)m_valueFormats.get(index);
		if (format == null) {
			// Parsed once per index and then cached in the table.
			format = new CellFormat3(index, info.m_valueFormatHidden[index]);
			format.parse(m_group, new TextBuffer(info.m_valueFormats[index]), null, info);
			m_valueFormats.set(index, format);
		}
		return format;
	}

	/** The number of value formats: the built-ins and those added to the book. */
	/** The format cells take when none is given: General. */
	public CellFormat3 getDefaultValueFormat()
	{
		return getValueFormat(0);
	}

	public int getValueFormatCount()
	{
		getValueFormat(0); // fills the built-in slots
		return m_valueFormats.size();
	}

	/**
	 * The format added to the book that equals format; when there is none, a copy of format is
	 * added after the others. Its m_nIndexCode is the index that a cell's format names
	 * (CellFormat2.m_nValueFormat). A built-in is never given: its code follows the book's
	 * locale, an added code does not.
	 */
	public CellFormat3 makeValueFormat(CellFormat3 format)
	{
		int count = getValueFormatCount();
		// The search starts after the built-ins, so a format equal to a built-in is still added as
		// a new entry.
		for (int i = m_group.getExtendedLocaleInfo().m_valueFormats.length; i < count; i++) {
			if (getValueFormat(i).compare(format, (CopyContext)null) == 0)
				return getValueFormat(i);
		}
		CellFormat3 added = new CellFormat3();
		added.copy(format, (CopyContext)null);
		// The index code equals the format's position in m_valueFormats.
		added.m_nIndexCode = count;
		m_valueFormats.add(added);
		return added;
	}

	// ------------------------------------------------------------------------------------------
	// Sheets

	public int getSheetCount()
	{
		return m_sheets.size();
	}

	/** The sheet at index i, or null when there is none. */
	public Sheet getSheetImpl(int i)
	{
		// Unlike getSheetName, which fails on a bad index, this returns null.
		return i >= 0 && i < m_sheets.size() ? (Sheet)m_sheets.get(i) : null;
	}

	public Sheet getSheet(int i)
	{
		return getSheetImpl(i);
	}

	public int indexOfSheet(Sheet sheet)
	{
		return m_sheets.indexOf(sheet);
	}

	public String getSheetName(int i)
	{
		return ((Sheet)m_sheets.get(i)).getName();
	}

	/** The index of the sheet of that name (compared without case), or -1. */
	public int findSheet(String name)
	{
		for (int i = 0; i < m_sheets.size(); i++) {
			if (m_group.equalsIgnoreCase(((Sheet)m_sheets.get(i)).getName(), name))
				return i;
		}
		return -1;
	}

	/**
	 * Checks a name for the sheet at index i: 1 to 31 characters, none of : \ / ? * [ ], not
	 * starting or ending with an apostrophe, and no other sheet of that name.
	 */
	private void checkSheetName(String name, int i) throws CellException
	{
		// Null and empty names are rejected before charAt is reached. With i -1 (a new sheet) any
		// existing sheet of that name fails; a rename may keep its own name, so "Sheet1" at 0 may
		// become "SHEET1".
		if (name == null || name.length() == 0 || name.length() > kMaxSheetNameLength
			|| name.charAt(0) == '\'' || name.charAt(name.length() - 1) == '\'')
			throw new SheetErrors(SheetErrors.eInvalidSheetName);
		for (int k = 0; k < name.length(); k++) {
			if (":\\/?*[]".indexOf(name.charAt(k)) >= 0)
				throw new SheetErrors(SheetErrors.eInvalidSheetName);
		}
		int found = findSheet(name);
		if (found >= 0 && found != i)
			throw new SheetErrors(SheetErrors.eInvalidSheetName);
	}

	/** Appends a sheet of the given name and returns it. */
	public Sheet addSheet(String name) throws CellException
	{
		return insertSheet(m_sheets.size(), name);
	}

	/** Inserts a sheet of the given name at index and returns it. */
	public Sheet insertSheet(int index, String name) throws CellException
	{
		if (index < 0 || index > m_sheets.size())
			throw new SheetOpException();
		checkSheetName(name, -1);
		Sheet sheet = new Sheet(this, name);
		// The old order is taken before the change so sheetsMoved can map it. For example, [A, B]
		// with C inserted at 0 gives new indexes [1, 2].
		Object[] old = m_sheets.toArray();
		m_sheets.add(index, sheet);
		sheetsMoved(old);
		return sheet;
	}

	public void setSheetName(int i, String name) throws CellException
	{
		checkSheetName(name, i);
		((Sheet)m_sheets.get(i)).setNameImpl(name);
	}

	/**
	 * Deletes count sheets from index on. The last sheet of a book cannot be deleted.
	 */
	public void deleteSheets(int index, int count) throws CellException
	{
		if (index < 0 || count <= 0 || index + count > m_sheets.size())
			throw new SheetOpException();
		// Together with the check above, this rejects deleting every sheet. With 3 sheets, (0, 3)
		// fails and (1, 2) leaves one sheet.
		if (count >= m_sheets.size())
			throw new SheetOpException(SheetOpException.eCannotDeleteLastSheet);
		Object[] old = m_sheets.toArray();
		for (int i = 0; i < count; i++)
			m_sheets.remove(index);
		sheetsMoved(old);
	}

	/** Moves the sheet at from to index to. */
	public void moveSheet(int from, int to) throws CellException
	{
		if (from < 0 || from >= m_sheets.size() || to < 0 || to >= m_sheets.size())
			throw new SheetOpException();
		Object[] old = m_sheets.toArray();
		// to is the final position. For example, [A, B, C] moved from 0 to 2 gives [B, C, A] and
		// new indexes [2, 0, 1].
		m_sheets.add(to, m_sheets.remove(from));
		sheetsMoved(old);
	}

	/**
	 * Tells the calc engine where the sheets that were old are now (-1 for deleted), so that
	 * references to sheets follow their sheets.
	 */
	private void sheetsMoved(Object[] old)
	{
		int[] newIndexes = new int[old.length];
		for (int i = 0; i < old.length; i++)
			newIndexes[i] = m_sheets.indexOf(old[i]);
		getCalcEngine().fixupSheets(this, newIndexes);
	}

	// ------------------------------------------------------------------------------------------
	// Calc engine and defined names

	/** The calc engine of the book's group of related books. */
	private pivot.PivotCacheManager m_pivotCaches;

	/** The caches of the book's pivot tables, made on first use. */
	public pivot.PivotCacheManager getPivotCacheManager()
	{
		if (m_pivotCaches == null)
			m_pivotCaches = new pivot.PivotCacheManager(this);
		return m_pivotCaches;
	}

	/** Recalculates the book if it needs it (flag: the cells' results are read next). */
	public void checkRecalc(boolean flag) throws CellException
	{
		try {
			getCalcEngine().checkRecalc(this, flag, false);
		}
		catch (InterruptedException e) {
			throw new CellException(e);
		}
	}

	public app.formula2.FixupContext getCalcEngine()
	{
		return m_cache.getCalcEngine();
	}

	/**
	 * The book's name: until the book is given one from a file, "Book" and its place in its group
	 * of related books, counted from 1.
	 */
	public String getName()
	{
		// For example, the second book of a group is "Book2".
		return "Book" + (m_relatedBooks.indexOf(this) + 1);
	}

	/** The base that relative hyperlinks of the book are resolved against (a folder or a URL), or null. */
	public String getHyperlinkBase()
	{
		return m_hyperlinkBase;
	}

	public void setHyperlinkBase(String base)
	{
		m_hyperlinkBase = base;
	}

	/** The options of the file the book was read from: file type, code page, passwords. */
	public FileOptions getReadResults()
	{
		return m_readResults;
	}

	/**
	 * Reads an xlsx or xls file into this book, which has no sheets yet, and computes its
	 * formulas. A missing file gives FileNotFoundException; a file that is neither, or a damaged
	 * one, gives CellException (code 12) with the reason as its cause, and leaves the book new.
	 */
	public void read(java.io.File f) throws CellException, java.io.IOException
	{
		read(f, null);
	}

	/**
	 * Reads an xlsx or an xls file (an OLE compound file) into this book, which has no sheets yet;
	 * password opens an encrypted xls file. A wrong password gives CellSecurityException
	 * (eInvalidPassword) and leaves the book new.
	 */
	public void read(java.io.File f, String password) throws CellException, java.io.IOException
	{
		// The whole file is read into memory before the lock is taken. A missing file throws here,
		// outside the try, so FileNotFoundException reaches the caller unwrapped.
		java.io.InputStream in = new java.io.FileInputStream(f);
		app.util.PagedByteBuffer archive;
		try {
			archive = new app.util.PagedByteBuffer(in);
		}
		finally {
			in.close();
		}
		getLock();
		try {
			archive.seek(0);
			// If the first four bytes match, the file goes to WorkbookLoader. The return inside
			// the try still releases the lock in the finally.
			if (archive.read() == 0xD0 && archive.read() == 0xCF && archive.read() == 0x11 && archive.read() == 0xE0) {
				m_workingFile = app.util.ResourceLocator.getARL(f);
				WorkbookLoader loader = new WorkbookLoader(this, archive, new LoadOptions(password));
				try {
					m_recovery = loader;
					loader.loadWorkbook();
				}
				finally {
					m_recovery = null;
					m_workingFile = null;
					loader.close();
				}
				return;
			}
			// The test above used up to four bytes, so the buffer is rewound for the other reader.
			archive.seek(0);
			// begin stops recalculation during the read. If the read fails, init(true) drops
			// whatever it made.
			init(false);
			begin();
			boolean done = false;
			try {
				ReadDirector.getReadDirector(this, archive, 2).Construct();
				m_readResults.fileType = PivotFieldWriter.EXCEL_2007_WORKBOOK.getFileType();
				file = f;
				finish();
				done = true;
			}
			finally {
				if (!done)
					init(true);
			}
		}
		catch (CellException e) {
			// CellException passes through as it is; only other exceptions are wrapped.
			throw e;
		}
		catch (java.io.IOException e) {
			// An IOException gets code 12, with the file name put before its message.
			throw new CellException((short)12, new java.io.IOException(f.getName() + ": " + e.getMessage(), e));
		}
		catch (Exception e) {
			// Any other exception, including a runtime one, is reported as a damaged file.
			throw new CellException((short)12, new java.io.IOException(f.getName() + ": damaged file (" + e + ")", e));
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Makes the book ready for a file to be read into it; with restore set, after a read that
	 * failed, it drops what the read made, so the book is new again.
	 */
	void init(boolean restore)
	{
		if (restore) {
			for (int s = 0; s < m_sheets.size(); s++) {
				Sheet sheet = (Sheet)m_sheets.get(s);
				// Formula cells are released from the calc engine before the sheets are dropped. A
				// null row gives c -1, so its loop is skipped.
				for (int r = sheet.getRow2(); r >= 0; r--) {
					CellRow row = sheet.getRow(r);
					for (int c = row != null ? row.getCell2() : -1; c >= 0; c--)
						if (row.getCell(c) instanceof app.formula2.FormulaCell)
							getCalcEngine().release((app.formula2.FormulaCell)row.getCell(c));
				}
			}
			m_sheets.clear();
			m_definedNames = new DefinedNameList();
			file = null;
			m_bNeverRecalc = false;
		}
		m_readResults = new FileOptions(this);
	}

	/** Starts the read of a file: the book's formulas are not computed until finish. */
	void begin()
	{
		m_bNeverRecalc = true;
	}

	/** Ends the read of a file: the book's formulas are computed; the book is as its file. */
	void finish() throws InterruptedException
	{
		// The flag is cleared before recalc; while it is set, recalculation skips this book.
		m_bNeverRecalc = false;
		getCalcEngine().recalc(this, true, false);
		modified(false);
	}

	/** The file being read, or else the book's file, as a locator; null for a new book. */
	public app.util.ResourceLocator getWorkingFile()
	{
		return m_workingFile != null ? m_workingFile : file != null ? app.util.ResourceLocator.getARL(file) : null;
	}

	/** The Excel template of an xls save; with relative set, as seen from the book's file. */
	public app.util.ResourceLocator getExcelTemplate(boolean relative) throws java.io.IOException
	{
		app.util.ResourceLocator working = getWorkingFile();
		// The template is made relative only when both the working file and the template are
		// known; otherwise it is returned as it stands.
		return relative && working != null && m_templateFile != null ? working.relativize(m_templateFile) : m_templateFile;
	}

	/** Saves the book: DocumentSaver.save with the options of getDocumentSaveOptions. */
	public DocumentSaver getDocumentSaver()
	{
		return new DocumentSaver(this);
	}

	/** Whether the book is set up in its group of related books (a snapshot is not). */
	public boolean isInited()
	{
		return m_relatedBooks.indexOf(this) >= 0;
	}

	/**
	 * Notes a change of the book; with dirty set the book counts as changed since it was last
	 * saved.
	 */
	public void modified(boolean dirty)
	{
		if (dirty)
			m_bModified = true;
	}

	/** Whether the book changed since it was last saved. */
	public boolean isModified()
	{
		return m_bModified;
	}

	/**
	 * The book a copy in the context makes of this one: the destination book when the copy is from
	 * this book, else this book.
	 */
	public DataPointInfo getDstCopy(CopyContext context)
	{
		CloneContext cc = CloneContext.getCopyInfo(context, this);
		// The destination book is given only when this book is the source of the copy and a
		// destination is set.
		return cc.getSrcBook() == this && cc.getDstBook() != null ? cc.getDstBook() : this;
	}

	public int getDefinedNameCount()
	{
		return m_definedNames.getSize();
	}

	public DefinedName getDefinedName(int i)
	{
		return m_definedNames.getDefinedName(i);
	}

	/** The host's callbacks from the book (such as a failed validation), or null for none. */
	public BookListener getBookListener()
	{
		return m_listener;
	}

	public void setBookListener(BookListener listener)
	{
		m_listener = listener;
	}

	/** The lists AutoFill continues: the built-in ones of the resources, then those added. */
	public AutoFillList getAutoFillList()
	{
		if (m_autoFillLists == null)
			m_autoFillLists = new AutoFillList(this);
		return m_autoFillLists;
	}

	/** The number of data-validation rules of all the sheets. */
	public int getValidationRuleCount()
	{
		int n = 0;
		for (int i = 0; i < getSheetCount(); i++)
			n += getSheetImpl(i).m_validations.getSize();
		return n;
	}

	/** The validation rule at index i, counting the rules of the sheets in their order. */
	public ValidationRule getValidationRule(int i)
	{
		// For example, with sheets holding 2 and 3 rules, i 3 gives the second rule of the second
		// sheet. An index past the last rule gives null.
		for (int s = 0; s < getSheetCount(); s++) {
			ValidationRule.Array rules = getSheetImpl(s).m_validations;
			if (i < rules.getSize())
				return rules.get(i);
			i -= rules.getSize();
		}
		return null;
	}

	/** The name of that text (in any case) local to the sheet, or of the book when sheet is null. */
	public DefinedName findDefinedName(String name, Sheet sheet)
	{
		// The list is searched from the end, so the name added last wins.
		for (int i = m_definedNames.getSize(); --i >= 0;) {
			DefinedName dn = m_definedNames.getDefinedName(i);
			if (dn != null && dn.matchesName(name, sheet))
				return dn;
		}
		return null;
	}

	/** The book-level name of that text, or null. */
	public DefinedName findDefinedName(String name)
	{
		return findDefinedName(name, null);
	}

	/** The name as seen from sheet: the sheet's own name of that text, else the book's. */
	public DefinedName findBestDefinedName(String name, Sheet sheet)
	{
		// With no sheet, only book-level names are searched.
		DefinedName dn = sheet != null ? findDefinedName(name, sheet) : null;
		return dn != null ? dn : findDefinedName(name, null);
	}

	/**
	 * Defines a name, or gives an existing one a new formula: the name is local to localSheet, or of
	 * the book when that is null; formula is formula text read as in the cell at row, col of
	 * baseSheet (null defines the name without a formula). Unless noCheck is set, the name must be
	 * a valid name. Throws FormulaParseException for formula text that is not a formula.
	 */
	public void setDefinedName(Sheet localSheet, Sheet baseSheet, int row, int col, String name, String formula,
		LocaleFormat localeInfo, boolean noCheck) throws CellException
	{
		// The formula is parsed before any name is made, so a parse error leaves the list
		// unchanged. setNameChecked runs before the name is added, so a rejected name is never
		// listed.
		CellFormula2 parsed = formula != null
			? getCalcEngine().parse(formula, this, baseSheet, row, col, 0, null, localeInfo) : null;
		DefinedName dn = findDefinedName(name, localSheet);
		if (dn == null) {
			dn = new DefinedName(this);
			dn.setNameChecked(name, noCheck);
			dn.m_sheet = localSheet;
			m_definedNames.add(dn);
		}
		dn.setFormula(parsed);
		// The whole group is marked, since formulas of related books may use the name.
		m_relatedBooks.invalidateRecalc();
	}

	// ------------------------------------------------------------------------------------------
	// Edits and copies

	/** Registers a live edit of this book. */
	public void addEdit(FormulaVisitable edit)
	{
		if (!m_edits.contains(edit))
			m_edits.add(edit);
	}

	public void removeEdit(FormulaVisitable edit)
	{
		m_edits.remove(edit);
	}

	/**
	 * Visits the formulas the book holds, for the calc engine's walk over all its formulas (such
	 * as marking the ones in use): those of the cells of sheet (every sheet when null), with names
	 * set those of the defined names, with edits set those the live edits of the book keep. change
	 * and fix go to each cell's visitFormula; change marks a formula used.
	 */
	public void visitAllFormulas(boolean change, boolean fix, Sheet sheet, boolean names, boolean edits,
		boolean file, short type) throws InterruptedException
	{
		// Within this method the parameter file hides the field of that name.
		for (int s = 0; s < m_sheets.size(); s++) {
			Sheet sh = (Sheet)m_sheets.get(s);
			if (sheet != null && sh != sheet)
				continue;
			// Interruption is checked once per sheet. Thread.interrupted clears the thread's flag
			// before the exception is thrown.
			if (Thread.interrupted())
				throw new InterruptedException();
			for (int r = sh.getRow2(); r >= 0; r--) {
				CellRow row = sh.getRow(r);
				for (int c = row != null ? row.getCell2() : -1; c >= 0; c--) {
					Cell cell = row.getCell(c);
					if (cell != null)
						cell.visitFormula(change, fix);
				}
			}
		}
		// Names are walked only when names is set, and marked only when change is set; fix is not
		// applied to them.
		for (int i = names ? m_definedNames.getSize() : 0; --i >= 0;) {
			DefinedName dn = m_definedNames.getDefinedName(i);
			if (change && dn != null && dn.m_formula != null)
				dn.m_formula.setUsed();
		}
		for (int i = edits ? m_edits.size() : 0; --i >= 0;)
			((FormulaVisitable)m_edits.get(i)).visitAllFormulas(change, fix, file, type);
	}

	public Copyable newInstance(CopyContext context)
	{
		// The copy for an undo save is made as a snapshot.
		return new DataPointInfo(m_group, CloneContext.getCopyInfo(context, this).isUndoSave());
	}

	/**
	 * Makes this book a copy of source: its sheets and their cells. An undo save keeps, in each
	 * snapshot sheet, the sheet it was taken from; a rollback puts those very sheet objects back
	 * in the book, with the snapshot's contents, so views that hold them stay valid. A snapshot
	 * takes the group of related books of its source without joining it.
	 */
	public void copy(CopySource source, CopyContext context)
	{
		DataPointInfo src = (DataPointInfo)source;
		CloneContext cc = CloneContext.getCopyInfo(context, this);
		DataPointInfo oldDst = cc.getDstBook();
		DataPointInfo oldSrc = cc.getSrcBook();
		// Each call restores the context's books in the finally, even when a sheet copy fails.
		cc.setBooks(this, src);
		try {
			if (m_bSnapshot)
				m_cache = m_relatedBooks = src.m_relatedBooks;
			m_bNeverRecalc = src.m_bNeverRecalc;
			if (m_bSnapshot)
				m_formats = src.m_formats;
			int n = src.getSheetCount();
			// The sheets are built into an array first and the list is replaced only afterwards,
			// so a failing sheet copy leaves m_sheets as it was.
			Sheet[] sheets = new Sheet[n];
			for (int i = 0; i < n; i++) {
				Sheet s = src.getSheetImpl(i);
				Sheet d = null;
				// Only on rollback, and only when that sheet belongs to this book, is the live
				// sheet object reused.
				if (cc.isUndoRollback() && s.m_undoSheet != null && s.m_undoSheet.m_book == this)
					d = s.m_undoSheet;
				if (d == null)
					d = new Sheet(this, s.getName());
				d.copy(s, cc);
				sheets[i] = d;
			}
			m_sheets.clear();
			for (int i = 0; i < n; i++)
				m_sheets.add(sheets[i]);
			if (!m_bSnapshot)
				m_relatedBooks.invalidateRecalc();
		}
		finally {
			cc.setBooks(oldDst, oldSrc);
		}
	}
}
