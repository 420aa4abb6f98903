package R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;

import app.codec.AdapterBase;
import app.codec.CopyContext;
import app.codec.DstCopyable;
import app.codec.TextBuffer;
import app.geometry.CellStyle;
import app.geometry.TextRuns;

import filter.AutoFilter;

import formcontrol.Axis;

import pivot.PivotRange;

import com.mirafen.CellException;

/**
 * A range of cells: areas, the same on each of its sheets, with an active cell that entries go
 * to. The header flags widen every area to whole columns (column header), whole rows (row header)
 * or the whole sheet (both). What is read, is read on the first sheet; what is set, is set on
 * every sheet. A range a view hands out for its selection shows its areas as the view's
 * selection; the view repaints after every change made through a range it handed out.
 */
public class SheetRange extends AdapterBase implements FilterableSheet
{
	private final DataPointInfo m_book;
	/** The sheets, in book order. */
	private final ArrayList m_sheets = new ArrayList();
	/** The areas as given; the header flags widen them. */
	private final Region m_areas = new Region();
	/**
	 * The active cell. The constructors, setArea and removeArea keep it inside the areas; addArea
	 * and the header setters leave it where it is.
	 */
	private int m_nActiveRow;
	private int m_nActiveCol;
	private boolean m_bColHeader;
	private boolean m_bRowHeader;
	/** The view that handed the range out, or null. */
	private final SheetView m_view;
	/** The sheet whose selection in m_view shows the areas, or null. */
	private final Sheet m_selectionSheet;
	/**
	 * Handle of this range's copy in a CopyContext; only that context can tell whether it is still
	 * valid.
	 */
	private long m_dstCopy;

	/** A range of one area on the sheet, its top left cell active; view (or null) repaints after changes. */
	public SheetRange(Sheet sheet, int row1, int col1, int row2, int col2, SheetView view) throws CellException
	{
		// Checked before any field is set, so a bad area throws before the range exists.
		checkArea(row1, col1, row2, col2);
		m_book = sheet.getBook();
		m_sheets.add(sheet);
		m_areas.add(row1, col1, row2, col2);
		m_nActiveRow = row1;
		m_nActiveCol = col1;
		m_view = view;
		m_selectionSheet = null;
	}

	/** The range of the view's selection, on the sheets whose tabs are selected. */
	public SheetRange(SheetView view)
	{
		m_view = view;
		m_book = view.getBook();
		m_selectionSheet = view.getSheet();
		int[] sheets = view.getSelectedSheets();
		for (int i = 0; i < sheets.length; i++)
			m_sheets.add(m_book.getSheetImpl(sheets[i]));
		Selection2 selection = view.getSelection();
		m_areas.add(selection);
		m_nActiveRow = selection.getActiveRow();
		m_nActiveCol = selection.getActiveCol();
		// Both flags start true and are ANDed over every area. Example: the selection A:C spans
		// rows 0 to kMaxRow, so only the column header flag stays set.
		m_bColHeader = m_bRowHeader = true;
		for (int i = 0; i < m_areas.getAreaCount(); i++) {
			CellRange2 area = m_areas.getAreaConst(i);
			m_bColHeader &= area.getRow1() == 0 && area.getRow2() == Sheet.kMaxRow;
			m_bRowHeader &= area.getCol1() == 0 && area.getCol2() == Sheet.kMaxCol;
		}
	}

	private static void checkArea(int row1, int col1, int row2, int col2) throws CellException
	{
		// Valid means 0 <= row1 <= row2 <= kMaxRow and 0 <= col1 <= col2 <= kMaxCol.
		if (row1 < 0 || col1 < 0 || row2 > Sheet.kMaxRow || col2 > Sheet.kMaxCol || row1 > row2 || col1 > col2)
			throwBadArgument();
	}

	private void checkIndex(int index, int count) throws CellException
	{
		if (index < 0 || index >= count)
			throwBadArgument();
	}

	private Sheet getSheet0()
	{
		return (Sheet)m_sheets.get(0);
	}

	/** The area at index as the header flags widen it. */
	private CellRange getBounds(int index)
	{
		// Widened on a copy, so clearing a header flag brings back the areas as they were given.
		CellRange area = new CellRange(m_areas.getAreaConst(index));
		if (m_bColHeader)
			area.setRows(0, Sheet.kMaxRow);
		if (m_bRowHeader)
			area.setCols(0, Sheet.kMaxCol);
		return area;
	}

	/** Shows the areas as the view's selection, when the range is the view's selection, and repaints the view. */
	private void changed()
	{
		if (m_view == null)
			return;
		// Only a range made from the view's selection rewrites that selection, and it writes the
		// widened bounds. Every range with a view repaints.
		if (m_selectionSheet != null) {
			Selection2 selection = m_view.getSheetViewInfo(m_selectionSheet).getSelection();
			selection.clearAreas();
			for (int i = 0; i < m_areas.getAreaCount(); i++)
				selection.add(getBounds(i));
			selection.moveActiveCell(m_nActiveRow, m_nActiveCol);
			m_view.selectionChanged();
		}
		m_view.invalidate();
	}

	public void getLock()
	{
		m_book.getLock();
	}

	public void releaseLock()
	{
		m_book.releaseLock();
	}

	// ------------------------------------------------------------------------------------------
	// Areas

	public int addArea(int row1, int col1, int row2, int col2) throws CellException
	{
		checkArea(row1, col1, row2, col2);
		m_areas.add(row1, col1, row2, col2);
		changed();
		return m_areas.getAreaCount() - 1;
	}

	/** Replaces the areas with this one, without header flags; its top left cell becomes the active cell. */
	public void setArea(int row1, int col1, int row2, int col2) throws CellException
	{
		checkArea(row1, col1, row2, col2);
		// The flags are cleared first so that the new area is not widened.
		m_bColHeader = m_bRowHeader = false;
		m_areas.clearAreas();
		m_areas.add(row1, col1, row2, col2);
		m_nActiveRow = row1;
		m_nActiveCol = col1;
		changed();
	}

	/** Removes the area; the last one stays. The active cell goes to the first area when it leaves the range. */
	public void removeArea(int index) throws CellException
	{
		checkIndex(index, m_areas.getAreaCount());
		// A range always keeps at least one area.
		if (m_areas.getAreaCount() == 1)
			throwInvalidSelection();
		m_areas.removeArea(m_areas.getArea(index));
		// Checked after removal and against the widened bounds. The fallback is the stored top
		// left cell of the new first area.
		if (!contains(m_nActiveRow, m_nActiveCol)) {
			m_nActiveRow = m_areas.getAreaConst(0).getRow1();
			m_nActiveCol = m_areas.getAreaConst(0).getCol1();
		}
		changed();
	}

	public int getAreaCount()
	{
		return m_areas.getAreaCount();
	}

	public Selection getArea(int index) throws CellException
	{
		return getArea(null, index);
	}

	/** Puts the area at index into range (a range of this book), or into a new range when range is null. */
	public Selection getArea(Selection range, int index) throws CellException
	{
		checkIndex(index, m_areas.getAreaCount());
		CellRange area = getBounds(index);
		// The new range gets this view but no selection sheet, so its changes repaint the view and
		// leave the selection alone.
		if (range == null)
			range = new SheetRange(getSheet0(), area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), m_view);
		else if (!(range instanceof SheetRange) || ((SheetRange)range).m_book != m_book)
			throwInvalidObjectType();
		else
			range.setArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		// Whether new or reused, the range ends up on this range's sheets. The area is stored
		// already widened, with no header flags.
		SheetRange result = (SheetRange)range;
		result.m_sheets.clear();
		result.m_sheets.addAll(m_sheets);
		return result;
	}

	public boolean contains(int row, int col)
	{
		return getContainingArea(row, col) >= 0;
	}

	/** The index of the first area that holds the cell, or -1. */
	public int getContainingArea(int row, int col)
	{
		for (int i = 0; i < m_areas.getAreaCount(); i++) {
			// With header flags set, a whole column or row counts as inside the area.
			if (getBounds(i).contains(row, col))
				return i;
		}
		return -1;
	}

	/** The first row of the first area. */
	public int getRow1()
	{
		// Like the other bounds getters, it reads only the first area.
		return getBounds(0).getRow1();
	}

	public int getCol1()
	{
		return getBounds(0).getCol1();
	}

	public int getRow2()
	{
		return getBounds(0).getRow2();
	}

	public int getCol2()
	{
		return getBounds(0).getCol2();
	}

	// ------------------------------------------------------------------------------------------
	// Header flags

	public boolean isColHeaderSelected()
	{
		return m_bColHeader;
	}

	public void setColHeaderSelected(boolean selected)
	{
		// Changes no stored area, so clearing the flag again restores the previous bounds.
		m_bColHeader = selected;
		changed();
	}

	public boolean isRowHeaderSelected()
	{
		return m_bRowHeader;
	}

	public void setRowHeaderSelected(boolean selected)
	{
		m_bRowHeader = selected;
		changed();
	}

	public boolean isTopLeftHeaderSelected()
	{
		return m_bColHeader && m_bRowHeader;
	}

	public void setTopLeftHeaderSelected(boolean selected)
	{
		m_bColHeader = m_bRowHeader = selected;
		changed();
	}

	// ------------------------------------------------------------------------------------------
	// Sheets

	public int getSheetCount()
	{
		return m_sheets.size();
	}

	public Sheet getSheet(int index) throws CellException
	{
		checkIndex(index, m_sheets.size());
		return (Sheet)m_sheets.get(index);
	}

	public boolean contains(Sheet sheet)
	{
		return m_sheets.contains(sheet);
	}

	/** Adds a sheet of the range's book. */
	public void addSheet(Sheet sheet) throws CellException
	{
		// A foreign or null sheet throws. A sheet already present is ignored without a repaint.
		if (sheet == null || sheet.getBook() != m_book)
			throwBadArgument();
		if (contains(sheet))
			return;
		int i = 0;
		// Insertion keeps m_sheets ordered by sheet number; the new sheet goes before the first
		// sheet whose number is not lower.
		while (i < m_sheets.size() && ((Sheet)m_sheets.get(i)).getSheetNumber() < sheet.getSheetNumber())
			i++;
		m_sheets.add(i, sheet);
		changed();
	}

	/** Removes the sheet at index; the last one stays. */
	public void removeSheet(int index) throws CellException
	{
		checkIndex(index, m_sheets.size());
		// A range always keeps at least one sheet.
		if (m_sheets.size() == 1)
			throwInvalidSelection();
		m_sheets.remove(index);
		changed();
	}

	/** Makes the sheet (of the range's book) the range's only sheet. */
	public void setSheet(Sheet sheet)
	{
		// Unlike addSheet, a null or foreign sheet is ignored without an error.
		if (sheet == null || sheet.getBook() != m_book)
			return;
		m_sheets.clear();
		m_sheets.add(sheet);
		changed();
	}

	public boolean isSheetProtected()
	{
		for (int i = 0; i < m_sheets.size(); i++) {
			if (((Sheet)m_sheets.get(i)).isProtected())
				return true;
		}
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// Entries

	/**
	 * Enters the text into the active cell of each sheet as typing does, and returns the kind of
	 * the value entered (the CellValue e* constants). A protected sheet refuses locked cells; a
	 * formula the engine cannot read throws its parse error; either way nothing changes.
	 */
	public int setEntry(String entry) throws CellException
	{
		m_book.getLock();
		try {
			// Every sheet is checked before any is entered, so a locked cell on a later sheet
			// leaves the earlier sheets untouched.
			for (int i = 0; i < m_sheets.size(); i++) {
				Sheet sheet = (Sheet)m_sheets.get(i);
				if (sheet.isProtected() && sheet.getCellFormat(m_nActiveRow, m_nActiveCol).m_bLocked)
					throw new ProtectionException(ProtectionException.eLockedCells);
			}
			for (int i = 0; i < m_sheets.size(); i++)
				((Sheet)m_sheets.get(i)).enter(null, m_nActiveRow, m_nActiveCol, entry);
			changed();
			// The returned type is read from the first sheet only.
			return getSheet0().getType(m_nActiveRow, m_nActiveCol);
		}
		finally {
			m_book.releaseLock();
		}
	}

	public int setEntry(TextBuffer entry) throws CellException
	{
		return setEntry(entry.toString());
	}

	/** Enters the text; cells keep no text runs, so the runs are not kept. */
	public int setEntry(TextBuffer entry, TextRuns runs) throws CellException
	{
		return setEntry(entry.toString());
	}

	/** The entry of the active cell as the formula bar shows it. */
	public String getEntry()
	{
		TextBuffer text = new TextBuffer();
		getSheet0().getCellText(m_nActiveRow, m_nActiveCol, true, text);
		return text.toString();
	}

	// ------------------------------------------------------------------------------------------
	// Formats

	/**
	 * The alignment of the range's cells on the first sheet; a property on which they differ is
	 * left undefined.
	 */
	public CellFormat getCellFormat()
	{
		Sheet sheet = getSheet0();
		CellFormat result = null;
		CellFormat cell = new CellFormat(m_book);
		// Keyed by identity: a style object reached again adds nothing, however many cells use it.
		IdentityHashMap seen = new IdentityHashMap();
		for (int i = 0; i < m_areas.getAreaCount(); i++) {
			CellRange area = getBounds(i);
			// The cells past the sheet's last row or column are merged once, as the book's default
			// format. The loops then stop at the sheet's extent. Example: column A on a sheet
			// whose last row is 9 reads rows 0 to 9 plus one default.
			if (area.getRow2() > sheet.getRow2() || area.getCol2() > sheet.getCol2())
				result = merge(result, m_book.getDefaultFormat(), cell, seen);
			int row2 = Math.min(area.getRow2(), sheet.getRow2());
			int col2 = Math.min(area.getCol2(), sheet.getCol2());
			for (int r = area.getRow1(); r <= row2; r++) {
				for (int c = area.getCol1(); c <= col2; c++)
					result = merge(result, sheet.getCellFormat(r, c), cell, seen);
			}
		}
		return result;
	}

	/**
	 * The order matters: sameProp takes an index into this array (0 horizontal, 1 vertical, 2
	 * wrap, 3 indent, 4 merge).
	 */
	private static final CellStyle.EProperty[] s_alignProps = { CellStyle.eHorizontalAlignment,
		CellStyle.eVerticalAlignment, CellStyle.eWordWrap, FormatHolder.eIndent, FormatHolder.eMergeCells };

	/** Adds a cell style to the alignment common to the styles seen, in result (null before the first). */
	private CellFormat merge(CellFormat result, CellFormat2 style, CellFormat cell, IdentityHashMap seen)
	{
		if (seen.put(style, style) != null)
			return result;
		// The first style defines every property. Later styles can only undefine a property, and
		// an undefined one is never defined again.
		if (result == null) {
			result = new CellFormat(m_book);
			getAlignment(style, result);
			return result;
		}
		getAlignment(style, cell);
		for (int i = 0; i < s_alignProps.length; i++) {
			if (result.isDefineProp(s_alignProps[i]) && !sameProp(result, cell, i))
				result.setDefineProp(s_alignProps[i], false);
		}
		return result;
	}

	private static boolean sameProp(CellFormat a, CellFormat b, int prop)
	{
		switch (prop) {
		case 0:
			return a.getHorizontalAlignment().getValue() == b.getHorizontalAlignment().getValue();
		case 1:
			return a.getVerticalAlignment().getValue() == b.getVerticalAlignment().getValue();
		case 2:
			// Shrink-to-fit is compared together with word wrap, so a difference in either leaves
			// eWordWrap undefined.
			return a.isWordWrap() == b.isWordWrap() && a.isShrinkToFit() == b.isShrinkToFit();
		case 3:
			return a.getIndent() == b.getIndent();
		default:
			return a.isMergeCells() == b.isMergeCells();
		}
	}

	private static void getAlignment(CellFormat2 style, CellFormat align)
	{
		try {
			style.getAlignment(align);
		}
		catch (CellException e) {
			// a style keeps only codes its alignment setters take
			throw new IllegalStateException(e.toString());
		}
	}

	/** The alignment of the cell at rowIndex, colIndex of the first area (0, 0 its top left cell). */
	public CellFormat getCellFormat(int rowIndex, int colIndex) throws CellException
	{
		CellRange area = getBounds(0);
		// The indices are relative to the widened first area. Example: for B3:D5, (0, 2) is D3.
		checkIndex(rowIndex, area.getNrRows());
		checkIndex(colIndex, area.getNrCols());
		CellFormat result = new CellFormat(m_book);
		getAlignment(getSheet0().getCellFormat(area.getRow1() + rowIndex, area.getCol1() + colIndex), result);
		return result;
	}

	/**
	 * Sets the defined properties of the format on the range's cells on every sheet; a protected
	 * sheet refuses. Of whole rows and columns the cells up to the sheet's last row and column
	 * change (the sheet keeps no row or column formats).
	 */
	public void setCellFormat(CellFormat format) throws CellException
	{
		// Every sheet is checked before any changes, so a protected sheet stops the whole call.
		if (isSheetProtected())
			throw new ProtectionException(ProtectionException.eSheetIsProtected);
		for (int s = 0; s < m_sheets.size(); s++) {
			Sheet sheet = (Sheet)m_sheets.get(s);
			for (int i = 0; i < m_areas.getAreaCount(); i++) {
				CellRange area = getBounds(i);
				if (m_bColHeader)
					area.setRows(0, Math.max(0, sheet.getRow2()));
				if (m_bRowHeader)
					area.setCols(0, Math.max(0, sheet.getCol2()));
				sheet.setCellFormat(area, format, null, null);
			}
		}
		changed();
	}

	// ------------------------------------------------------------------------------------------
	// Filters

	/**
	 * Filters the list in the first area (a row of field labels, records below) by the criteria
	 * range (field labels, conditions below, as the database functions read them). In place the
	 * rows of the records that fail are hidden; with copyToAnotherLocation the labels and the
	 * records that pass are copied to the destination's top left cell instead. With unique a
	 * record equal to one before it in every field is dropped.
	 */
	public void advancedFilter(Selection criteria, boolean unique, boolean copyToAnotherLocation, Selection destination) throws CellException
	{
		// The destination is checked only when copying; otherwise it is ignored.
		if (!(criteria instanceof SheetRange) || copyToAnotherLocation && !(destination instanceof SheetRange))
			throwBadArgument();
		SheetRange crit = (SheetRange)criteria;
		// The criteria are the first area of the criteria range, read on its first sheet.
		filter(crit.getSheet0(), crit.getBounds(0), unique, copyToAnotherLocation ? (SheetRange)destination : null);
	}

	/** The same, with the criteria and the destination (null: in place) as reference formulas. */
	public void advancedFilter(CellFormula2 criteria, boolean unique, boolean copyToAnotherLocation, CellFormula2 destination) throws CellException
	{
		CellRange crit = new CellRange();
		CellRange dest = new CellRange();
		// The destination formula is required only when copying; dest stays unused otherwise.
		if (!criteria.getRange(crit) || copyToAnotherLocation && (destination == null || !destination.getRange(dest)))
			throwBadArgument();
		SheetRange to = null;
		if (copyToAnotherLocation)
			to = new SheetRange(sheetOf(destination), dest.getRow1(), dest.getCol1(), dest.getRow2(), dest.getCol2(), m_view);
		filter(sheetOf(criteria), crit, unique, to);
	}

	private Sheet sheetOf(CellFormula2 reference)
	{
		// A reference without a 3D sheet refers to the range's first sheet.
		return reference.get3dSheet() != null ? reference.get3dSheet() : getSheet0();
	}

	private void filter(Sheet critSheet, CellRange crit, boolean unique, SheetRange destination) throws CellException
	{
		final Sheet sheet = getSheet0();
		final CellRange list = getBounds(0);
		// The list is trimmed to the sheet's last row but never above its label row. Example: rows
		// 4 to kMaxRow with last row 20 gives 4 to 20; with last row 2 it gives 4 to 4.
		list.setRows(list.getRow1(), Math.max(list.getRow1(), Math.min(list.getRow2(), sheet.getRow2())));
		// A one-element array lets the anonymous Axis hand its result out of the callback.
		final int[][] found = new int[1][];
		Axis axis = new Axis() {
			public void done(int count, int[] rows)
			{
				int[] kept = new int[count];
				// Only the first count entries are kept; rows may be longer.
				System.arraycopy(rows, 0, kept, 0, count);
				found[0] = kept;
			}
		};
		axis.getDatabaseRegion().m_sheet = sheet;
		axis.getDatabaseRegion().add(list);
		axis.getCriteriaRegion().m_sheet = critSheet;
		axis.getCriteriaRegion().add(crit);
		m_book.getLock();
		try {
			axis.filter();
			int[] rows = unique ? uniqueRecords(sheet, list, found[0]) : found[0];
			if (destination == null) {
				// Every record row is hidden and then the passing rows are shown again. The label
				// row is never hidden.
				sheet.setRowsHidden(list.getRow1() + 1, list.getRow2(), true);
				for (int i = 0; i < rows.length; i++)
					sheet.setRowsHidden(rows[i], rows[i], false);
			}
			else
				copyRecords(sheet, list, rows, destination);
		}
		finally {
			m_book.releaseLock();
		}
		// Runs after the lock is released. With a copy, the destination range repaints as well.
		changed();
		if (destination != null)
			destination.changed();
	}

	/** The rows of the records that are not equal in every field of list to a record before them. */
	static int[] uniqueRecords(Sheet sheet, CellRange2 list, int[] rows)
	{
		// Compared only against records already kept, so the first of equal records stays. The
		// cost grows with the square of the row count.
		int[] kept = new int[rows.length];
		int n = 0;
		for (int i = 0; i < rows.length; i++) {
			boolean duplicate = false;
			for (int j = 0; !duplicate && j < n; j++)
				duplicate = sameRecord(sheet, list, rows[i], kept[j]);
			if (!duplicate)
				kept[n++] = rows[i];
		}
		int[] result = new int[n];
		System.arraycopy(kept, 0, result, 0, n);
		return result;
	}

	private static boolean sameRecord(Sheet sheet, CellRange2 list, int row1, int row2)
	{
		// A missing cell compares as an empty value. The types must match before the values are
		// compared.
		app.codec.CellValue empty = new app.codec.CellValue();
		for (int c = list.getCol1(); c <= list.getCol2(); c++) {
			app.codec.CellValue a = sheet.getCell(row1, c);
			app.codec.CellValue b = sheet.getCell(row2, c);
			a = a != null ? a : empty;
			b = b != null ? b : empty;
			if (a.getType() != b.getType() || a.compare(b) != 0)
				return false;
		}
		return true;
	}

	/**
	 * Copies the label row and the records' rows of list (values and, within one book, styles) to
	 * the destination's top left cell, after clearing the block that the whole list would fill.
	 */
	private static void copyRecords(Sheet sheet, CellRange list, int[] rows, SheetRange destination) throws CellException
	{
		Sheet to = destination.getSheet0();
		int row = destination.getBounds(0).getRow1();
		int col = destination.getBounds(0).getCol1();
		int cols = list.getNrCols();
		// Clears the size of the whole list, clipped to the sheet's edge, even when fewer records
		// pass. Example: a 10 by 3 list to row 100, column 5 clears rows 100 to 109, columns 5 to
		// 7.
		to.clearRange(row, col, Math.min(Sheet.kMaxRow, row + list.getNrRows() - 1), Math.min(Sheet.kMaxCol, col + cols - 1), Sheet.eClearAll);
		// i = -1 is the label row and lands on the destination row; record i lands i + 1 rows
		// below it.
		for (int i = -1; i < rows.length; i++) {
			int src = i < 0 ? list.getRow1() : rows[i];
			for (int c = 0; c < cols && col + c <= Sheet.kMaxCol; c++) {
				Cell cell = sheet.getCell(src, list.getCol1() + c);
				if (cell == null)
					continue;
				to.setValue(row + i + 1, col + c, cell);
				// Styles are set only within one book; across books only the values are copied.
				if (to.getBook() == sheet.getBook())
					to.initCell(row + i + 1, col + c).m_format = cell.m_format;
			}
		}
	}

	/**
	 * Turns on the autofilter of the first area on the first sheet (its first row the field
	 * labels), in place of the sheet's autofilter before; every record of the area shows.
	 */
	public AutoFilter autoFilter() throws CellException
	{
		Sheet sheet = getSheet0();
		AutoFilter filter = new AutoFilter(sheet, getBounds(0));
		// Replaces the sheet's previous autofilter.
		sheet.setAutoFilter(filter);
		filter.apply();
		changed();
		return filter;
	}

	/** The pivot table of the range's first sheet that holds the active cell, or null. */
	public PivotRange getPivotRangeRange()
	{
		Sheet sheet = getSheet0();
		for (int i = 0; i < sheet.getPivotRangeCount(); i++) {
			CellRange bounds = sheet.getPivotRangeImpl(i).getRange();
			// A pivot table without bounds is skipped.
			if (bounds != null && bounds.contains(m_nActiveRow, m_nActiveCol))
				return sheet.getPivotRangeImpl(i);
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// Files

	/** Writes the range to the file as a book of the file type, as write(OutputStream, PivotFieldWriter) does. */
	public void write(File file, PivotFieldWriter type) throws CellException, IOException
	{
		// The stream is closed even when the write throws.
		OutputStream out = new FileOutputStream(file);
		try {
			write(out, type);
		}
		finally {
			out.close();
		}
	}

	/**
	 * Writes the range as a book of the file type: a sheet of the same name for each of its
	 * sheets, holding the cells of its areas where they stand, with their styles; a formula that
	 * refers outside the book written keeps its value.
	 */
	public void write(OutputStream stream, PivotFieldWriter type) throws CellException, IOException
	{
		DataPointInfo book = new DataPointInfo(m_book.getGroup());
		// Value format indexes below this count are built-in and kept as they are. Higher ones are
		// recreated in the new book and the index is remapped.
		int builtins = m_book.getGroup().getExtendedLocaleInfo().m_valueFormats.length;
		TextBuffer text = new TextBuffer();
		m_book.getLock();
		try {
			for (int s = 0; s < m_sheets.size(); s++) {
				Sheet sheet = (Sheet)m_sheets.get(s);
				Sheet to = book.addSheet(sheet.getName());
				for (int i = 0; i < m_areas.getAreaCount(); i++) {
					CellRange area = getBounds(i);
					// Cells past the sheet's last row and column are not read, so whole columns
					// and rows stay cheap.
					int row2 = Math.min(area.getRow2(), sheet.getRow2());
					for (int r = area.getRow1(); r <= row2; r++) {
						int col2 = Math.min(area.getCol2(), sheet.getCol2());
						for (int c = area.getCol1(); c <= col2; c++) {
							Cell cell = sheet.getCell(r, c);
							if (cell == null)
								continue;
							copyCell(sheet, cell, to, r, c, text);
							CellFormat2 style = (CellFormat2)cell.m_format.clone(book.getNullCopyInfo());
							if (style.m_nValueFormat >= builtins)
								style.m_nValueFormat = (short)book.makeValueFormat(m_book.getValueFormat(style.m_nValueFormat)).m_nIndexCode;
							to.initCell(r, c).m_format = book.newFormat(style);
						}
					}
				}
			}
		}
		finally {
			m_book.releaseLock();
		}
		// Saving runs after the lock is released; the new book belongs to this call alone.
		new DocumentSaver(book).save(stream, type);
	}

	/** Puts the cell's formula (its value, when the formula does not read in to's book) or value into to. */
	private static void copyCell(Sheet sheet, Cell cell, Sheet to, int row, int col, TextBuffer text) throws CellException
	{
		if (cell.isFormula()) {
			// The formula is entered again as text so that it reads in the new book. A parse
			// failure falls through to copying the value.
			sheet.getCellText(row, col, false, text);
			try {
				to.enter(null, row, col, text.toString());
				return;
			}
			catch (FormulaParseException e) {
				// the value stays
			}
		}
		to.setValue(row, col, cell);
	}

	// ------------------------------------------------------------------------------------------
	// Copies

	public DstCopyable getDstCopy(CopyContext context)
	{
		return context.getDstCopy(m_dstCopy, this);
	}

	public void setDstCopy(DstCopyable dstCopy, CopyContext context)
	{
		m_dstCopy = context.addDstCopy(this, dstCopy);
	}

	public boolean hasDstCopy(CopyContext context)
	{
		return context.isValidCopyHandle(m_dstCopy);
	}
}
