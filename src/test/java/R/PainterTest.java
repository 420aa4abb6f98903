/*
 * Paints sheets through a Painter into 400 by 200 RGB images and checks pixels at places worked
 * out from the view's column width and row height. Each layout call puts the grid at x 30, y 18,
 * with the header bands above and to the left of it. hasDark and has scan a rectangle for a dark
 * pixel or an exact colour, and getCellRect gives the rectangle each check samples. restyle lets a
 * test change a copy of a cell's style, which newFormat turns back into the cell's format.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.codec.LocaleContext;
import app.geometry.DrawingContext;
import app.geometry.ImageObserver;
import app.ui.PlatformSupport;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The grid painter paints a sheet's cells, gridlines and headers into an image.
 */
public class PainterTest
{
	private static final int W = 400;
	private static final int H = 200;

	private BufferedImage paint(Sheet sheet, SheetView view, Painter painter)
	{
		BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		DrawingContext dc = new PlatformSupport().getDC(null, g, view.getAdapter(), false, view.getGroup());
		painter.paint(dc);
		// The Graphics is disposed once paint returns; the image keeps the painted pixels.
		g.dispose();
		return image;
	}

	/** Whether a pixel in the rectangle is darker than mid grey. */
	private static boolean hasDark(BufferedImage image, int left, int top, int right, int bottom)
	{
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++) {
				int rgb = image.getRGB(x, y);
				// A pixel is dark when its red, green and blue add up to less than 300. For
				// example grey 0x808080 sums to 384 and is not dark, while black sums to 0.
				if (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 3 * 100)
					return true;
			}
		return false;
	}

	@Test
	public void paintsCellsGridlinesAndHeaders() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		sheet.enter(null, 1, 0, "12.5");
		sheet.enter(null, 1, 1, "hello");
		SheetView view = new SheetView(book, null);
		// The active cell goes to F6, away from every cell sampled below.
		view.getSelection().setActiveCell(5, 5);
		Painter painter = new Painter(view, 0);
		// The last two arguments are the first visible row and column, both 0 here.
		painter.layout(0, 0, W, H, true, true, 30, 18, 0, 0);
		BufferedImage image = paint(sheet, view, painter);

		int colW = view.getColWidth(0);
		int rowH = view.getRowHeight(0);
		// B2 (hello) starts left, A2 (12.5) ends right
		int a2Left = 30, a2Top = 18 + rowH;
		// A2's text is looked for in its right half, and the pixels just inside its left edge must
		// have none, as they would for a right-aligned number.
		assertTrue("number text in A2", hasDark(image, a2Left + colW / 2, a2Top, a2Left + colW - 1, a2Top + rowH - 1));
		assertFalse("number is right aligned", hasDark(image, a2Left + 1, a2Top + 1, a2Left + 8, a2Top + rowH - 1));
		int b2Left = 30 + colW;
		assertTrue("text in B2", hasDark(image, b2Left + 1, a2Top, b2Left + colW / 2, a2Top + rowH - 1));
		// C2 is sampled one pixel in from each edge, clear of the gridlines.
		assertFalse("C2 is empty", hasDark(image, b2Left + colW + 1, a2Top + 1, b2Left + 2 * colW - 2, a2Top + rowH - 2));

		// gridline right of A3 and below it, in the gridline colour
		int grid = book.getPalette().getRGB(Painter.GRID_COLOR) | 0xFF000000;
		// The last pixel column of A, halfway down row 3, is the vertical gridline; the next check
		// takes the last pixel row of A3.
		assertEquals(grid, image.getRGB(30 + colW - 1, 18 + 2 * rowH + rowH / 2));
		assertEquals(grid, image.getRGB(30 + colW / 2, 18 + 3 * rowH - 1));
		// a cell's inside is the window colour
		assertEquals(0xFFFFFFFF, image.getRGB(30 + colW / 2, 18 + 3 * rowH + rowH / 2));
		// column letter over A, row number left of row 1
		assertTrue("letter A", hasDark(image, 30 + 2, 2, 30 + colW - 2, 16));
		// Row numbers lie in the 30-pixel band left of the grid, column letters in the 18-pixel
		// band above it.
		assertTrue("number 1", hasDark(image, 2, 18 + 1, 28, 18 + rowH - 1));
	}

	@Test
	public void paintsHeadersOfAViewWithoutSheet()
	{
		SheetView view = new SheetView(new DataPointInfo(new LocaleContext()), null);
		Painter painter = new Painter(view, 0);
		painter.layout(0, 0, W, H, true, true, 30, 18, 0, 0);
		// The book has no sheet added, and paint is given a null sheet; the headers are still
		// painted.
		BufferedImage image = paint(null, view, painter);
		assertTrue("letter A", hasDark(image, 30 + 2, 2, 30 + view.getColWidth(0) - 2, 16));
		assertTrue("number 1", hasDark(image, 2, 18 + 1, 28, 18 + view.getRowHeight(0) - 1));
	}

	@Test
	public void findsCellsAndHeaders()
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		SheetView view = new SheetView(book, null);
		Painter painter = new Painter(view, 0);
		// The first visible row is 3 and the first column is 2. A point one column and two rows
		// into the grid therefore maps to column 2 + 1 = 3 and row 3 + 2 = 5.
		painter.layout(0, 0, W, H, true, true, 30, 18, 3, 2);
		CellPosition cell = new CellPosition();
		int colW = view.getColWidth(0);
		int rowH = view.getRowHeight(0);
		assertTrue(painter.findCell(30 + colW + 5, 18 + 2 * rowH + 1, cell, false, false));
		assertEquals(5, cell.getRow());
		assertEquals(3, cell.getCol());
		// over the column letters: no row
		assertFalse(painter.findCell(30 + 5, 5, cell, false, false));
		assertEquals(-1, cell.getRow());
		assertEquals(2, cell.getCol());
		// past the pane: the cell that would lie there
		painter.findCell(painter.m_colList.m_end + colW + 1, 18 + 1, cell, false, false);
		assertEquals(painter.m_colList.last + 2, cell.getCol());
	}

	/** Gives the cell a copy of its style changed by the caller, interned by the book. */
	private static CellFormat2 restyle(Sheet sheet, int row, int col) throws Exception
	{
		// The clone leaves the cell's shared format untouched until the caller assigns
		// book.newFormat of the changed copy.
		return (CellFormat2)sheet.getCellFormat(row, col).clone(sheet.m_book.getNullCopyInfo());
	}

	private static int rgb(BufferedImage image, int x, int y)
	{
		// Alpha is masked off so colours compare as plain 0xRRGGBB values.
		return image.getRGB(x, y) & 0xFFFFFF;
	}

	/** Whether a pixel in the rectangle has the colour. */
	private static boolean has(BufferedImage image, int rgb, int left, int top, int right, int bottom)
	{
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if (rgb(image, x, y) == rgb)
					return true;
		return false;
	}

	@Test
	public void paintsTheFontFillAndBordersOfTheCellsStyles() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		sheet.enter(null, 0, 0, "Wide");
		CellFormat2 f = restyle(sheet, 0, 0);
		// The check below treats this size of 280 as 14 points.
		f.m_font = new app.geometry.Font2(book.getGroup(), null, 280, true, false);
		// The scan below looks for this colour index as 0xFF0000.
		f.m_font.setColor(new app.geometry.Fill(10));
		sheet.getCell(0, 0).m_format = book.newFormat(f);
		f = restyle(sheet, 0, 1);
		f.m_nFillPattern = 1;
		// Pattern 1 in colour index 13, which the check below expects to paint as 0xFFFF00.
		f.m_nFGColor = new app.geometry.Fill(13);
		// initCell is used for B1, which holds no entry, while A1 already has one from enter.
		sheet.initCell(0, 1).m_format = book.newFormat(f);
		CellBorders borders = new CellBorders(book);
		// A thick bottom border on C1 only, in colour index 8, which the checks expect to paint
		// black.
		borders.setStyleAndColorIndex(BorderSet.eBorderBottom, BorderSet.eBorderThick, 8);
		sheet.setCellFormat(new CellRange(0, 2, 0, 2), null, borders, null);
		SheetView view = new SheetView(book, null);
		view.getSelection().setActiveCell(5, 5);
		Painter painter = new Painter(view, 0);
		painter.layout(0, 0, W, H, true, true, 30, 18, 0, 0);
		BufferedImage image = paint(sheet, view, painter);

		ImageObserver a1 = new ImageObserver();
		painter.getCellRect(0, 0, a1);
		// top starts at the cell's bottom and bottom at its top, so the first red row sets both
		// and each later red row moves bottom down.
		int top = a1.bottom, bottom = a1.top;
		for (int y = a1.top; y < a1.bottom; y++) {
			if (has(image, 0xFF0000, a1.left, y, a1.right, y + 1)) {
				top = Math.min(top, y);
				bottom = y;
			}
		}
		// red capitals 14 points high: about 13 pixels at 96 pixels per inch, the default's 10
		assertTrue("red 14-point text", bottom - top >= 12);
		painter.getCellRect(0, 1, a1);
		assertEquals("yellow fill", 0xFFFF00, rgb(image, a1.left + 5, a1.top + 5));
		// The fill covers the cell's last pixel column, where the gridline would be.
		assertEquals("fill over the gridline", 0xFFFF00, rgb(image, a1.right - 1, a1.top + 5));
		painter.getCellRect(0, 2, a1);
		// The border's bottom three pixel rows, from a1.bottom - 2 to a1.bottom, are black, while
		// four rows above the bottom the cell is white again.
		for (int y = a1.bottom - 2; y <= a1.bottom; y++)
			assertEquals("thick bottom border", 0, rgb(image, a1.left + 10, y));
		assertEquals(0xFFFFFF, rgb(image, a1.left + 10, a1.bottom - 4));
	}

	@Test
	public void paintsAMergedBlockAsOneCell() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		sheet.enter(null, 0, 3, "Hi");
		CellFormat merge = new CellFormat(book);
		merge.setMergeCells(true);
		merge.setHorizontalAlignment(app.geometry.CellStyle.eHorizontalCenter);
		// D1:F1 is merged and centred, so Hi from D1 is drawn in the middle of the block, in E1.
		sheet.setCellFormat(new CellRange(0, 3, 0, 5), merge, null, null);
		CellFormat2 f = restyle(sheet, 0, 3);
		f.m_nFillPattern = 1;
		f.m_nFGColor = new app.geometry.Fill(13);
		// Only D1, the block's first cell, gets the fill, yet F1 and the inside of the block are
		// expected to show it.
		sheet.getCell(0, 3).m_format = book.newFormat(f);
		SheetView view = new SheetView(book, null);
		view.getSelection().setActiveCell(5, 5);
		Painter painter = new Painter(view, 0);
		painter.layout(0, 0, W, H, true, true, 30, 18, 0, 0);
		BufferedImage image = paint(sheet, view, painter);

		ImageObserver d1 = new ImageObserver(), e1 = new ImageObserver(), f1 = new ImageObserver();
		painter.getCellRect(0, 3, d1);
		painter.getCellRect(0, 4, e1);
		painter.getCellRect(0, 5, f1);
		assertEquals("fill in F1", 0xFFFF00, rgb(image, f1.left + 5, f1.top + 5));
		// D1's last pixel column shows the fill rather than a gridline, since the block has no
		// inner lines.
		assertEquals("no gridline inside", 0xFFFF00, rgb(image, d1.right - 1, d1.top + 5));
		assertTrue("text in E1", hasDark(image, e1.left, e1.top, e1.right - 1, e1.bottom - 1));
		assertFalse("none in D1", hasDark(image, d1.left, d1.top, d1.right - 1, d1.bottom - 1));
		// scrolled so that D1 is off the pane, the rest of the block is still filled
		painter.layout(0, 0, W, H, true, true, 30, 18, 0, 4);
		image = paint(sheet, view, painter);
		painter.getCellRect(0, 5, f1);
		assertEquals(0xFFFF00, rgb(image, f1.left + 5, f1.top + 5));
	}

	@Test
	public void paintsTheFormatOfAConditionThatHolds() throws Exception
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		Sheet sheet = book.addSheet("Sheet1");
		String[] values = { "5", "20", "7", "30" };
		for (int r = 0; r < 4; r++)
			sheet.enter(null, r, 0, values[r]);
		ConditionalFormat rule = new ConditionalFormat(sheet);
		// Going by the expected colours in red, the rule with operator 5 and formula 10 holds for
		// 20 and 30 but not for 5 or 7.
		rule.setOperator((short)5);
		rule.setFormula1("10", 0, 0);
		CellFormat3 f = rule.getCellFormat();
		f.setPattern((short)1);
		// Pattern 1 in colour index 10, which the checks expect as 0xFF0000.
		f.setPatternFGIndex(10);
		rule.setCellFormat(f);
		sheet.setConditionalFormats(new ConditionalFormat[] { rule }, new CellRange2[] { new CellRange(0, 0, 3, 0) });
		SheetView view = new SheetView(book, null);
		view.getSelection().setActiveCell(5, 5);
		Painter painter = new Painter(view, 0);
		painter.layout(0, 0, W, H, true, true, 30, 18, 0, 0);

		boolean[] red = { false, true, false, true };
		BufferedImage image = paint(sheet, view, painter);
		ImageObserver cell = new ImageObserver();
		for (int r = 0; r < 4; r++) {
			painter.getCellRect(r, 0, cell);
			assertEquals("A" + (r + 1), red[r] ? 0xFF0000 : 0xFFFFFF, rgb(image, cell.left + 3, cell.top + 3));
		}
		// A1 becomes 50; after the recalc its condition holds and it paints red.
		sheet.enter(null, 0, 0, "50");
		view.checkRecalc();
		image = paint(sheet, view, painter);
		painter.getCellRect(0, 0, cell);
		assertEquals(0xFF0000, rgb(image, cell.left + 3, cell.top + 3));
		// the style the cells share is left as it was
		assertEquals(0, sheet.getCellFormat(0, 0).m_nFillPattern);
	}
}
