package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.codec.CopyContext;
import app.codec.LocaleContext;
import app.codec.LocaleFormat;

import org.junit.Test;

/**
 * A sheet anchor on its sheet takes the entries typed into its cells (as a pivot table's page
 * field cells do), until it is taken off for good.
 */
public class SheetAnchorTest
{
	/**
	 * A field, so the anonymous anchor can record into it.
	 */
	private final StringBuffer m_taken = new StringBuffer();

	@Test
	public void entriesInItsCellsGoToTheAnchor() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		LocaleFormat lf = book.getGroup().getBasicLocaleInfo();
		Sheet sheet = book.addSheet("Sheet1");
		SheetAnchor anchor = new SheetAnchor(sheet, 0, 0, 0, 1, new CopyResult.EAnchorType(), 0) {
			public boolean onEntry(int row, int col, CellEntry entry, boolean allowTable)
			{
				// Row then column of each taken entry, so "01" means only cell (0, 1) went to the
				// anchor.
				m_taken.append(row).append(col);
				// True takes the entry, and the sheet stores nothing in that cell.
				return true;
			}

			public CopyResult getClonedAnchor(CopyContext copyinfo)
			{
				return null;
			}
		};
		anchor.insertAnchor(sheet, false);
		sheet.enter(lf, 0, 1, "7");
		// Row 1 is outside the anchor's cells, so this entry lands in the cell itself.
		sheet.enter(lf, 1, 1, "8");
		assertEquals("01", m_taken.toString());
		assertEquals(null, sheet.getCell(0, 1));
		assertEquals(8, sheet.getNumber(1, 1), 0);

		// Once deleted for good, the anchor is dead and the same cell takes entries again.
		anchor.deleteAnchor(sheet, true);
		assertTrue(anchor.isDead());
		sheet.enter(lf, 0, 1, "7");
		assertEquals(7, sheet.getNumber(0, 1), 0);
	}
}
