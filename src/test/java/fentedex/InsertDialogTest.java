/*
 * Puts 1 and 2 in A1:A2 with a formula over them in B2, then inserts through the dialog and
 * directly. It checks where the values land and how the formula's references move, and that an
 * insert under an undo listener is one undoable edit.
 */
package fentedex;

import static org.junit.Assert.*;

import R.ObjectControllerTest;
import R.Sheet;
import R.SheetView;

import app.clipboard.model.SavedState;

import app.codec.TextBuffer;

import com.mirafen.RangeRef;
import com.mirafen.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The insert dialog inserts at the selection: the cells move and formulas follow them.
 */
public class InsertDialogTest
{
	@Test
	public void insertShiftsCellsAndFormulas() throws Exception
	{
		View view = new View();
		SheetView ssView = view.getSSView();
		Sheet sheet = ssView.getSheet();
		sheet.enter(null, 0, 0, "1");
		sheet.enter(null, 1, 0, "2");
		sheet.enter(null, 1, 1, "=A1+A2");

		// as OK applies the dialog's default choice (shift cells down) at the selection A1
		ssView.getSelection().setActiveCell(0, 0);
		InsertDialog dialog = new InsertDialog(view);
		dialog.apply();
		assertEquals("", sheet.getText(0, 0));
		assertEquals(1.0, sheet.getNumber(1, 0), 0);
		assertEquals(2.0, sheet.getNumber(2, 0), 0);
		TextBuffer text = new TextBuffer();
		sheet.getCellText(1, 1, true, text);
		// Only column A moved: the formula stays in B2 while its references follow the values down
		// one row.
		assertEquals("=A2+A3", text.toString());

		dialog.insertCells(new RangeRef(1, 1), Sheet.eShiftRows);
		sheet.getCellText(2, 1, true, text);
		// eShiftRows inserts a whole row at row 1, so the formula moves to B3 and A's values to
		// rows 2 and 3.
		assertEquals("=A3+A4", text.toString());
		assertEquals(1.0, sheet.getNumber(2, 0), 0);
	}

	@Test
	public void insertWithAnUndoListenerIsOneEditThatUndoes() throws Exception
	{
		View view = new View();
		SheetView ssView = view.getSSView();
		List<SavedState> edits = new ArrayList<SavedState>();
		ObjectControllerTest.controlWithUndo(ssView, edits);
		Sheet sheet = ssView.getSheet();
		sheet.enter(null, 0, 0, "1");
		new InsertDialog(view).insertCells(new RangeRef(0, 0), Sheet.eShiftRows);
		assertEquals(1.0, sheet.getNumber(1, 0), 0);
		// The listener records the insert as a single edit; undoing it returns the 1 to A1 and
		// leaves A2 empty.
		assertEquals(1, edits.size());
		edits.get(0).undo();
		assertEquals(1.0, sheet.getNumber(0, 0), 0);
		assertEquals("", sheet.getText(1, 0));
	}
}
