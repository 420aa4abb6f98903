package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.codec.LocaleContext;
import app.geometry.DrawingContext;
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
		g.dispose();
		return image;
	}

	/** Whether a pixel in the rectangle is darker than mid grey. */
	private static boolean hasDark(BufferedImage image, int left, int top, int right, int bottom)
	{
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++) {
				int rgb = image.getRGB(x, y);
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
		view.getSelection().setActiveCell(5, 5);
		Painter painter = new Painter(view, 0);
		painter.layout(0, 0, W, H, true, true, 30, 18, 0, 0);
		BufferedImage image = paint(sheet, view, painter);

		int colW = view.getColWidth(0);
		int rowH = view.getRowHeight(0);
		// B2 (hello) starts left, A2 (12.5) ends right
		int a2Left = 30, a2Top = 18 + rowH;
		assertTrue("number text in A2", hasDark(image, a2Left + colW / 2, a2Top, a2Left + colW - 1, a2Top + rowH - 1));
		assertFalse("number is right aligned", hasDark(image, a2Left + 1, a2Top + 1, a2Left + 8, a2Top + rowH - 1));
		int b2Left = 30 + colW;
		assertTrue("text in B2", hasDark(image, b2Left + 1, a2Top, b2Left + colW / 2, a2Top + rowH - 1));
		assertFalse("C2 is empty", hasDark(image, b2Left + colW + 1, a2Top + 1, b2Left + 2 * colW - 2, a2Top + rowH - 2));

		// gridline right of A3 and below it, in the gridline colour
		int grid = book.getPalette().getRGB(Painter.GRID_COLOR) | 0xFF000000;
		assertEquals(grid, image.getRGB(30 + colW - 1, 18 + 2 * rowH + rowH / 2));
		assertEquals(grid, image.getRGB(30 + colW / 2, 18 + 3 * rowH - 1));
		// a cell's inside is the window colour
		assertEquals(0xFFFFFFFF, image.getRGB(30 + colW / 2, 18 + 3 * rowH + rowH / 2));
		// column letter over A, row number left of row 1
		assertTrue("letter A", hasDark(image, 30 + 2, 2, 30 + colW - 2, 16));
		assertTrue("number 1", hasDark(image, 2, 18 + 1, 28, 18 + rowH - 1));
	}

	@Test
	public void findsCellsAndHeaders()
	{
		DataPointInfo book = new DataPointInfo(new LocaleContext());
		SheetView view = new SheetView(book, null);
		Painter painter = new Painter(view, 0);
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
}
