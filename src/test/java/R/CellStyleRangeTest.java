package R;

import static org.junit.Assert.*;

import app.codec.LocaleContext;
import app.geometry.CellStyle;
import org.junit.Test;

public class CellStyleRangeTest
{
	@Test
	public void alignmentBordersAndProtectionSetOnARangeAreReadBack() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Data");
		sheet.setNumber(1, 1, 5);

		CellFormat align = new CellFormat(book);
		align.init();
		// Read back below, 2 is eHorizontalCenter and 0 is eVerticalTop.
		align.setHorizontalAlignment((short)2);
		align.setVerticalAlignment((short)0);
		align.setWordWrap(true);
		CellBorders borders = new CellBorders(book);
		borders.init();
		// A border colour can be given as a palette index (10) or as an RGB value (0x00FF00).
		borders.setStyleAndColorIndex(BorderSet.eBorderTop, BorderSet.eBorderMedium, 10);
		borders.setStyleAndColor(BorderSet.eBorderInsideHoriz, BorderSet.eBorderThin, 0x00FF00);
		ProtectionFormat protection = new ProtectionFormat(book);
		protection.init();
		protection.setLocked(false);
		// B2:C3, rows 1 and 2 of columns 1 and 2. The cell's value is not changed.
		sheet.setCellFormat(new CellRange(1, 1, 2, 2), align, borders, protection);

		CellFormat alignBack = new CellFormat(book);
		CellBorders bordersBack = new CellBorders(book);
		ProtectionFormat protectionBack = new ProtectionFormat(book);
		// Row 1 is the range's first row, so the top border applies there.
		sheet.getCellFormat(1, 2).getAlignment(alignBack);
		assertSame(CellStyle.eHorizontalCenter, alignBack.getHorizontalAlignment());
		assertSame(CellStyle.eVerticalTop, alignBack.getVerticalAlignment());
		assertTrue(alignBack.isWordWrap());
		sheet.getCellFormat(1, 2).getBorders(bordersBack);
		assertSame(BorderSet.eBorderMedium, bordersBack.getStyle(BorderSet.eBorderTop));
		assertEquals(10, bordersBack.getColorIndex(BorderSet.eBorderTop));
		// the inside border lies between the range's rows: the first row's bottom, the last row's top
		assertSame(BorderSet.eBorderThin, bordersBack.getStyle(BorderSet.eBorderBottom));
		assertEquals(0x00FF00, bordersBack.getColor(BorderSet.eBorderBottom));
		// Row 2 is the last row: the inside border is its top. The bottom was never set, so it is
		// none.
		sheet.getCellFormat(2, 1).getBorders(bordersBack);
		assertSame(BorderSet.eBorderThin, bordersBack.getStyle(BorderSet.eBorderTop));
		assertSame(BorderSet.eBorderNone, bordersBack.getStyle(BorderSet.eBorderBottom));
		sheet.getCellFormat(2, 2).getProtection(protectionBack);
		assertFalse(protectionBack.isLocked());

		// equal styles are one object of the book's list; the value stays; outside keeps the default
		assertSame(sheet.getCellFormat(2, 1), sheet.getCellFormat(2, 2));
		assertEquals(5.0, sheet.getNumber(1, 1), 0.0);
		// Row 0 lies outside the range.
		assertSame(book.getDefaultFormat(), sheet.getCellFormat(0, 1));
		assertTrue(book.getDefaultFormat().m_bLocked);

		// an indent (at most 250) moves center alignment to left; center across cells drops it
		align.init();
		align.setIndent(300);
		sheet.setCellFormat(new CellRange(1, 1, 1, 1), align, null, null);
		sheet.getCellFormat(1, 1).getAlignment(alignBack);
		// The 300 is capped at 250.
		assertSame(CellStyle.eHorizontalLeft, alignBack.getHorizontalAlignment());
		assertEquals(250, alignBack.getIndent());
		align.init();
		// Read back as eHorizontalCenterAcrossCells.
		align.setHorizontalAlignment((short)6);
		sheet.setCellFormat(new CellRange(1, 1, 1, 1), align, null, null);
		sheet.getCellFormat(1, 1).getAlignment(alignBack);
		assertSame(CellFormat.eHorizontalCenterAcrossCells, alignBack.getHorizontalAlignment());
		assertEquals(0, alignBack.getIndent());
	}

	@Test
	public void borderEdgeFormatterKeepsOnlySidesTheNeighboursAgreeOn() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Data");
		CellBorders borders = new CellBorders(book);
		borders.init();
		borders.setStyleAndColorIndex(BorderSet.eBorderLeft, BorderSet.eBorderThin, 8);
		borders.setStyleAndColorIndex(BorderSet.eBorderTop, BorderSet.eBorderMedium, 8);
		// Rows 0 to 2 of column 0 get a thin left and a medium top. Row 1's top is then set to
		// thick.
		sheet.setCellFormat(new CellRange(0, 0, 2, 0), null, borders, null);
		borders.init();
		borders.setStyleAndColorIndex(BorderSet.eBorderTop, BorderSet.eBorderThick, 8);
		sheet.setCellFormat(new CellRange(1, 0, 1, 0), null, borders, null);

		// above: left thin, top medium; below: left thin, no top
		new BorderEdgeFormatter(sheet, new CellRange(1, 0, 1, 0), true).format();
		CellFormat2 middle = sheet.getCellFormat(1, 0);
		// Left style 1 is kept. The top is cleared to 0, yet the border stays in use.
		assertEquals(1, middle.m_border.m_nLeftStyle);
		assertEquals(0, middle.m_border.m_nTopStyle);
		assertTrue(middle.m_bUseBorder);

		// left of column 0 is off the sheet (no border), the right neighbour has a left side: the
		// sides disagree, so the last side goes and the border is off
		borders.init();
		borders.setStyleAndColorIndex(BorderSet.eBorderLeft, BorderSet.eBorderThin, 8);
		sheet.setCellFormat(new CellRange(1, 1, 1, 1), null, borders, null);
		// With false, the cell is compared with its left and right neighbours.
		new BorderEdgeFormatter(sheet, new CellRange(1, 0, 1, 0), false).format();
		assertFalse(sheet.getCellFormat(1, 0).m_bUseBorder);
	}
}
