package R;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.codec.TextBuffer;

import com.mirafen.ValidationFailedEvent;

import java.awt.event.KeyEvent;

import org.junit.Test;

/**
 * An entry typed into a cell is checked against the cell's validation rule, and the book
 * listener's choice decides: refuse, keep or retry.
 */
public class ValidationEntryTest
{
	private Sheet sheet;
	private SheetView view;
	private ObjectController controller;
	/** The listener's answer to a failed entry; -1 keeps the Adapter's (the rule's error style). */
	private short choice = -1;

	/**
	 * Called twice in one test to start over with a new book and rule, so choice is reset here and
	 * an earlier step's answer does not carry into the next.
	 */
	private void setUp(int errorStyle) throws Exception
	{
		choice = -1;
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		sheet = book.addSheet("Sheet1");
		view = new SheetView(book, null);
		book.setBookListener(new BookListener.Adapter() {
			public short validationFailed(Sheet s, int row, int col, short style, TextBuffer userText, TextBuffer message)
			{
				// A choice of 0 or more overrides the rule; otherwise the rule's own error style
				// is returned and decides.
				return choice >= 0 ? choice : style;
			}
		});
		controller = new ObjectController(view);
		view.setController(controller);
		ValidationRule rule = new ValidationRule(sheet);
		rule.setType(ValidationRule.eInteger);
		rule.setOperator(ValidationRule.eBetween);
		rule.setFormula1("1");
		rule.setFormula2("10");
		rule.setErrorStyle(errorStyle);
		// The rule covers A1:A10 only. Column B has no rule, which the Ctrl+Enter test relies on.
		sheet.addValidation(rule, new CellRange2[] { new CellRange(0, 0, 9, 0) });
	}

	private void enter(String text)
	{
		// Each character goes through keyTyped as typing would, and Enter then ends the edit.
		for (int i = 0; i < text.length(); i++)
			controller.keyTyped(null, text.charAt(i));
		controller.keyPressed(null, KeyEvent.VK_ENTER);
	}

	@Test
	public void failedEntryIsRefusedKeptOrRetried() throws Exception
	{
		setUp(ValidationRule.eStop);
		enter("5");
		assertEquals(5.0, sheet.getNumber(0, 0), 0);
		// stop: refused, the old value stays
		controller.keyPressed(null, KeyEvent.VK_UP);
		enter("11");
		assertFalse(controller.isEditing());
		assertEquals(5.0, sheet.getNumber(0, 0), 0);

		// retry: refused, and the edit stays open with the entry
		choice = ValidationFailedEvent.eRetry;
		controller.keyPressed(null, KeyEvent.VK_UP);
		enter("12");
		assertTrue(controller.isEditing());
		assertEquals(5.0, sheet.getNumber(0, 0), 0);
		// Closes the edit that retry left open, without taking its text.
		controller.keyPressed(null, KeyEvent.VK_ESCAPE);

		// information: kept
		setUp(ValidationRule.eInfo);
		enter("20");
		assertEquals(20.0, sheet.getNumber(0, 0), 0);
		// The entry was kept but still failed. The cell is marked with the rule over it, while B1,
		// under no rule, has no mark.
		assertSame(sheet.getDVRecord(new CellRange(0, 0, 0, 0)), sheet.getFailedValidation(0, 0));
		assertNull(sheet.getFailedValidation(0, 1));
	}

	@Test
	public void entryIntoAllSelectedCellsIsChecked() throws Exception
	{
		// Ctrl+Enter over A1:B2: the cells of the rule (column A) refuse 11, the others take it
		setUp(ValidationRule.eStop);
		view.getSelection().setSelection(0, 0, 1, 1, 0, 0, 0, 0);
		controller.keyTyped(null, '1');
		controller.keyTyped(null, '1');
		// This returns true even though the cells of column A refused the entry.
		assertTrue(controller.endEdit(true, true));
		assertEquals("", sheet.getText(0, 0));
		assertEquals("", sheet.getText(1, 0));
		assertEquals(11.0, sheet.getNumber(0, 1), 0);
		assertEquals(11.0, sheet.getNumber(1, 1), 0);
	}
}
