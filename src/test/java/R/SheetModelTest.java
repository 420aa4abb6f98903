/*
 * Exercises the sheet model through a book: adding, renaming, finding and deleting sheets,
 * entering and reading cell values, letting a SheetEditListener take or refuse entries, formatting
 * numbers through styles and custom codes, shifting and clearing ranges, and restoring a book from
 * a copy. Each test builds its own book, most often through newBook, so no state is shared between
 * tests.
 */
package R;

import static org.junit.Assert.*;

import app.codec.CellFormat4;
import app.codec.CellValue;
import app.codec.ChartPainter;
import app.codec.LocaleContext;
import app.codec.TextBuffer;
import app.codec.TextResult;

import com.mirafen.CellException;

import org.junit.Test;

public class SheetModelTest
{
	/**
	 * Gives a book holding one sheet, "Data", which the tests reach as sheet 0.
	 */
	private static DataPointInfo newBook() throws CellException
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		book.addSheet("Data");
		return book;
	}

	@Test
	public void bookSheetsAreAddedNamedAndDeleted() throws CellException
	{
		DataPointInfo book = newBook();
		Sheet second = book.addSheet("Second");
		// Inserting at 0 pushes "Data" to 1 and "Second" to 2, which is why Second reports sheet
		// number 2.
		book.insertSheet(0, "First");
		assertEquals(3, book.getSheetCount());
		assertEquals(2, second.getSheetNumber());
		book.setSheetName(1, "Renamed");
		assertEquals("Renamed", book.getSheetImpl(1).getName());
		// Names match without case: "renamed" finds "Renamed", and "SECOND" below clashes with
		// "Second" and is refused.
		assertEquals(1, book.findSheet("renamed"));
		try {
			book.addSheet("SECOND");
			fail("duplicate name");
		}
		catch (SheetErrors e) {
		}
		// Removes the two sheets from index 0, First and Renamed, so Second moves to index 0 and
		// index 1 is empty (null).
		book.deleteSheets(0, 2);
		assertEquals(1, book.getSheetCount());
		assertSame(second, book.getSheetImpl(0));
		assertNull(book.getSheetImpl(1));
		try {
			// With one sheet left, deleting it is refused with SheetOpException and the book keeps
			// it.
			book.deleteSheets(0, 1);
			fail("last sheet");
		}
		catch (SheetOpException e) {
		}
	}

	@Test
	public void enteredValuesComeBackAsValuesAndText() throws CellException
	{
		DataPointInfo book = newBook();
		Sheet sheet = book.getSheetImpl(0);
		// The grouping comma is read by the locale, so the cell holds 1234.5 and its plain text is
		// "1234.5" without the comma.
		sheet.enter(book.getGroup().getBasicLocaleInfo(), 0, 0, "1,234.5");
		sheet.enter(book.getGroup().getBasicLocaleInfo(), 1, 0, "abc");
		// The leading apostrophe makes the entry text; the apostrophe is not part of the text read
		// back.
		sheet.enter(book.getGroup().getBasicLocaleInfo(), 2, 0, "'12");
		sheet.setText(3, 1, "Monday");
		assertTrue(sheet.getCell(0, 0).isNumber());
		assertEquals(1234.5, sheet.getNumber(0, 0), 0.0);
		assertEquals("1234.5", sheet.getText(0, 0));
		assertEquals("abc", sheet.getText(1, 0));
		assertTrue(sheet.getCell(2, 0).isText());
		assertEquals("12", sheet.getText(2, 0));
		assertEquals("Monday", sheet.getCell(3, 1).m_text.toString());
		// A cell never written has no cell object, yet getType and getText still answer, with
		// eEmpty and "".
		assertNull(sheet.getCell(5, 5));
		assertEquals(CellValue.eEmpty, sheet.getType(5, 5));
		assertEquals("", sheet.getText(5, 5));
		// An empty entry over a text cell leaves an empty cell object in place rather than
		// removing it.
		sheet.enter(null, 1, 0, "");
		assertTrue(sheet.getCell(1, 0).isEmpty());
	}

	/** Takes the entries of column 2 itself and refuses edits of row 5. */
	private static class ColumnTwoListener implements SheetEditListener
	{
		CellEntry taken;

		/**
		 * Refuses any edit whose row span covers row 5, whatever the columns, before anything is
		 * stored.
		 */
		public void checkLocked(int row1, int col1, int row2, int col2, boolean array) throws CellErrors
		{
			if (row1 <= 5 && row2 >= 5)
				throw new CellErrors(CellErrors.eInvalidObject);
		}

		public void checkNewArrayFormula(int row1, int col1, int row2, int col2) {}

		public void checkMultiSheetCellEdit(int row1, int col1, int row2, int col2) {}

		/**
		 * Returning true tells the sheet the entry has been handled, so the sheet stores nothing;
		 * false lets the sheet store it as usual.
		 */
		public boolean onEntry(int row, int col, CellEntry entry, boolean flag)
		{
			if (col != 2)
				return false;
			taken = entry;
			return true;
		}

		public boolean onFormat(int row1, int col1, int row2, int col2, CellFormat3 format) { return false; }

		public boolean onEditPaste(int row1, int col1, int row2, int col2, boolean flag) { return false; }

		public boolean onEditPasteSpecial(int row1, int col1, int row2, int col2, short paste) { return false; }
	}

	@Test
	public void enterLetsTheListenerTakeOrRefuseTheEntry() throws CellException
	{
		DataPointInfo book = newBook();
		Sheet sheet = book.getSheetImpl(0);
		ColumnTwoListener listener = new ColumnTwoListener();
		// Column 0 is not column 2, so onEntry returns false and the sheet stores 42 itself.
		sheet.enter(listener, null, 0, 0, "42");
		assertEquals(42, sheet.getNumber(0, 0), 0.0);
		// Column 2 is taken by the listener, so the cell stays null, while the entry it kept
		// records the apostrophe prefix and the text "007" with its leading zeros.
		sheet.enter(listener, null, 0, 2, "'007");
		assertNull(sheet.getCell(0, 2));
		assertTrue(listener.taken.is123Prefix());
		assertEquals("007", listener.taken.getValue().m_text.toString());
		try {
			// checkLocked throws for row 5, so the entry fails and no cell is made.
			sheet.enter(listener, null, 5, 0, "x");
			fail("locked");
		}
		catch (CellErrors e) {
		}
		assertNull(sheet.getCell(5, 0));
		// Without a listener the prefix stays on the stored cell, and its text is "12" without the
		// apostrophe.
		sheet.enter(null, null, 1, 0, new TextBuffer("'12"));
		assertTrue(sheet.getCell(1, 0).is123Prefix());
		assertEquals("12", sheet.getText(1, 0));
	}

	@Test
	public void formattedTextGoesThroughTheNumberFormatOfTheStyle() throws CellException
	{
		// The book's locale is fixed to en-US so that the formatted strings asserted below do not
		// depend on the machine running the test.
		int enUS = ChartPainter.makeLocaleID("en", "US", (short)0);
		DataPointInfo book = new DataPointInfo(new LocaleContext(enUS, enUS));
		Sheet sheet = book.addSheet("Data");
		sheet.setNumber(0, 0, 0.256);
		sheet.setText(0, 1, "x");
		TextResult text = new TextResult();
		sheet.getFormattedText(0, 0, false, text);
		assertEquals("0.256", text.toString());
		CellFormat2 percent = new CellFormat2();
		// With value format 10 in the style, 0.256 shows as "25.60%"; a text cell shows its text
		// unchanged, and a cell never written shows "".
		percent.m_nValueFormat = 10;
		sheet.getCell(0, 0).m_format = book.newFormat(percent);
		sheet.getFormattedText(0, 0, false, text);
		assertEquals("25.60%", text.toString());
		sheet.getFormattedText(0, 1, false, text);
		assertEquals("x", text.toString());
		sheet.getFormattedText(4, 4, false, text);
		assertEquals("", text.toString());
	}

	/** Added codes go into the book's table once, after the built-ins; cells' styles name them. */
	@Test
	public void customCodesAreAddedToTheBookAndShowInTheirCells() throws CellException
	{
		int enUS = ChartPainter.makeLocaleID("en", "US", (short)0);
		DataPointInfo book = new DataPointInfo(new LocaleContext(enUS, enUS));
		Sheet sheet = book.addSheet("Data");
		String[] codes = { "yyyy-mm-dd", "#,##0.00 \"kg\"" };
		String[] shown = { "2026-12-12", "1,234.50 kg" };
		CellFormat4 number = new CellFormat4(book);
		TextResult text = new TextResult();
		for (int i = 0; i < 2; i++) {
			// Each code is turned into a value format through the book; asking twice gives the
			// same object, so a code goes into the table once, and its index code is what the
			// style stores to name it.
			number.setCustomFormat(codes[i]);
			app.codec.CellFormat3 format = book.makeValueFormat(number.getValueFormatObject());
			assertSame(format, book.makeValueFormat(number.getValueFormatObject()));
			CellFormat2 style = new CellFormat2();
			style.m_nValueFormat = (short)format.m_nIndexCode;
			sheet.setNumber(i, 0, i == 0 ? 46368 : 1234.5);
			sheet.getCell(i, 0).m_format = book.newFormat(style);
			sheet.getFormattedText(i, 0, false, text);
			assertEquals(shown[i], text.toString());
		}
		// Both codes were asked for twice, but each is counted once, giving 61 formats in the
		// table.
		assertEquals(61, book.getValueFormatCount());
	}

	/** A refused code throws and leaves the locale group unlocked, the format unchanged. */
	@Test
	public void aRefusedCodeReleasesTheGroupLock() throws CellException
	{
		DataPointInfo book = newBook();
		CellFormat4 number = new CellFormat4(book);
		number.setCustomFormat("0.0");
		// One code has an unclosed quote and the other an unclosed bracket; the second goes
		// through setCustomFormatLocal so that both ways of setting a code are checked.
		String[] bad = { "0.0\"kg", "[Red" };
		for (int i = 0; i < bad.length; i++) {
			try {
				if (i == 0)
					number.setCustomFormat(bad[i]);
				else
					number.setCustomFormatLocal(bad[i]);
				fail("accepted " + bad[i]);
			}
			catch (app.codec.FormatException e) {
			}
			// The lock is checked after each refusal rather than once at the end, so a lock left
			// behind by either path shows up.
			assertEquals(0, book.getGroup().unwindLock());
		}
		assertEquals("0.0", number.getCustomFormat());
	}

	@Test
	public void insertAndDeleteShiftCellsAndClearEmpties() throws CellException
	{
		DataPointInfo book = newBook();
		Sheet sheet = book.getSheetImpl(0);
		// Trace: 1 at A1, 2 at B2, 3 at A3; each insert moves only the cells its mode reaches.
		sheet.setNumber(0, 0, 1);
		sheet.setNumber(1, 1, 2);
		sheet.setNumber(2, 0, 3);
		// Inserting A1:B1 to the right moves only row 0, so 1 goes from column 0 to column 2.
		sheet.insertRange(0, 0, 0, 1, Sheet.eShiftHorizontal);
		assertEquals(1, sheet.getNumber(0, 2), 0.0);
		assertNull(sheet.getCell(0, 0));
		// Inserting B2:B3 downward moves column 1 from row 1, so 2 goes from row 1 to row 3, and 3
		// in column 0 stays.
		sheet.insertRange(1, 1, 2, 1, Sheet.eShiftVertical);
		assertEquals(2, sheet.getNumber(3, 1), 0.0);
		assertEquals(3, sheet.getNumber(2, 0), 0.0);
		// A whole row inserted at 0 moves 1 to (1,2), 3 to (3,0) and 2 to (4,1).
		sheet.insertRange(0, 0, 0, 0, Sheet.eShiftRows);
		assertEquals(1, sheet.getNumber(1, 2), 0.0);
		// A whole column inserted at 0 then moves 1 to (1,3), 3 to (3,1) and 2 to (4,2).
		sheet.insertRange(0, 0, 0, 0, Sheet.eShiftColumns);
		assertEquals(1, sheet.getNumber(1, 3), 0.0);
		assertEquals(3, sheet.getNumber(3, 1), 0.0);
		// The four deletes undo the inserts in reverse order, so each value goes back to where it
		// began.
		sheet.deleteRange(0, 0, 0, 0, Sheet.eShiftColumns);
		sheet.deleteRange(0, 0, 0, 0, Sheet.eShiftRows);
		sheet.deleteRange(1, 1, 2, 1, Sheet.eShiftVertical);
		sheet.deleteRange(0, 0, 0, 1, Sheet.eShiftHorizontal);
		assertEquals(1, sheet.getNumber(0, 0), 0.0);
		assertEquals(2, sheet.getNumber(1, 1), 0.0);
		assertEquals(3, sheet.getNumber(2, 0), 0.0);
		// Clearing everything in A1:B2 removes the cells outright (null), and A3 outside the range
		// keeps its 3.
		sheet.clearRange(0, 0, 1, 1, Sheet.eClearAll);
		assertNull(sheet.getCell(0, 0));
		assertNull(sheet.getCell(1, 1));
		assertEquals(3, sheet.getNumber(2, 0), 0.0);
	}

	@Test
	public void insertThatPushesCellsOffTheSheetChangesNothing() throws CellException
	{
		DataPointInfo book = newBook();
		Sheet sheet = book.getSheetImpl(0);
		// A value in the last column cannot shift right without leaving the sheet.
		sheet.setNumber(0, Sheet.kMaxCol, 7);
		try {
			sheet.insertRange(0, 0, 0, 0, Sheet.eShiftHorizontal);
			fail("shift off");
		}
		catch (CellErrors e) {
		}
		// The failed insert has moved nothing, so the check is made before any cell is shifted.
		assertEquals(7, sheet.getNumber(0, Sheet.kMaxCol), 0.0);
	}

	@Test
	public void undoSnapshotRestoresTheSameSheetAndCells() throws CellException
	{
		DataPointInfo book = newBook();
		Sheet sheet = book.getSheetImpl(0);
		sheet.setNumber(0, 0, 1);
		Cell cell = sheet.getCell(0, 0);
		// The cache book shares the group of the book it saves.
		DataPointInfo cache = new DataPointInfo(book.getGroup(), true);
		CloneContext save = new CloneContext();
		save.setCopyType((short)-32767);
		cache.copy(book, save);
		sheet.setNumber(0, 0, 5);
		sheet.setText(1, 0, "new");
		book.addSheet("Added");
		CloneContext restore = new CloneContext();
		restore.setCopyType((short)16385);
		// Copying back restores the saved content into the objects that were there before: the
		// same sheet and cell instances, the value 1, no text cell and no added sheet.
		book.copy(cache, restore);
		assertEquals(1, book.getSheetCount());
		assertSame(sheet, book.getSheetImpl(0));
		assertSame(cell, sheet.getCell(0, 0));
		assertEquals(1, sheet.getNumber(0, 0), 0.0);
		assertNull(sheet.getCell(1, 0));
	}
}
