/*
 * Tests ConditionalFormat rules that a sheet holds in blocks over cell areas. boldRedAbove puts
 * one rule on A1:A6 and returns it as the sheet stores it. The tests evaluate conditions on cells
 * and lay the rule's format over a cell's working format. They also shift and clear the areas,
 * restore them through a book copy and walk the condition formulas with a CellIterator.
 */
package R;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.codec.LocaleFormat;

import org.junit.Test;

/**
 * Conditional formats: a format given to a range lays its font and fill over a cell's style when
 * its condition holds, and the sheet's formula walk visits the formulas of the conditions.
 */
public class ConditionalFormatTest
{
	private final DataPointInfo book = new DataPointInfo(new LocaleContext());
	private final Sheet sheet;
	/**
	 * Locale info used to enter numbers and formulas on the sheet.
	 */
	private final LocaleFormat lf = book.getGroup().getBasicLocaleInfo();

	public ConditionalFormatTest() throws Exception
	{
		sheet = book.addSheet("Data");
	}

	/** A "greater than" rule on A1:A6 that makes the text bold on a solid red fill. */
	private ConditionalFormat boldRedAbove(String limit) throws Exception
	{
		ConditionalFormat cf = new ConditionalFormat(sheet);
		cf.setOperator((short)5);
		cf.setFormula1(limit, 0, 0);
		// The rule's own format is edited and handed back, so the bold font and the fill belong to
		// the rule only.
		CellFormat3 f = cf.getCellFormat();
		f.setFontBold(true);
		f.setPattern((short)1);
		f.setPatternFGIndex(10);
		cf.setCellFormat(f);
		sheet.setConditionalFormats(new ConditionalFormat[] { cf }, new CellRange2[] { new CellRange(0, 0, 5, 0) });
		// The rule is fetched from the block covering row 1 of the area, so tests work on the
		// object the sheet holds rather than on cf.
		return sheet.getConditionalFormatInfo(new CellRange(1, 0, 1, 0)).getConditionalFormat(0);
	}

	@Test
	public void formatAppliesWhereTheConditionHolds() throws Exception
	{
		sheet.enter(lf, 0, 0, "5");
		sheet.enter(lf, 1, 0, "20");
		ConditionalFormat rule = boldRedAbove("=2*5");

		// A working copy of A2's format, which addToFormat changes in place.
		CellFormat2 a2 = sheet.getTmpFormat(sheet.getCell(1, 0), 1, 0, 1);
		// 20 is greater than the limit =2*5, which is 10; the 5 in A1 below is not.
		assertTrue(rule.evaluateCondition(sheet.getCell(1, 0), 1, 0));
		rule.addToFormat(a2);
		assertTrue(a2.m_font.m_bBold);
		assertTrue(a2.m_bUsePattern);
		assertEquals(1, a2.m_nFillPattern);
		assertEquals(10, a2.m_nFGColor.getIndex());
		// the style the cell shares keeps its own font
		assertFalse(sheet.getCellFormat(1, 0).m_font.m_bBold);

		assertFalse(rule.evaluateCondition(sheet.getCell(0, 0), 0, 0));
		// Row 7 lies outside A1:A6, so no block is found.
		assertNull(sheet.getConditionalFormatInfo(new CellRange(7, 0, 7, 0)));
	}

	@Test
	public void clearingPartOfTheRangeSplitsTheBlock() throws Exception
	{
		boldRedAbove("10");
		sheet.setConditionalFormats(null, new CellRange2[] { new CellRange(2, 0, 3, 0) });
		// Clearing rows 2 and 3 leaves one block whose area is split into rows 0 to 1 and 4 to 5.
		// Clearing all of A1:A6 then removes the block.
		assertEquals(1, sheet.getConditionalFormatInfoCount());
		assertNotNull(sheet.getConditionalFormatInfo(new CellRange(0, 0, 1, 0)));
		assertNotNull(sheet.getConditionalFormatInfo(new CellRange(4, 0, 5, 0)));
		assertNull(sheet.getConditionalFormatInfo(new CellRange(2, 0, 2, 0)));
		sheet.setConditionalFormats(null, new CellRange2[] { new CellRange(0, 0, 5, 0) });
		assertEquals(0, sheet.getConditionalFormatInfoCount());
	}

	@Test
	public void areasFollowInsertedAndDeletedRows() throws Exception
	{
		boldRedAbove("10");
		sheet.insertRange(0, 0, 1, 0, Sheet.eShiftRows);
		// The first insert of two rows moves the area to rows 2 to 7. The row inserted at 4 falls
		// inside it and stretches it to rows 2 to 8.
		sheet.insertRange(4, 0, 4, 0, Sheet.eShiftRows);
		ConditionalFormatBlock vb = sheet.getConditionalFormatInfo(new CellRange(2, 0, 8, 0));
		assertNotNull(vb);
		assertNull(sheet.getConditionalFormatInfo(new CellRange(1, 0, 1, 0)));
		assertNull(sheet.getConditionalFormatInfo(new CellRange(9, 0, 9, 0)));
		// Deleting rows 0 to 3 takes rows 2 and 3 of the area, and its rows 4 to 8 become 0 to 4.
		sheet.deleteRange(0, 0, 3, 0, Sheet.eShiftRows);
		assertNotNull(sheet.getConditionalFormatInfo(new CellRange(0, 0, 4, 0)));
		assertNull(sheet.getConditionalFormatInfo(new CellRange(5, 0, 5, 0)));
		// a column shift of A2:A3 takes only that part of the area along
		sheet.insertRange(1, 0, 2, 0, Sheet.eShiftHorizontal);
		// Rows 1 and 2 of the area moved to column 1; rows 3 and 4 stayed in column 0.
		assertNotNull(sheet.getConditionalFormatInfo(new CellRange(1, 1, 2, 1)));
		assertNull(sheet.getConditionalFormatInfo(new CellRange(1, 0, 1, 0)));
		assertNotNull(sheet.getConditionalFormatInfo(new CellRange(3, 0, 4, 0)));
		sheet.clearRange(0, 0, 9, 9, Sheet.eClearFormats);
		assertEquals(0, sheet.getConditionalFormatInfoCount());
	}

	@Test
	public void conditionalFormatsComeBackWithAnUndoneBook() throws Exception
	{
		boldRedAbove("10");
		CloneContext save = new CloneContext();
		// The whole-book save and restore copy types, the values BookUndoTest names kSaveBook and
		// kRestoreBook.
		save.setCopyType((short)0x8001);
		DataPointInfo snapshot = new DataPointInfo(book.getGroup(), true);
		snapshot.copy(book, save);

		sheet.setConditionalFormats(null, new CellRange2[] { new CellRange(0, 0, 5, 0) });
		assertEquals(0, sheet.getConditionalFormatInfoCount());

		CloneContext restore = new CloneContext();
		restore.setCopyType((short)0x4001);
		book.copy(snapshot, restore);
		assertEquals(1, sheet.getConditionalFormatInfoCount());
		ConditionalFormatBlock vb = sheet.getConditionalFormatInfo(new CellRange(0, 0, 5, 0));
		// The restored rule points at the live sheet, not at the snapshot's.
		assertSame(sheet, vb.getConditionalFormat(0).getSheet());
		// the restored areas are in the sheet's anchor index again, so a part can be cleared
		sheet.setConditionalFormats(null, new CellRange2[] { new CellRange(0, 0, 2, 0) });
		assertNull(sheet.getConditionalFormatInfo(new CellRange(0, 0, 0, 0)));
		assertNotNull(sheet.getConditionalFormatInfo(new CellRange(3, 0, 5, 0)));
	}

	@Test
	public void betweenIncludesBothBoundsInEitherOrder() throws Exception
	{
		sheet.enter(lf, 0, 0, "7");
		sheet.enter(lf, 1, 0, "10");
		sheet.enter(lf, 2, 0, "11");
		ConditionalFormat rule = new ConditionalFormat(sheet);
		// No operator is set, and the bounds are given as 10, then 5. 7 passes, and so does 10, a
		// bound itself, while 11 fails; once operator 2 is set, 11 passes.
		rule.setFormula1("10", 0, 0);
		rule.setFormula2("5", 0, 0);
		assertTrue(rule.evaluateCondition(sheet.getCell(0, 0), 0, 0));
		assertTrue(rule.evaluateCondition(sheet.getCell(1, 0), 1, 0));
		assertFalse(rule.evaluateCondition(sheet.getCell(2, 0), 2, 0));
		rule.setOperator((short)2);
		assertTrue(rule.evaluateCondition(sheet.getCell(2, 0), 2, 0));
	}

	@Test
	public void cellIteratorVisitsFormulaCellsThenConditionFormulas() throws Exception
	{
		sheet.enter(lf, 0, 0, "1");
		sheet.enter(lf, 2, 1, "=A1+1");
		boldRedAbove("=$A$1");

		CellIterator it = new CellIterator();
		assertTrue(it.first(sheet, false));
		// A1 holds a plain number, so the formula cell at row 2, column 1 is the only cell
		// visited, and it comes before the condition formulas.
		assertSame(sheet.getCell(2, 1), it.getCell());
		assertEquals(2, it.getRow());
		assertEquals(1, it.getCol());
		assertTrue(it.next());
		assertNull(it.getCell());
		assertSame(sheet, it.getFormulaContainer().getSheet());
		assertNotNull(it.getFormulaContainer().getFormula());
		// the holder of the second condition comes too; it has no formula
		assertTrue(it.next());
		assertNull(it.getFormulaContainer().getFormula());
		assertFalse(it.next());

		// Asking for cells only stops after that single formula cell.
		assertTrue(it.first(sheet, true));
		assertFalse(it.next());
	}
}
