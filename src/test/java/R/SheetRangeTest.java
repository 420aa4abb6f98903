/*
 * Drives the range API over a two-sheet book: a SheetRange built from a view mirrors that view's
 * selection, while ranges built on a sheet hold areas and sheets of their own. The tests cover
 * area bounds, entries that go to each sheet, whole-range formats, protection, advanced and
 * automatic filters, unique records, hidden rows moving with inserts and deletes, and writing a
 * range to a file and reading it back. shown is how the filter tests read their results, as one
 * character per row.
 */
package R;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.geometry.CellStyle;

import com.mirafen.CellException;

import filter.AutoFilter;

import org.junit.Test;

/**
 * The range API: areas and header flags, sheets, entries, formats, protection and filters.
 */
public class SheetRangeTest
{
	/**
	 * A fresh instance is made for each test, so each test starts with this book holding an empty
	 * Sheet1 and Sheet2.
	 */
	private final DataPointInfo book = new DataPointInfo(new LocaleContext());
	private final Sheet sheet;
	private final SheetView view;

	public SheetRangeTest() throws Exception
	{
		sheet = book.addSheet("Sheet1");
		book.addSheet("Sheet2");
		// A view with a controller is needed for ranges built from the view, which read and change
		// its selection.
		view = new SheetView(book, null);
		view.setController(new ObjectController(view));
	}

	/** A list in A1:C7: Region, Product, Sales. */
	private void enterList() throws Exception
	{
		// The North record has an empty product, which the blank and unique-record checks rely on.
		String[][] rows = { { "Region", "Product", "Sales" }, { "East", "Pens", "10" }, { "West", "Ink", "25" },
			{ "East", "Ink", "40" }, { "West", "Pens", "10" }, { "East", "Ink", "40" }, { "North", "", "5" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 3; c++)
				sheet.enter(null, r, c, rows[r][c]);
	}

	/**
	 * One character per row from row1 to row2 inclusive: 'x' if the row is shown, '-' if it is
	 * hidden.
	 */
	private String shown(int row1, int row2)
	{
		StringBuilder s = new StringBuilder();
		for (int r = row1; r <= row2; r++)
			s.append(sheet.isRowHidden(r) ? '-' : 'x');
		return s.toString();
	}

	@Test
	public void viewRangeShowsItsAreasAndHeaders() throws Exception
	{
		view.getSelection().setActiveCell(2, 1);
		// A range built from the view starts from its selection, here the single active cell at
		// row 2, column 1.
		SheetRange range = new SheetRange(view);
		assertEquals(1, range.getAreaCount());
		assertEquals(2, range.getRow1());
		assertEquals(1, range.addArea(4, 0, 5, 3));
		assertEquals(2, range.getAreaCount());
		assertTrue(range.contains(5, 3));
		assertEquals(1, range.getContainingArea(4, 2));
		assertEquals(-1, range.getContainingArea(3, 3));
		assertEquals(4, range.getArea(1).getRow1());
		// Adding an area to the range adds it to the view's selection as well.
		assertTrue(view.getSelection().contains(5, 3));

		range.setColHeaderSelected(true);
		// Selecting the column header stretches the area down to the last row, kMaxRow.
		assertEquals(Sheet.kMaxRow, range.getRow2());
		assertTrue(view.getSelection().contains(1000, 1));
		assertFalse(range.isTopLeftHeaderSelected());
		range.setColHeaderSelected(false);
		range.removeArea(0);
		assertEquals(1, range.getAreaCount());
		// Removing the first area moves the active cell into the area that remains, at row 4.
		assertEquals(4, view.getSelection().getActiveRow());
		assertFalse(view.getSelection().contains(2, 1));

		range.addSheet(book.getSheet(1));
		assertEquals(2, range.getSheetCount());
		assertSame(book.getSheet(1), range.getSheet(1));
		range.removeSheet(0);
		assertFalse(range.contains(sheet));
	}

	@Test
	public void areaBounds() throws Exception
	{
		SheetRange range = new SheetRange(sheet, 0, 0, 0, 0, null);
		// In turn: a negative row, a row past kMaxRow, a column past kMaxCol, and first row or
		// first column after the last one; each is refused with CellException and the range keeps
		// its one area.
		int[][] bad = { { -1, 0, 0, 0 }, { 0, 0, Sheet.kMaxRow + 1, 0 }, { 0, 0, 0, Sheet.kMaxCol + 1 }, { 2, 0, 1, 0 }, { 0, 2, 0, 1 } };
		for (int i = 0; i < bad.length; i++) {
			try {
				range.addArea(bad[i][0], bad[i][1], bad[i][2], bad[i][3]);
				fail("area " + i);
			}
			catch (CellException e) {
				assertEquals(1, range.getAreaCount());
			}
		}
		range.addArea(Sheet.kMaxRow, Sheet.kMaxCol, Sheet.kMaxRow, Sheet.kMaxCol);
		// The index goes -1 then 2, both outside the two areas now held.
		for (int index = -1; index <= 2; index += 3) {
			try {
				range.getArea(index);
				fail();
			}
			catch (CellException e) {
			}
		}
		range.removeArea(0);
		try {
			// A range always keeps at least one area and one sheet, so removing the last of either
			// is refused.
			range.removeArea(0);
			fail("the last area stays");
		}
		catch (CellException e) {
			assertEquals(1, range.getAreaCount());
		}
		try {
			range.removeSheet(0);
			fail("the last sheet stays");
		}
		catch (CellException e) {
			assertEquals(1, range.getSheetCount());
		}
	}

	@Test
	public void entriesGoToTheActiveCellOfEachSheet() throws Exception
	{
		SheetRange values = new SheetRange(sheet, 0, 0, 2, 0, null);
		values.addSheet(book.getSheet(1));
		// The entry goes to the active cell A1 of each sheet in the range, including Sheet2.
		values.setEntry("12.5");
		assertEquals(12.5, book.getSheet(1).getNumber(0, 0), 0);
		SheetRange sum = new SheetRange(sheet, 3, 0, 3, 0, null);
		sum.setEntry("=SUM(A1:A3)");
		assertEquals("=SUM(A1:A3)", sum.getEntry());
		try {
			// An unfinished formula is refused with FormulaParseException and the old formula
			// stays.
			sum.setEntry("=SUM(A1:");
			fail();
		}
		catch (FormulaParseException e) {
			assertEquals("=SUM(A1:A3)", sum.getEntry());
		}
		sheet.enter(null, 1, 0, "7.5");
		// After recalculation A4 is 12.5 + 7.5 = 20, with A3 empty.
		book.getCalcEngine().checkRecalc(book, false, false);
		assertEquals(20, sheet.getNumber(3, 0), 0);
	}

	@Test
	public void formatsOfTheWholeRange() throws Exception
	{
		SheetRange range = new SheetRange(sheet, 0, 0, 1, 1, null);
		CellFormat format = new CellFormat(book);
		format.setHorizontalAlignment(CellStyle.eHorizontalCenter);
		range.setCellFormat(format);
		// Center is stored as alignment value 2 on each cell of A1:B2.
		assertEquals(2, sheet.getCellFormat(1, 1).m_nHAlign);
		assertTrue(range.getCellFormat().isDefineProp(CellStyle.eHorizontalAlignment));
		assertEquals(2, range.getCellFormat(1, 0).getHorizontalAlignment().getValue());
		range.addArea(5, 5, 5, 5);
		// F6 keeps the default alignment, so horizontal alignment is mixed and left undefined,
		// while vertical alignment, the same in every cell, stays defined.
		CellFormat mixed = range.getCellFormat();
		assertFalse(mixed.isDefineProp(CellStyle.eHorizontalAlignment));
		assertTrue(mixed.isDefineProp(CellStyle.eVerticalAlignment));
	}

	@Test
	public void protectedSheetRefusesEntriesAndFormats() throws Exception
	{
		SheetRange range = new SheetRange(sheet, 0, 0, 0, 0, null);
		sheet.setProtected(true);
		assertTrue(range.isSheetProtected());
		try {
			// The two refusals carry different types: eLockedCells for an entry, eSheetIsProtected
			// for a format, and A1 is never written.
			range.setEntry("1");
			fail();
		}
		catch (ProtectionException e) {
			assertSame(ProtectionException.eLockedCells, e.getType());
		}
		try {
			range.setCellFormat(new CellFormat(book));
			fail();
		}
		catch (ProtectionException e) {
			assertSame(ProtectionException.eSheetIsProtected, e.getType());
		}
		assertNull(sheet.getCell(0, 0));
	}

	@Test
	public void advancedFilterInPlaceAndToAnotherPlace() throws Exception
	{
		enterList();
		// criteria: (Region East and Sales > 15) or Product Pens
		String[][] crit = { { "Region", "Sales", "Product" }, { "East", ">15", "" }, { "", "", "Pens" } };
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				sheet.enter(null, 10 + r, 5 + c, crit[r][c]);
		SheetRange list = new SheetRange(sheet, 0, 0, 6, 2, null);
		SheetRange criteria = new SheetRange(sheet, 10, 5, 12, 7, null);
		// Rows of the criteria are joined by or: row 1 East 10 Pens shows, row 2 West 25 Ink
		// hides, row 3 East 40 shows, row 4 Pens shows, row 5 East 40 shows, row 6 North 5 hides.
		list.advancedFilter(criteria, false, false, null);
		assertEquals("xx-xxx-", shown(0, 6));
		// With unique records asked for, row 5 repeats row 3 and is hidden too.
		list.advancedFilter(criteria, true, false, null);
		assertEquals("xx-xx--", shown(0, 6));
		// the criteria as a reference formula, as FilterableSheet takes them
		list.advancedFilter(book.getCalcEngine().parse("=F11:H13", book, sheet, 0, 0, 0, null, null), false, false, null);
		assertEquals("xx-xxx-", shown(0, 6));

		SheetRange to = new SheetRange(sheet, 20, 0, 20, 0, null);
		// The copy goes to A21: the header, then the unique matches East Pens 10, East Ink 40 and
		// West Pens 10, and nothing after them.
		list.advancedFilter(criteria, true, true, to);
		assertEquals("Region", sheet.getText(20, 0));
		assertEquals("Pens", sheet.getText(21, 1));
		assertEquals("Ink", sheet.getText(22, 1));
		assertEquals(10, sheet.getNumber(23, 2), 0);
		assertNull(sheet.getCell(24, 0));
	}

	@Test
	public void hiddenRowsMoveWithInsertedAndDeletedRows() throws Exception
	{
		sheet.setRowsHidden(2, 2, true);
		sheet.setRowsHidden(4, 5, true);
		// Two rows inserted at row 1 move the hidden rows 2, 4 and 5 to 4, 6 and 7.
		sheet.insertRange(1, 0, 2, Sheet.kMaxCol, Sheet.eShiftRows);
		assertEquals("xxxx-x--", shown(0, 7));
		// Deleting rows 0 to 3 then moves them to 0, 2 and 3.
		sheet.deleteRange(0, 0, 3, Sheet.kMaxCol, Sheet.eShiftRows);
		assertEquals("-x--x", shown(0, 4));
	}

	@Test
	public void uniqueRecordsCompareEveryFieldWithoutCase() throws Exception
	{
		enterList();
		sheet.enter(null, 7, 0, "east");
		sheet.enter(null, 7, 1, "ink");
		sheet.enter(null, 7, 2, "40");
		sheet.enter(null, 8, 0, "North");
		sheet.enter(null, 8, 1, "0");
		sheet.enter(null, 8, 2, "5");
		int[] rows = { 1, 2, 3, 4, 5, 6, 7, 8 };
		// Row 7 equals row 3 without case and row 5 equals row 3, so both drop; row 8 keeps its
		// place because a "0" product does not equal row 6's empty one.
		int[] kept = SheetRange.uniqueRecords(sheet, new CellRange(0, 0, 8, 2), rows);
		// 5 and 7 repeat 3; an empty field is not 0
		assertArrayEquals(new int[] { 1, 2, 3, 4, 6, 8 }, kept);
	}

	@Test
	public void autoFilterChoices() throws Exception
	{
		enterList();
		AutoFilter filter = new SheetRange(sheet, 0, 0, 6, 2, null).autoFilter();
		assertSame(filter, sheet.getAutoFilter());
		// Sales are 10, 25, 40, 10, 40, 5; this call shows only the two 40s in rows 3 and 5.
		filter.setTop10(2, true, 2, false);
		assertEquals("x--x-x-", shown(0, 6));
		// This call shows the lowest half, 10, 10 and 5 in rows 1, 4 and 6.
		filter.setTop10(2, false, 50, true);
		assertEquals("xx--x-x", shown(0, 6));
		// Both conditions must hold here: 10, 25 and 10 lie in [10, 40).
		filter.setCustom(2, ">=10", true, "<40");
		assertEquals("xxx-x--", shown(0, 6));
		// Either condition holds here: 5 or 25, rows 6 and 2.
		filter.setCustom(2, "5", false, "=25");
		assertEquals("x-x---x", shown(0, 6));
		filter.setAll(2);
		// Only row 6 has a blank product.
		filter.setBlanks(1);
		assertEquals("x-----x", shown(0, 6));
		filter.setNonBlanks(1);
		// "=east" matches East without case, rows 1, 3 and 5; the non-blank product filter hides
		// nothing among them.
		filter.setCustom(0, "=east", false, null);
		assertEquals("xx-x-x-", shown(0, 6));
		filter.setAll(0);
		filter.setAll(1);
		assertEquals("xxxxxxx", shown(0, 6));
	}

	@Test
	public void writtenRangeOpensWithItsCells() throws Exception
	{
		book.getSheet(1).enter(null, 0, 0, "3");
		// D2 doubles B2 to 10 and E2 reads 3 from Sheet2 to give 4; F2 lies outside the range that
		// is written.
		String[][] cells = { { "5", "Pens", "=B2*2", "=Sheet2!A1+1", "out" } };
		for (int c = 0; c < 5; c++)
			sheet.enter(null, 1, 1 + c, cells[0][c]);
		book.getCalcEngine().checkRecalc(book, false, false);
		CellFormat center = new CellFormat(book);
		center.setHorizontalAlignment(CellStyle.eHorizontalCenter);
		SheetRange range = new SheetRange(sheet, 1, 1, 1, 3, null);
		range.setCellFormat(center);
		range.addArea(1, 4, 1, 4);
		PivotFieldWriter[] types = { PivotFieldWriter.EXCEL_2007_WORKBOOK, PivotFieldWriter.EXCEL_97_WORKBOOK };
		for (int t = 0; t < types.length; t++)
			checkWritten(range, types[t]);
	}

	/** A range written to xlsx holds its formulas' results, as a reader of stored results takes them. */
	@Test
	public void writtenXlsxHoldsFormulaResults() throws Exception
	{
		sheet.enter(null, 0, 0, "7.5");
		sheet.enter(null, 1, 0, "=A1*3");
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		new SheetRange(sheet, 0, 0, 1, 0, null).write(out, PivotFieldWriter.EXCEL_2007_WORKBOOK);
		// The workbook is read back from memory as a zip, skipping entries until the first sheet's
		// part.
		java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(out.toByteArray()));
		while (!zip.getNextEntry().getName().equals("xl/worksheets/sheet1.xml"))
			;
		String xml = new String(zip.readAllBytes(), "UTF-8");
		// The formula is stored with its result, 7.5 × 3 = 22.5; the XML is given as the failure
		// message.
		assertTrue(xml, xml.contains("<f>A1*3</f><v>22.5</v>"));
	}

	private void checkWritten(SheetRange range, PivotFieldWriter type) throws Exception
	{
		// Each type gets its own temporary file, deleted in the finally block even if a check
		// fails.
		java.io.File file = java.io.File.createTempFile("range", "." + type);
		try {
			range.write(file, type);
			DataPointInfo back = new DataPointInfo(new LocaleContext());
			back.read(file);
			assertEquals(1, back.getSheetCount());
			Sheet s = back.getSheet(0);
			assertEquals("Sheet1", s.getName());
			assertEquals(5, s.getNumber(1, 1), 0);
			assertEquals("Pens", s.getText(1, 2));
			assertEquals("=B2*2", new SheetRange(s, 1, 3, 1, 3, null).getEntry());
			assertEquals(10, s.getNumber(1, 3), 0);
			// a formula on a sheet that is not written keeps its value
			assertEquals("4", new SheetRange(s, 1, 4, 1, 4, null).getEntry());
			assertNull(s.getCell(1, 5));
			assertEquals(2, s.getCellFormat(1, 2).m_nHAlign);
		}
		finally {
			file.delete();
		}
	}
}
