/*
 * Tests undo and redo of a book by copying its state between the book and a cache book of the same
 * group. copyState hands DataPointInfo.copy a CloneContext that carries a copy type and an
 * optional region. swap saves the live state into a fresh cache before restoring the old one, so
 * two swaps undo and then redo. The region test limits both copies to a ValidationHook area, and
 * the last test runs the same back and forth through the SavedState a View returns.
 */
package R;

import static org.junit.Assert.*;

import app.clipboard.model.SavedState;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.formula2.FixupContext;
import app.formula2.FormulaCell;

import com.mirafen.CellException;
import com.mirafen.View;

import org.junit.Test;

/**
 * Undo and redo as BookEdit does them: a snapshot of the book is taken before the edit, and each
 * undo or redo swaps the book's contents with the snapshot.
 */
public class BookUndoTest
{
	/**
	 * Copy types for CloneContext: a save type is used when the book's state goes into a cache, a
	 * restore type when a cache goes back into the book, and the region pair is used with a
	 * ValidationHook.
	 */
	private static final short kSaveBook = (short)0x8001, kRestoreBook = 0x4001;
	private static final short kSaveRegion = (short)0x8002, kRestoreRegion = 0x4002;

	private static void copyState(DataPointInfo dst, DataPointInfo src, short type, ValidationHook region)
	{
		CloneContext cc = new CloneContext();
		// The whole-book tests pass a null region.
		cc.setUndoInfo(region);
		cc.setCopyType(type);
		dst.copy(src, cc);
	}

	/** BookEdit.swapBookCache: keeps the current state and puts the cached one back. */
	private static DataPointInfo swap(DataPointInfo book, DataPointInfo cache, short save, short restore, ValidationHook region)
	{
		DataPointInfo newCache = new DataPointInfo(book.getGroup(), true);
		// Saving comes before restoring, because once the cache is copied in, the edited state
		// would be gone. The returned cache holds the state just replaced, so the next swap puts
		// it back.
		copyState(newCache, book, save, region);
		copyState(book, cache, restore, region);
		// The spent cache leaves the group; only the new cache is kept.
		cache.quitGroup();
		return newCache;
	}

	@Test
	public void undoAndRedoOfABookEdit() throws CellException
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Data");
		sheet.setNumber(0, 0, 1);
		DataPointInfo cache = new DataPointInfo(book.getGroup(), true);
		copyState(cache, book, kSaveBook, null);

		sheet.setNumber(0, 0, 2);
		sheet.setText(3, 2, "added");
		book.addSheet("More");

		// Undo: the cached state has one sheet, 1 at row 0, column 0, and nothing at row 3, column
		// 2.
		cache = swap(book, cache, kSaveBook, kRestoreBook, null);
		assertEquals(1, book.getSheetCount());
		assertEquals(1, sheet.getNumber(0, 0), 0.0);
		assertNull(sheet.getCell(3, 2));

		cache = swap(book, cache, kSaveBook, kRestoreBook, null);
		assertEquals(2, book.getSheetCount());
		assertEquals("More", book.getSheetName(1));
		// Redo keeps the same Sheet object at index 0; only its contents change back.
		assertSame(sheet, book.getSheetImpl(0));
		assertEquals(2, sheet.getNumber(0, 0), 0.0);
		assertEquals("added", sheet.getText(3, 2));
	}

	@Test
	public void regionUndoRestoresOnlyTheRegionAndEmptiesNewRows() throws CellException
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Data");
		sheet.setNumber(0, 0, 1);
		sheet.setNumber(0, 5, 9);
		// The region covers rows 0 to 4 of columns 0 and 1. The cell at row 0, column 5 lies
		// outside it and keeps 9 through every swap.
		ValidationHook region = new ValidationHook(sheet, new CellRange(0, 0, 4, 1));
		DataPointInfo cache = new DataPointInfo(book.getGroup(), true);
		copyState(cache, book, kSaveRegion, region);

		sheet.setNumber(0, 0, 2);
		sheet.setText(3, 1, "new row");

		cache = swap(book, cache, kSaveRegion, kRestoreRegion, region);
		assertEquals(1, sheet.getNumber(0, 0), 0.0);
		assertEquals(9, sheet.getNumber(0, 5), 0.0);
		// The text at row 3, column 1 was written after the snapshot, so undo leaves that cell
		// empty.
		assertNull(sheet.getCell(3, 1));

		swap(book, cache, kSaveRegion, kRestoreRegion, region);
		assertEquals(2, sheet.getNumber(0, 0), 0.0);
		assertEquals("new row", sheet.getText(3, 1));
		assertEquals(9, sheet.getNumber(0, 5), 0.0);
	}

	/**
	 * The View's undo edit (a GlobalEdit, with the calc engine's undo step): deleting a sheet
	 * that a formula refers to gives #REF!; undo brings the sheet and the reference back, redo
	 * deletes them again, back and forth.
	 */
	@Test
	public void theViewsUndoEditSwapsTheBookAndTheEngineStateBackAndForth() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		LocaleFormat lf = book.getGroup().getBasicLocaleInfo();
		FixupContext engine = book.getCalcEngine();
		Sheet a = book.addSheet("A");
		book.addSheet("B").setNumber(0, 0, 4);
		a.enter(lf, 0, 0, "=B!A1+1");
		engine.checkRecalc(book, false, false);
		// The undoable edit is taken before the sheet is deleted, so it holds the state to return
		// to.
		SavedState edit = new View(book).getUndoableEdit();

		book.deleteSheets(1, 1);
		a.setNumber(1, 0, 7);
		engine.checkRecalc(book, false, false);
		assertEquals("#REF!", a.getText(0, 0));

		// Two rounds show that one edit can be undone and redone repeatedly. checkRecalc follows
		// each step so the formula's value is current: after undo, A1 is B's 4 plus 1, which is 5.
		for (int i = 0; i < 2; i++) {
			edit.undo();
			engine.checkRecalc(book, false, false);
			assertEquals(2, book.getSheetCount());
			assertEquals(5.0, a.getNumber(0, 0), 0.0);
			assertNull(a.getCell(1, 0));
			assertEquals("B!A1+1", engine.unparse(((FormulaCell)a.getCell(0, 0)).getFormula(), book, a, 0, 0, lf).toString());

			edit.redo();
			engine.checkRecalc(book, false, false);
			assertEquals(1, book.getSheetCount());
			assertEquals("#REF!", a.getText(0, 0));
			assertEquals(7.0, a.getNumber(1, 0), 0.0);
		}
	}
}
