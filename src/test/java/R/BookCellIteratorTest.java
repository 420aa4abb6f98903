package R;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.codec.LocaleFormat;

import org.junit.Test;

/**
 * The engine's walk over the formulas of a group of related books (BookCellIterator): the
 * formula cells of each book, then, unless only cells are asked for, its names and validation
 * rules; a book that is never recalculated is passed over.
 */
public class BookCellIteratorTest
{
	@Test
	public void walksCellsThenNamesAndValidationRulesOfEveryBook() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		LocaleFormat lf = book.getGroup().getBasicLocaleInfo();
		Sheet sheet = book.addSheet("Data");
		sheet.setNumber(0, 0, 1);
		sheet.enter(lf, 1, 0, "=A1+1");
		book.setDefinedName(null, sheet, 0, 0, "First", "=$A$1", lf, false);
		ValidationRule rule = new ValidationRule(sheet);
		rule.setFormula1("=$A$1");
		sheet.addValidation(rule, new CellRange2[] { new CellRange(0, 1, 2, 1) });
		// This book is made from the first, so it belongs to the group the iterator walks.
		DataPointInfo other = new DataPointInfo(book);
		Sheet otherSheet = other.addSheet("Other");
		otherSheet.enter(lf, 2, 3, "=2*3");

		BookCellIterator it = book.getCalcEngine().getFormulaIterator();
		// With true, only formula cells come: the one in Data, then the one in Other. The plain
		// number in A1 is skipped.
		assertTrue(it.first(true));
		assertSame(book, it.getBook());
		assertSame(sheet.getCell(1, 0), it.getCell());
		assertEquals(0, it.getCol());
		assertTrue(it.next());
		assertSame(other, it.getBook());
		assertEquals(2, it.getRow());
		assertSame(otherSheet, it.getSheet());
		assertFalse(it.next());

		assertTrue(it.first(false));
		assertSame(sheet.getCell(1, 0), it.getFormulaContainer());
		// With false, the book's name and validation rule follow its cells, before the next book.
		// A name has no cell.
		assertTrue(it.next());
		assertSame(book.findDefinedName("First"), it.getFormulaContainer());
		assertNull(it.getCell());
		assertTrue(it.next());
		assertSame(rule, it.getFormulaContainer());
		assertTrue(it.next());
		assertSame(other, it.getBook());

		// A book marked never-recalculated is passed over entirely, so the walk starts in Other.
		book.m_bNeverRecalc = true;
		assertTrue(it.first(false));
		assertSame(otherSheet.getCell(2, 3), it.getCell());
		assertFalse(it.next());
	}
}
