/*
 * Builds a book with the sheets Sheet1 and Data and checks hyperlinks on Sheet1. It covers the
 * cell text a link writes, and its tooltip and qualified link against a hyperlink base on disk. It
 * also follows a link into the book by clicking it in a SheetView, and tracks the link's bounds as
 * rows and cells are inserted, deleted and restored from a copy of the book.
 */
package hyperlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import R.CloneContext;
import R.DataPointInfo;
import R.ObjectController;
import R.Sheet;
import R.SheetView;
import app.codec.LocaleContext;
import app.geometry.ImageObserver;

import java.io.File;

import org.junit.Test;

import R.CellHitTesterTest.Adapter;

/**
 * Hyperlinks of a sheet: found over their cells, resolved against the book's hyperlink base,
 * followed into the book, and moved with their cells.
 */
public class HyperlinkTest
{
	private final DataPointInfo book = new DataPointInfo(new LocaleContext());
	/**
	 * Not final because linkMovesWithItsCell replaces it with the sheet restored from a copy.
	 */
	private Sheet sheet;

	public HyperlinkTest() throws Exception
	{
		sheet = book.addSheet("Sheet1");
		// Data, at sheet index 1, is the target of in-book links.
		book.addSheet("Data");
	}

	@Test
	public void linkFillsItsCellAndResolvesAgainstTheBase() throws Exception
	{
		Hyperlink url = sheet.addHyperlink(1, 1, 1, 1, "docs/a.html", 2, null);
		// Adding the link writes its text into the empty cell B2.
		assertEquals("docs/a.html", sheet.getText(1, 1));
		// a relative URL takes the base when the joined URL opens
		File base = java.nio.file.Files.createTempDirectory("links").toFile();
		new File(base, "docs").mkdir();
		new File(base, "docs/a.html").createNewFile();
		String baseUrl = base.toURI().toString();
		book.setHyperlinkBase(baseUrl);
		assertEquals(baseUrl + "docs/a.html", url.getToolTipText());
		// missing.html is never created, so the link keeps its relative form with its anchor.
		assertEquals("missing.html#top", new Hyperlink(sheet, 5, 5, 5, 5, 2, "missing.html#top", null).getQualifiedLink());
		assertEquals(1, url.getQualifiedType());

		// a relative file path takes the base when the file is there
		book.setHyperlinkBase(base.getPath());
		new File(base, "sub").mkdir();
		new File(base, "sub/b.xls").createNewFile();
		Hyperlink file = sheet.addHyperlink(2, 1, 2, 1, "sub\\b.xls#Sheet1!A1", 4, "tip");
		// The backslash in the relative path becomes the platform separator, and the anchor after
		// # is kept.
		assertEquals(new File(base, "sub" + File.separator + "b.xls").getAbsolutePath() + "#Sheet1!A1", file.getQualifiedLink());
		assertEquals("tip", file.getToolTipText());
		// Two, because the Hyperlink built directly for missing.html was never added to the sheet.
		assertEquals(2, sheet.getHyperlinkCount());
	}

	@Test
	public void clickOnALinkIntoTheBookSelectsItsPlace() throws Exception
	{
		Adapter adapter = new Adapter();
		SheetView view = new SheetView(book, adapter);
		ObjectController controller = new ObjectController(view);
		view.setController(controller);
		sheet.addHyperlink(0, 0, 0, 1, "'Data'!C4:D5", 0, null);

		ImageObserver rect = new ImageObserver();
		view.getCellRect(0, 0, 1, rect);
		// Three pixels inside the top left of A1, which the link over A1:B1 covers; the Adapter
		// reports this position to checkMouser.
		adapter.mouseX = rect.left + 3;
		adapter.mouseY = rect.top + 3;
		controller.checkMouser(false);
		assertTrue(controller.getMouser() instanceof HyperlinkTool);
		assertEquals("'Data'!C4:D5", controller.getMouser().getToolTipText());
		controller.getMouser().down();
		assertEquals(1, view.getActiveSheet());
		// C4 is row 3, column 2 counting from 0, on sheet 1.
		assertEquals(3, view.getActiveRow());
		assertEquals(2, view.getActiveCol());
		// the same point on the sheet Data is over no link
		controller.checkMouser(false);
		assertFalse(controller.getMouser() instanceof HyperlinkTool);

		assertTrue(view.goTo("Sheet1!B2"));
		assertEquals(0, view.getActiveSheet());
		assertEquals(1, view.getActiveRow());
		assertFalse(view.goTo("Nowhere!A1"));
		// goTo returns false for an unknown sheet or for text that names no cell.
		assertFalse(view.goTo("Sheet1!notacell"));
	}

	@Test
	public void linkMovesWithItsCell() throws Exception
	{
		Hyperlink h = sheet.addHyperlink(3, 2, 3, 2, "#Data!A1", 0, null);
		// Inserting rows 1 to 2 moves the link at row 3 down by two, to row 5.
		sheet.insertRange(1, 0, 2, Sheet.kMaxCol, Sheet.eShiftRows);
		assertEquals(5, h.getBounds().getRow1());
		assertEquals(1, HyperlinkSet.getHyperlinks(sheet, 5, 2, 5, 2).getHyperlinkCount());
		// Returns null, not an empty set, when no link is in the range.
		assertNull(HyperlinkSet.getHyperlinks(sheet, 3, 2, 3, 2));

		// undo puts the link back with its cell
		DataPointInfo cache = new DataPointInfo(book.getGroup(), true);
		CloneContext save = new CloneContext();
		save.setCopyType((short)0x8001);
		cache.copy(book, save);
		sheet.insertRange(0, 0, 0, Sheet.kMaxCol, Sheet.eShiftRows);
		CloneContext restore = new CloneContext();
		restore.setCopyType((short)0x4001);
		book.copy(cache, restore);
		// After the copy back, the test reads the sheet and its link again from the book.
		Sheet restored = book.getSheet(0);
		assertEquals(1, restored.getHyperlinkCount());
		h = restored.getHyperlink(0);
		assertEquals(5, h.getBounds().getRow1());
		assertEquals(1, HyperlinkSet.getHyperlinks(restored, 5, 2, 5, 2).getHyperlinkCount());
		sheet = restored;

		sheet.deleteRange(0, 0, 0, Sheet.kMaxCol, Sheet.eShiftRows);
		assertEquals(4, h.getBounds().getRow1());
		// Inserting one cell at A5 shifts row 4 right, moving the link from column 2 to column 3.
		sheet.insertRange(4, 0, 4, 0, Sheet.eShiftHorizontal);
		assertEquals(3, h.getBounds().getCol1());
	}
}
