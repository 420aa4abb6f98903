package R;

import static org.junit.Assert.*;

import app.codec.CopyContext;
import app.codec.LocaleContext;

import org.junit.Test;

/**
 * A data-validation rule (ValidationRule) on a sheet: its areas, its formulas as text and as the check
 * formula of a cell, and its life through an undo of the book.
 */
public class ValidationRuleTest
{
	@Test
	public void ruleAreasFormulasAndUndo() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Data");
		ValidationRule rule = new ValidationRule(sheet);
		rule.setType(ValidationRule.eInteger);
		rule.setOperator(ValidationRule.eBetween);
		rule.setFormula1("1");
		rule.setFormula2("=$A$1*10");
		sheet.addValidation(rule, new CellRange2[] { new CellRange(0, 1, 2, 1), new CellRange(3, 1, 4, 1) });

		// touching areas become one
		assertEquals(1, rule.getAreaCount());
		assertSame(rule, sheet.getDVRecord(new CellRange(4, 1, 4, 1)));
		assertNull(sheet.getDVRecord(new CellRange(5, 1, 5, 1)));
		assertEquals("AND(B3>=1,B3<=$A$1*10)", rule.getValidationFormula1(2, 1));

		DataPointInfo saved = new DataPointInfo(book.getGroup(), true);
		CloneContext cc = new CloneContext();
		cc.setCopyType((short)0x8001);
		saved.copy(book, cc);
		sheet.removeDVRecord(rule);
		assertNull(sheet.getDVRecord(new CellRange(0, 1, 0, 1)));

		cc = new CloneContext();
		cc.setCopyType((short)0x4001);
		book.copy(saved, cc);
		ValidationRule back = sheet.getDVRecord(new CellRange(0, 1, 4, 1));
		assertNotNull(back);
		assertEquals(ValidationRule.eInteger, back.getType());
		assertEquals(1, book.getValidationRuleCount());
	}

	/** A formula the engine cannot read is refused, and the book's lock is not left held. */
	@Test
	public void unreadableFormulaLeavesTheBookUnlocked() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		ValidationRule rule = new ValidationRule(book.addSheet("Data"));
		try {
			rule.setFormula1("=1+");
			fail();
		}
		catch (FormulaParseException e) {
		}
		assertEquals(0, book.unwindLock());
	}

	/** Rows inserted above a rule move it; deleted rows cut it, and a rule with no area goes. */
	@Test
	public void ruleAreasMoveWithInsertedAndDeletedRows() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Data");
		ValidationRule rule = new ValidationRule(sheet);
		sheet.addValidation(rule, new CellRange2[] { new CellRange(2, 2, 4, 2) });

		sheet.insertRange(0, 0, 1, Sheet.kMaxCol, Sheet.eShiftRows);
		assertEquals(1, rule.getAreaCount());
		assertEquals("C5:C7", rule.getAreaAt(0).toString());
		assertSame(rule, sheet.getDVRecord(new CellRange(4, 2, 6, 2)));
		assertNull(sheet.getDVRecord(new CellRange(2, 2, 2, 2)));

		sheet.deleteRange(5, 0, 8, Sheet.kMaxCol, Sheet.eShiftRows);
		assertEquals("C5", rule.getAreaAt(0).toString());
		sheet.deleteRange(4, 0, 4, Sheet.kMaxCol, Sheet.eShiftRows);
		assertNull(sheet.getDVRecord(new CellRange(4, 2, 4, 2)));
		assertEquals(0, book.getValidationRuleCount());
	}

	/** A copy of a cell validation reads and sets its rule through the sheet of the original. */
	@Test
	public void copiedCellValidationKeepsItsSheet() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		CellValidation validation = new CellValidation(book.addSheet("Data"));
		validation.init();
		validation.setRule("A1>0", 0, 0);
		CellValidation copy = (CellValidation)validation.clone(new CopyContext());
		assertEquals("A2>0", copy.getRule(1, 0));
		copy.setRule("B1<5", 0, 0);
		assertEquals("B1<5", copy.getRule(0, 0));
	}
}
