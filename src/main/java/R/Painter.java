package R;

import app.codec.CellValue;
import app.codec.TextBuffer;
import app.codec.TextResult;
import app.geometry.Border;
import app.geometry.DrawingContext;
import app.geometry.Fill;
import app.geometry.Font2;
import app.geometry.ImageObserver;

/**
 * Lays out and paints one pane of a sheet view: the rows and columns it shows from its first row
 * and column on (the row and column lists), the column letters above and the row numbers left of
 * them where the pane has headers, the gridlines, the cells' fills, their text as their number
 * formats show it in their fonts, aligned as their styles say, their borders, and the selection.
 * A cell in the area of a conditional format is painted in its style with the format of the
 * rules whose conditions hold laid over it.
 */
public class Painter
{
	/** Palette index of the gridlines. */
	public static final int GRID_COLOR = 66;
	/** Palette index of the header background, and of headers of selected rows and columns. */
	public static final int HEADER_COLOR = 79;
	/**
	 * Palette index of the headers of rows and columns that a selected area reaches.
	 */
	public static final int HEADER_SELECTED_COLOR = 84;
	/** Palette index of the header lines. */
	public static final int HEADER_LINE_COLOR = 72;
	/** Palette index of the selected cells' background. */
	public static final int SELECTION_COLOR = 76;
	/** Palette index of the frame around the selection. */
	public static final int SELECTION_FRAME_COLOR = 0;
	/** Space between a cell's edge and its text. */
	public static final int TEXT_MARGIN = 2;

	/** Palette indexes of the named colours of number formats: black, blue, cyan, green, magenta, red, white, yellow. */
	private static final int[] s_formatColors = { 8, 12, 15, 11, 14, 10, 9, 13 };

	/** The view the pane belongs to. */
	public final SheetView m_view;
	/** The pane: 0 top left, 1 top right, 2 bottom left, 3 bottom right. */
	public final int m_nPane;
	/** The pane's cells: the pane less its headers. */
	public final ImageObserver m_rect = new ImageObserver();
	/** The whole pane with its headers. */
	public final ImageObserver m_paneRect = new ImageObserver();
	/** The rows the pane shows. Its header band is the y range of the column letters. */
	public final LineList m_rowList = new LineList(true);
	/** The columns the pane shows. Its header band is the x range of the row numbers. */
	public final LineList m_colList = new LineList(false);
	/** The zoom in percent fonts are drawn at. */
	public int scaleX = 100;
	/** The resolution fonts are drawn at, in pixels per inch. */
	public int scaleY = SheetView.RESOLUTION;
	/** Pixels per inch of the view, for sizes given in twips. */
	public double pixelsPerInch = SheetView.RESOLUTION;

	/**
	 * Scratch objects reused across calls; m_textRect holds a different rectangle in each method
	 * that uses it, so none keeps it across calls.
	 */
	private final TextResult m_text = new TextResult();
	private final TextBuffer m_header = new TextBuffer();
	private final ImageObserver m_textRect = new ImageObserver();
	private final CellRange m_cellRange = new CellRange();
	/** The sorted numbers of the areas of conditional formats (ConditionalFormatBlock) during a paint (scaleValues). */
	private final java.util.HashMap m_scaleValues = new java.util.HashMap();

	public Painter(SheetView view, int pane)
	{
		m_view = view;
		m_nPane = pane;
	}

	/**
	 * The rows or the columns a pane shows: the first one, the last one that shows at least in
	 * part, where each starts, and the band of the headers across them.
	 */
	public class LineList
	{
		private final boolean m_bRows;
		/** The first row or column shown. */
		public int first;
		/** The last row or column that shows at least in part. */
		public int last;
		/** The header band: for the rows the y range of the column letters, for the columns the x range of the row numbers. Empty when the pane has none. */
		public int headerStart;
		public int headerEnd;
		/** Where the first row or column starts and where the last one ends (this may lie past the pane). */
		public int m_start;
		public int m_end;
		/** The last pixel of the pane in this direction. */
		public int extent;
		/** Start of each row or column from first to last, and the end of the last. */
		private int[] m_pos = new int[64];
		/**
		 * The row or column, and the offset into it, found by the last calcRCFromLPos.
		 */
		private int m_rc;
		private int m_offset;

		LineList(boolean rows)
		{
			m_bRows = rows;
		}

		/** The size in pixels of a row or column. */
		public int getSize(int rc)
		{
			return m_bRows ? m_view.getRowHeight(rc) : m_view.getColWidth(rc);
		}

		private int getMax()
		{
			return m_bRows ? Sheet.kMaxRow : Sheet.kMaxCol;
		}

		/**
		 * Lays the list out from the row or column firstRC on, starting at start, until limit;
		 * the header band runs from hStart to hEnd.
		 */
		void layout(int firstRC, int start, int limit, int hStart, int hEnd)
		{
			first = firstRC;
			headerStart = hStart;
			headerEnd = hEnd;
			m_start = start;
			extent = limit - 1;
			int pos = start;
			int rc = first;
			int n = 0;
			m_pos[n++] = pos;
			int max = getMax();
			// Stops once a row or column reaches limit, so last is the one that crosses it and
			// m_end may lie past the pane. A start at or past limit lays out none, leaving last =
			// first - 1 and m_end = m_start. With start 20, limit 100 and sizes of 30, m_pos holds
			// 20, 50, 80, 110 and last is first + 2.
			while (pos < limit && rc <= max) {
				pos += getSize(rc);
				if (n == m_pos.length) {
					int[] grown = new int[m_pos.length * 2];
					System.arraycopy(m_pos, 0, grown, 0, n);
					m_pos = grown;
				}
				m_pos[n++] = pos;
				rc++;
			}
			last = rc - 1;
			m_end = pos;
		}

		/** Whether the row or column is among those laid out. */
		public boolean isShown(int rc)
		{
			return rc >= first && rc <= last;
		}

		/** Where the row or column starts; for one not shown, where it would start. */
		public int getStart(int rc)
		{
			// Clamps the index into 0..last - first + 1 and walks the sizes from there: one before
			// first counts back from m_pos[0], one past last + 1 counts on from the end of last.
			// With first 5 at 20 and rows 3 and 4 each 15 high, getStart(3) is 20 - 15 - 15 = -10.
			int pos = m_pos[Math.max(first, Math.min(rc, last + 1)) - first];
			for (int i = rc; i < first; i++)
				pos -= getSize(i);
			for (int i = last + 1; i < rc; i++)
				pos += getSize(i);
			return pos;
		}

		/** Where the row or column ends; for one not shown, where it would end. */
		public int getEnd(int rc)
		{
			return getStart(rc + 1);
		}

		/** The last row or column that shows whole, or first when not even that one does. */
		public int getLastFull()
		{
			int rc = last;
			// extent + 1 is limit, so this backs off while the end passes the pane's far edge.
			while (rc > first && getEnd(rc) > extent + 1)
				rc--;
			return rc;
		}

		/**
		 * Finds the row or column at the position; getRCFromLPosRC and getRCFromLPosOffset give
		 * it. A position before the first one gives -1; one after the pane gives the row or column
		 * that would lie there if the pane went on. The offset into it is in 64ths of its size,
		 * cut to mask.
		 */
		public void calcRCFromLPos(int pos, short mask)
		{
			m_offset = 0;
			if (pos < m_start) {
				m_rc = -1;
				return;
			}
			int rc;
			int start;
			if (pos < m_end) {
				int lo = 0;
				int hi = last - first;
				while (lo < hi) {
					// The midpoint rounds up so that lo always moves when m_pos[mid] <= pos. The
					// search ends on the highest index whose start is at or before pos, so where
					// several share a start (zero-size ones before it) the last of them is found.
					int mid = (lo + hi + 1) >>> 1;
					if (m_pos[mid] <= pos)
						lo = mid;
					else
						hi = mid - 1;
				}
				rc = first + lo;
				start = m_pos[lo];
			}
			else {
				// Past the last one laid out, walks on size by size from m_end. rc starts at last
				// + 1, which is one past the maximum when the list reaches it; the clamp below
				// brings it back.
				rc = last + 1;
				start = m_end;
				int max = getMax();
				while (rc < max && start + getSize(rc) <= pos) {
					start += getSize(rc);
					rc++;
				}
				if (rc > max)
					rc = max;
			}
			m_rc = rc;
			int size = getSize(rc);
			// A zero size leaves the offset at 0 rather than dividing by it. The offset is in
			// 64ths: 10 pixels into one 20 high gives 32, and the mask caps it.
			if (size > 0)
				m_offset = Math.min(mask, (pos - start) * 64 / size);
		}

		public int getRCFromLPosRC()
		{
			return m_rc;
		}

		public int getRCFromLPosOffset()
		{
			return m_offset;
		}
	}

	/**
	 * Lays the pane out in the rectangle left, top, right, bottom, showing rows from topRow and
	 * columns from leftCol on, with the row numbers rowHeaderWidth wide when rowHeaders is set
	 * and the column letters colHeaderHeight high when colHeaders is set.
	 */
	public void layout(int left, int top, int right, int bottom, boolean rowHeaders, boolean colHeaders,
		int rowHeaderWidth, int colHeaderHeight, int topRow, int leftCol)
	{
		m_paneRect.set(left, top, right, bottom);
		// Math.min keeps the cells' rectangle inside the pane when a header is wider or higher
		// than it.
		int cellLeft = Math.min(right, left + (rowHeaders ? rowHeaderWidth : 0));
		int cellTop = Math.min(bottom, top + (colHeaders ? colHeaderHeight : 0));
		m_rect.set(cellLeft, cellTop, right, bottom);
		// Without headers the band runs from cellLeft to cellLeft and is empty, which paintHeaders
		// tests.
		m_colList.layout(leftCol, cellLeft, right, rowHeaders ? left : cellLeft, cellLeft);
		m_rowList.layout(topRow, cellTop, bottom, colHeaders ? top : cellTop, cellTop);
	}

	/**
	 * Finds the cell at x, y. A point over the column letters gives row -1, one over the row
	 * numbers column -1. With nearestRow or nearestCol set, a point before the first row or
	 * column shown gives that one instead of -1. Returns true when the point is over the cells.
	 */
	public boolean findCell(int x, int y, CellPosition cell, boolean nearestRow, boolean nearestCol)
	{
		m_rowList.calcRCFromLPos(y, (short)63);
		m_colList.calcRCFromLPos(x, (short)63);
		int row = m_rowList.getRCFromLPosRC();
		int col = m_colList.getRCFromLPosRC();
		// inCells is taken before the nearest row or column stands in for -1, so a point over a
		// header still returns false.
		boolean inCells = row >= 0 && col >= 0;
		if (row < 0 && nearestRow)
			row = m_rowList.first;
		if (col < 0 && nearestCol)
			col = m_colList.first;
		cell.setRow(row);
		cell.setCol(col);
		return inCells;
	}

	/** The cell's rectangle, with its gridline on the right and bottom; false when it is not shown. */
	public boolean getCellRect(int row, int col, ImageObserver rect)
	{
		if (!m_rowList.isShown(row) || !m_colList.isShown(col))
			return false;
		rect.set(m_colList.getStart(col), m_rowList.getStart(row), m_colList.getEnd(col), m_rowList.getEnd(row));
		return true;
	}

	// ------------------------------------------------------------------------------------------
	// Painting

	/** The font of the cells and of the headers. */
	protected Font2 getFont()
	{
		return new Font2(m_view.getGroup(), Font2.DEFAULT_NAME, SheetView.FONT_HEIGHT, false, false);
	}

	/** Paints the pane, clipped to it. */
	public void paint(DrawingContext dc)
	{
		if (m_paneRect.isEmpty())
			return;
		Sheet sheet = m_view.getSheet();
		dc.saveClip(m_paneRect);
		dc.setNullPen();
		dc.setFill(1);
		dc.fillRect(m_rect.left, m_rect.top, m_rect.getWidth(), m_rect.getHeight());
		paintSelectionFill(dc);
		paintGridlines(dc);
		if (sheet != null)
			paintCells(dc, sheet);
		paintSelectionFrame(dc);
		m_view.getShapeModel().paint(dc, this);
		// Set again because paintCell leaves the last cell's font on dc; the headers come last so
		// nothing covers them.
		dc.setFont(getFont(), scaleX, scaleY);
		paintHeaders(dc);
		dc.restoreClip();
	}

	private void paintGridlines(DrawingContext dc)
	{
		dc.setPen(GRID_COLOR);
		for (int c = m_colList.first; c <= m_colList.last; c++) {
			// Each gridline is the last pixel of its row or column, inside the rectangle
			// getCellRect gives.
			int x = m_colList.getEnd(c) - 1;
			dc.drawLine(x, m_rect.top, x, m_rect.bottom - 1);
		}
		for (int r = m_rowList.first; r <= m_rowList.last; r++) {
			int y = m_rowList.getEnd(r) - 1;
			dc.drawLine(m_rect.left, y, m_rect.right - 1, y);
		}
	}

	/**
	 * Paints the cells shown in three passes: the fills, then the text (which may run on over
	 * empty neighbours), then the borders over both.
	 */
	private void paintCells(DrawingContext dc, Sheet sheet)
	{
		// a position without a cell has the default style, unless a conditional format covers it
		boolean everyCell = sheet.getConditionalFormatInfoCount() > 0 || hasLook(sheet.m_book.getDefaultFormat());
		// Each paint gathers the conditional formats' numbers afresh.
		m_scaleValues.clear();
		// Three passes so that text running over an empty neighbour is not covered by that
		// neighbour's fill, and borders lie over fills and text.
		for (int pass = 0; pass < 3; pass++) {
			// Without conditional formats or a default style with a look, positions without a cell
			// and rows past the sheet's last row have nothing to paint and are skipped.
			int lastRow = everyCell ? m_rowList.last : Math.min(m_rowList.last, sheet.getRow2());
			for (int r = m_rowList.first; r <= lastRow; r++) {
				if (m_rowList.getEnd(r) == m_rowList.getStart(r))
					continue;
				for (int c = m_colList.first; c <= m_colList.last; c++) {
					Cell cell = sheet.getCell(r, c);
					if (cell == null && !everyCell)
						continue;
					CellFormat2 format = getFormat(sheet, cell, r, c, 1);
					int row = r, col = c, row2 = r, col2 = c;
					if (format.m_bMergeCells) {
						// a merged block is painted once, from its first cell shown, as its top left cell
						int[] block = getMergedBlock(sheet, r, c);
						// Only the block's first cell shown paints it, so a block reaching above
						// or left of the pane is still painted once. The coordinates then go back
						// to its top left cell, which getStart places even off the pane.
						if (r != Math.max(block[0], m_rowList.first) || c != Math.max(block[1], m_colList.first))
							continue;
						row = block[0];
						col = block[1];
						row2 = block[2];
						col2 = block[3];
						cell = sheet.getCell(row, col);
						format = getFormat(sheet, cell, row, col, 1);
					}
					if (pass == 0) {
						paintFill(dc, format, row, col, row2, col2);
						paintScales(dc, sheet, cell, row, col, false);
					}
					else if (pass == 1 && cell != null && !cell.isEmpty()) {
						// Icon sets are drawn in the text pass, and a data bar or icon set that
						// shows no value keeps the text back; pass 0 ignores the result.
						if (paintScales(dc, sheet, cell, row, col, true))
							paintCell(dc, sheet, cell, format, row, col, row2, col2);
					}
					else if (pass == 2)
						paintBorders(dc, format, row, col, row2, col2);
				}
			}
		}
	}

	/**
	 * Paints what the colour scales and data bars (in the fill pass) or the icon sets (text set)
	 * of the conditional formats covering a number cell show for its number; false when a data
	 * bar or an icon set hides the number.
	 */
	private boolean paintScales(DrawingContext dc, Sheet sheet, Cell cell, int row, int col, boolean text)
	{
		if (cell == null || cell.getType() != CellValue.eNumber || sheet.getConditionalFormatInfoCount() == 0)
			return true;
		m_cellRange.set(row, col);
		ConditionalFormatBlock vb = sheet.getConditionalFormatInfo(m_cellRange);
		if (vb == null)
			return true;
		boolean show = true;
		double x = cell.m_nNumber;
		int left = m_colList.getStart(col), top = m_rowList.getStart(row);
		int width = m_colList.getEnd(col) - 1 - left, height = m_rowList.getEnd(row) - 1 - top;
		for (int i = 0; i < vb.getConditionalFormatCount(); i++) {
			ConditionalFormat rule = vb.getConditionalFormat(i);
			int type = rule.getType();
			if (type != 4 && type != 8 && type != 11)
				continue;
			double[] values = scaleValues(sheet, vb);
			if (type == 4 && !text) {
				java.util.ArrayList points = rule.getColorScale().getCriteria();
				dc.setFill(0xFF000000 | scaleColor(points, values, x));
				// Starts on the gridline before the cell and stops just short of its own.
				dc.fillRect(left - 1, top - 1, width + 1, height + 1);
			}
			else if (type == 8) {
				DataBarProperties bar = rule.getDatabar();
				// show is updated in both passes, but only the text pass uses the result.
				show &= bar.getShowValue();
				if (text)
					continue;
				double min = bar.getMinPoint().getThreshold(values), max = bar.getMaxPoint().getThreshold(values);
				// f is where x lies between the bar's minimum and maximum, held to 0..1; with no
				// span the bar is full length. Width 100, percentages 10 and 90 and f 0.5 give 10
				// + 40 = 50 pixels.
				double f = max > min ? Math.max(0, Math.min(1, (x - min) / (max - min))) : 1;
				int length = (int)(width * (bar.getPercentMin() + (bar.getPercentMax() - bar.getPercentMin()) * f) / 100);
				float opacity = dc.setOpacity(bar.getBarColor().getAlpha() / 255f);
				dc.setFill(0xFF000000 | bar.getBarColor().getRGB());
				dc.fillRect(left + 1, top + 2, length, height - 4);
				dc.setOpacity(opacity);
			}
			else if (type == 11 && text) {
				IconSetRule icons = rule.getIconSet();
				show &= !icons.getShowIconOnly();
				PieDelegate[] criteria = icons.getIconCriteria();
				// With fewer than two criteria no icon is drawn, though show-icon-only still hides
				// the number.
				if (criteria == null || criteria.length < 2)
					continue;
				int k = 0;
				// k is the highest criterion from 1 on whose threshold x reaches, 0 when none
				// does; criteria[0] is the lowest level and needs no test. With three criteria and
				// x between the second and third thresholds, k is 1 and the level is 0.5.
				for (int j = 1; j < criteria.length; j++)
					if (x >= criteria[j].getThreshold(values))
						k = j;
				if (icons.getReverseOrder())
					k = criteria.length - 1 - k;
				paintIcon(dc, icons.getIconSet(), (double)k / (criteria.length - 1), left + 2, top + height / 2);
			}
		}
		return show;
	}

	/** The sorted numbers in the areas of the conditional formats, once a paint. */
	private double[] scaleValues(Sheet sheet, ConditionalFormatBlock vb)
	{
		// Each block's numbers are gathered and sorted once a paint, since every cell in its area
		// asks for them.
		double[] values = (double[])m_scaleValues.get(vb);
		if (values != null)
			return values;
		double[] found = new double[16];
		int n = 0;
		for (int a = 0; a < vb.getAreaCount(); a++) {
			CellRange2 area = vb.getAreaConst(a);
			// The area is cut to the sheet's used rows and columns; only number cells count, and
			// an area without any gives an empty array.
			for (int r = area.getRow1(); r <= Math.min(area.getRow2(), sheet.getRow2()); r++)
				for (int c = area.getCol1(); c <= Math.min(area.getCol2(), sheet.getCol2()); c++) {
					Cell cell = sheet.getCell(r, c);
					if (cell == null || cell.getType() != CellValue.eNumber)
						continue;
					if (n == found.length)
						found = java.util.Arrays.copyOf(found, n * 2);
					found[n++] = cell.m_nNumber;
				}
		}
		values = java.util.Arrays.copyOf(found, n);
		java.util.Arrays.sort(values);
		m_scaleValues.put(vb, values);
		return values;
	}

	/** The colour of x on a colour scale: that of the points around it, mixed by where it lies. */
	private static int scaleColor(java.util.ArrayList points, double[] values, double x)
	{
		PieDelegate first = (PieDelegate)points.get(0);
		// At or below the first point x takes its colour, above the last point the last one's;
		// between two points each channel is mixed linearly. Points 0 at (255, 0, 0) and 10 at (0,
		// 255, 0) give x = 5 the colour (128, 128, 0). Equal thresholds give the later point's
		// colour.
		if (x <= first.getThreshold(values))
			return first.getColor().getRGB() & 0xFFFFFF;
		for (int i = 1; i < points.size(); i++) {
			PieDelegate p0 = (PieDelegate)points.get(i - 1), p1 = (PieDelegate)points.get(i);
			double t0 = p0.getThreshold(values), t1 = p1.getThreshold(values);
			if (x > t1)
				continue;
			double f = t1 > t0 ? (x - t0) / (t1 - t0) : 1;
			java.awt.Color c0 = p0.getColor(), c1 = p1.getColor();
			return (int)Math.round(c0.getRed() + (c1.getRed() - c0.getRed()) * f) << 16
				| (int)Math.round(c0.getGreen() + (c1.getGreen() - c0.getGreen()) * f) << 8
				| (int)Math.round(c0.getBlue() + (c1.getBlue() - c0.getBlue()) * f);
		}
		return ((PieDelegate)points.get(points.size() - 1)).getColor().getRGB() & 0xFFFFFF;
	}

	/**
	 * Draws the icon of level f (0 the lowest icon of the set, 1 the highest) of icon set iconSet,
	 * its left edge at x, centred on y: an arrow down, aside or up for the arrow sets, a partly
	 * filled circle for ratings and quarters, else a disc; red to green, grey for the grey sets,
	 * black to red for red-to-black.
	 */
	private static void paintIcon(DrawingContext dc, int iconSet, double f, int x, int y)
	{
		int size = 10;
		int color;
		// Grey runs from 0x808080 at level 0 to 0x404040 at 1; red-to-black from black to
		// 0xC00000; the rest from 0xE00000 through 0xE07000 at 0.25 and 0xE0B000 at 0.5 to
		// 0x00B000 at 1.
		if (iconSet == 1 || iconSet == 9 || iconSet == 14)
			color = 0x808080 - (int)(0x40 * f) * 0x010101;
		else if (iconSet == 10)
			color = (int)(0xC0 * f) << 16;
		else
			color = f < 0.5 ? 0xE00000 | (int)(0x1C0 * f) << 8 : (int)(0x1C0 * (1 - f)) << 16 | 0xB000;
		dc.setNullPen();
		dc.setFill(0xFF000000 | color);
		int top = y - size / 2;
		switch (iconSet) {
		case 0: case 1: case 8: case 9: case 13: case 14:
			// Above the middle level the triangle points up, below it down, and at the middle
			// right.
			if (f > 0.5)
				dc.fillPolygon(new int[] { x, x + size / 2, x + size }, new int[] { top + size, top, top + size }, 3);
			else if (f < 0.5)
				dc.fillPolygon(new int[] { x, x + size / 2, x + size }, new int[] { top, top + size, top }, 3);
			else
				dc.fillPolygon(new int[] { x, x + size, x }, new int[] { top, y, top + size }, 3);
			break;
		case 11: case 15: case 16:
			dc.setPen(1, 0, 0xFF000000 | color);
			dc.frameOval(x, top, size, size);
			// The ring is framed whole and filled over 360 * f degrees, so level 0 leaves it empty
			// and level 1 fills it.
			dc.fillArc(x, top, size, size, 90, -(int)(360 * f));
			break;
		default:
			dc.fillOval(x, top, size, size);
			break;
		}
	}

	/**
	 * The merged block the cell at row, col lies in, as row1, col1, row2, col2: the run of merged
	 * cells across its row, over the rows above and below whose run is the same.
	 */
	private static int[] getMergedBlock(Sheet sheet, int row, int col)
	{
		int r1 = row, c1 = col, r2 = row, c2 = col;
		// Widens along the row while neighbours are merged, then grows up and down over rows whose
		// merged run is exactly c1 to c2, so a wider or narrower run ends the block.
		while (isMerged(sheet, row, c1 - 1))
			c1--;
		while (isMerged(sheet, row, c2 + 1))
			c2++;
		while (isRun(sheet, r1 - 1, c1, c2))
			r1--;
		while (isRun(sheet, r2 + 1, c1, c2))
			r2++;
		return new int[] { r1, c1, r2, c2 };
	}

	/** Whether the merged cells of the row run from col1 to col2 and no further. */
	private static boolean isRun(Sheet sheet, int row, int col1, int col2)
	{
		return isMerged(sheet, row, col1) && isMerged(sheet, row, col2)
			&& !isMerged(sheet, row, col1 - 1) && !isMerged(sheet, row, col2 + 1);
	}

	private static boolean isMerged(Sheet sheet, int row, int col)
	{
		// The bounds test keeps the walk from asking for row or column -1 at the sheet's edge.
		return row >= 0 && col >= 0 && sheet.getCellFormat(row, col).m_bMergeCells;
	}

	/** Whether the style paints anything on an empty cell: a fill or a border. */
	private static boolean hasLook(CellFormat2 format)
	{
		return format.m_nFillPattern != 0 || format.m_bUseBorder;
	}

	/**
	 * The style the cell at row, col (cell is that cell or null) is painted with: its own, or,
	 * in the area of a conditional format, a copy of it in the sheet's scratch slot with the
	 * formats of the rules whose conditions hold laid over it. Where two rules that hold set the
	 * same property, the earlier one's wins; a rule that holds and stops if true ends the list.
	 */
	private CellFormat2 getFormat(Sheet sheet, Cell cell, int row, int col, int slot)
	{
		if (sheet.getConditionalFormatInfoCount() == 0)
			return sheet.getCellFormat(row, col);
		m_cellRange.set(row, col);
		ConditionalFormatBlock vb = sheet.getConditionalFormatInfo(m_cellRange);
		if (vb == null)
			return sheet.getCellFormat(row, col);
		int n = vb.getConditionalFormatCount();
		boolean[] holds = new boolean[n];
		// Rules are tested in order up to the first that holds and stops if true; last is the
		// latest that holds. Applying them from last back to the first writes the earlier rules'
		// properties last, so they win.
		int last = -1;
		for (int i = 0; i < n; i++) {
			ConditionalFormat rule = vb.getConditionalFormat(i);
			holds[i] = rule.evaluateCondition(cell, row, col);
			if (holds[i]) {
				last = i;
				if (rule.m_stopIfTrue)
					break;
			}
		}
		if (last < 0)
			return sheet.getCellFormat(row, col);
		CellFormat2 format = sheet.getTmpFormat(cell, row, col, slot);
		for (int i = last; i >= 0; i--) {
			if (holds[i])
				vb.getConditionalFormat(i).addToFormat(format);
		}
		return format;
	}

	/**
	 * The drawing colour of a colour of a style: a direct colour, a palette index, or auto for
	 * the automatic colour (an index past the document colours).
	 */
	private static int toColor(Fill color, int auto)
	{
		if (!color.isIndexOnly())
			return color.getRGB() | 0xFF000000;
		// A direct colour carries an opaque alpha in its top byte, which keeps it apart from
		// palette indexes, small numbers below 64.
		int index = color.getIndex() & 0xFF;
		return index < 64 ? index : auto;
	}

	/**
	 * Fills the cell, or the merged block from row, col to row2, col2, with the style's fill, over
	 * the gridlines around it; a block without a fill has the gridlines inside it wiped. A selected
	 * cell other than the active one shows the selection colour through the fill.
	 */
	private void paintFill(DrawingContext dc, CellFormat2 format, int row, int col, int row2, int col2)
	{
		// A single cell without a fill needs nothing, since the background and gridlines are
		// already there. A merged block without one is filled just inside its outer gridlines,
		// wiping those between its cells.
		boolean wipe = format.m_nFillPattern == 0;
		if (wipe && row == row2 && col == col2)
			return;
		Selection2 selection = m_view.getSelection();
		boolean selected = selection != null && !selection.isSingleCell() && selection.contains(row, col)
			&& !(row == selection.getActiveRow() && col == selection.getActiveCol());
		int fg = toColor(format.m_nFGColor, 0);
		if (wipe)
			dc.setFill(selected ? SELECTION_COLOR : 1);
		else if (format.m_nFillPattern == 1)
			dc.setFill(fg);
		else
			dc.setFill(format.m_nFillPattern, toColor(format.m_nBGColor, 1), fg);
		// The fill covers the gridline before the block and the block's own last gridline, so
		// neighbouring fills meet without a line between them.
		int left = m_colList.getStart(col) - 1;
		int top = m_rowList.getStart(row) - 1;
		int width = m_colList.getEnd(col2) - left;
		int height = m_rowList.getEnd(row2) - top;
		if (wipe) {
			dc.fillRect(left + 1, top + 1, width - 2, height - 2);
			return;
		}
		dc.fillRect(left, top, width, height);
		// The selection colour is laid at half opacity over the fill so both show.
		if (selected) {
			float opacity = dc.setOpacity(0.5f);
			dc.setFill(SELECTION_COLOR);
			dc.fillRect(left, top, width, height);
			dc.setOpacity(opacity);
		}
	}

	/**
	 * Draws the style's borders round the cell, or the merged block from row, col to row2, col2,
	 * each side on the gridline it lies on (the left and top ones on those of the cells before),
	 * and the diagonals.
	 */
	private void paintBorders(DrawingContext dc, CellFormat2 format, int row, int col, int row2, int col2)
	{
		if (!format.m_bUseBorder)
			return;
		Border b = format.m_border;
		// Left and top lie on the gridlines of the cells before, right and bottom on the block's
		// own last ones, the lines paintGridlines draws.
		int left = m_colList.getStart(col) - 1;
		int top = m_rowList.getStart(row) - 1;
		int right = m_colList.getEnd(col2) - 1;
		int bottom = m_rowList.getEnd(row2) - 1;
		paintBorder(dc, b.m_nTopStyle, b.m_nTopColor, left, top, right, top);
		paintBorder(dc, b.m_nBottomStyle, b.m_nBottomColor, left, bottom, right, bottom);
		paintBorder(dc, b.m_nLeftStyle, b.m_nLeftColor, left, top, left, bottom);
		paintBorder(dc, b.m_nRightStyle, b.m_nRightColor, right, top, right, bottom);
		if (b.m_bDiagDown)
			paintBorder(dc, b.m_nDiagStyle, b.m_nDiagColor, left, top, right, bottom);
		if (b.m_bDiagUp)
			paintBorder(dc, b.m_nDiagStyle, b.m_nDiagColor, left, bottom, right, top);
	}

	/**
	 * Draws a border line of the style (the BorderSet.EStyle code): one pixel wide for the thin,
	 * hair, dashed and dotted styles, two for the medium ones, three for thick, and two lines with
	 * a pixel between them for double; a diagonal is drawn one pixel wide.
	 */
	private static void paintBorder(DrawingContext dc, int style, Fill color, int x1, int y1, int x2, int y2)
	{
		if (style == 0)
			return;
		int width;
		switch (style) {
		case 2: case 8: case 10: case 12: case 13:
			width = 2;
			break;
		case 5: case 6:
			width = 3;
			break;
		default:
			width = 1;
			break;
		}
		int pen;
		switch (style) {
		case 3: case 8:
			pen = 3;
			break;
		case 4: case 7:
			pen = 6;
			break;
		case 9: case 10: case 13:
			pen = 7;
			break;
		case 11: case 12:
			pen = 8;
			break;
		default:
			pen = 1;
			break;
		}
		dc.setPen(pen, 0, toColor(color, 0));
		boolean horizontal = y1 == y2;
		if (!horizontal && x1 != x2)
			width = 1;
		for (int i = 0; i < width; i++) {
			// Style 6 drops the middle of its three lines, leaving two with a pixel between.
			if (style == 6 && i == 1)
				continue;
			// Centres the lines on the gridline: width 2 draws at offsets -1 and 0, width 3 at -1,
			// 0 and 1.
			int d = i - width / 2;
			if (horizontal)
				dc.drawLine(x1, y1 + d, x2, y2 + d);
			else
				dc.drawLine(x1 + d, y1, x2 + d, y2);
		}
	}

	/**
	 * Paints the cell's text, across the merged block to row2, col2 where it is one. Text that
	 * does not fit runs on over empty neighbours on the side its alignment leaves open (not out of
	 * a merged block); a number that does not fit shows as #.
	 */
	private void paintCell(DrawingContext dc, Sheet sheet, Cell cell, CellFormat2 format, int row, int col, int row2, int col2)
	{
		sheet.getFormattedText(row, col, false, m_text);
		if (m_text.m_nLength == 0)
			return;
		dc.setFont(format.m_font, scaleX, scaleY);
		short type = cell.getType();
		int hAlign = format.m_nHAlign;
		// Outside 1 to 3 the alignment follows the value: numbers right (3), text left (1),
		// anything else centred (2).
		if (hAlign < 1 || hAlign > 3)
			hAlign = type == CellValue.eNumber ? 3 : type == CellValue.eText ? 1 : 2;
		// the style's vertical alignment: 0 top, 1 centre, 2 bottom; the text options: 0 top, 1 bottom, 2 centre
		int vAlign = format.m_nVAlign == 0 ? 0 : format.m_nVAlign == 1 ? 2 : 1;

		int left = m_colList.getStart(col);
		int right = m_colList.getEnd(col2) - 1;
		int top = m_rowList.getStart(row);
		int bottom = m_rowList.getEnd(row2) - 1;
		int width = dc.getTextExtentX(m_text) + 2 * TEXT_MARGIN;
		if (width > right - left) {
			if (type == CellValue.eNumber) {
				// As many # as fit between the margins, at least one: 36 pixels with a # 7 wide
				// gives 5.
				int n = Math.max(1, (right - left - 2 * TEXT_MARGIN) / Math.max(1, dc.getTextExtentX('#')));
				m_text.clear();
				for (int i = 0; i < n; i++)
					m_text.append('#');
			}
			else if (type == CellValue.eText && !format.m_bWordWrap && !format.m_bMergeCells) {
				if (hAlign == 1 || hAlign == 2)
					right = overflow(sheet, row, col, 1, right, left + width);
				if (hAlign == 3 || hAlign == 2)
					left = overflow(sheet, row, col, -1, left, right - width);
			}
		}
		eraseGridlines(dc, sheet, row, left, right, top, bottom);
		m_textRect.set(left + TEXT_MARGIN, top, right - TEXT_MARGIN, bottom);
		dc.setTextColor(getTextColor(format.m_font));
		// Clipped to the stretch so the text stops at a neighbour that holds a value.
		dc.saveClip(left, top, right - left, bottom - top);
		// Packs the horizontal alignment in the low bits, 8 for word wrap and the vertical option
		// from bit 4; the headers' 0x22 is centred both ways by the same packing.
		long options = hAlign | (vAlign << 4) | (format.m_bWordWrap ? 8 : 0);
		dc.drawText(m_text, m_textRect, options);
		dc.restoreClip();
	}

	/**
	 * The edge text running on from the cell in direction dir (1 right, -1 left) reaches: it goes
	 * over empty cells until it covers wanted or meets a cell with a value or the pane's end.
	 */
	private int overflow(Sheet sheet, int row, int col, int dir, int edge, int wanted)
	{
		int c = col + dir;
		// Each step takes edge to the far side of the next empty cell, so it may end past wanted,
		// or short of it at a value or the pane's end.
		while (dir > 0 ? edge < wanted : edge > wanted) {
			if (!m_colList.isShown(c))
				break;
			Cell next = sheet.getCell(row, c);
			if (next != null && !next.isEmpty())
				break;
			edge = dir > 0 ? m_colList.getEnd(c) - 1 : m_colList.getStart(c);
			c += dir;
		}
		return edge;
	}

	/**
	 * Takes away the gridlines inside the stretch from left to right that a cell's text runs
	 * over, each in the background of the cell it is the right edge of; a fill next to one has
	 * covered it already.
	 */
	private void eraseGridlines(DrawingContext dc, Sheet sheet, int row, int left, int right, int top, int bottom)
	{
		Selection2 selection = m_view.getSelection();
		for (int c = m_colList.first; c <= m_colList.last; c++) {
			int x = m_colList.getEnd(c) - 1;
			// Only the lines strictly inside the stretch go; the one at right is the stretch's own
			// edge and stays.
			if (x < left || x >= right)
				continue;
			// Uses scratch slot 2 so that the style in slot 1, which paintCell is still drawing
			// with, is not overwritten.
			if (getFormat(sheet, sheet.getCell(row, c), row, c, 2).m_nFillPattern != 0
				|| getFormat(sheet, sheet.getCell(row, c + 1), row, c + 1, 2).m_nFillPattern != 0)
				continue;
			boolean selected = selection != null && !selection.isSingleCell() && selection.contains(row, c)
				&& !(row == selection.getActiveRow() && c == selection.getActiveCol());
			// Each line takes the background of the cell it closes: the selection colour when that
			// cell is selected and not active.
			dc.setFill(selected ? SELECTION_COLOR : 1);
			dc.fillRect(x, top, 1, bottom - top);
		}
	}

	/** The colour the number format gave the text, or the colour of the font. */
	private int getTextColor(Font2 font)
	{
		int code = m_text.m_nColorCode;
		if (code >= 0 && code < s_formatColors.length)
			return s_formatColors[code];
		// Numbered colours 1 to 56 map to palette indexes 8 to 63.
		if (code == 8 && m_text.m_nColorValue >= 1 && m_text.m_nColorValue <= 56)
			return 7 + m_text.m_nColorValue;
		return toColor(font.getColor(), 0);
	}

	/** Fills the selected cells other than the active one. */
	private void paintSelectionFill(DrawingContext dc)
	{
		Selection2 selection = m_view.getSelection();
		if (selection == null || selection.isSingleCell())
			return;
		dc.setFill(SELECTION_COLOR);
		for (int i = 0, n = selection.getAreaCount(); i < n; i++) {
			CellRange2 area = selection.getAreaConst(i);
			if (clipArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), m_textRect))
				dc.fillRect(m_textRect.left, m_textRect.top, m_textRect.getWidth(), m_textRect.getHeight());
		}
		// The active cell goes back to the background inside its gridlines, so it stands out of
		// the selection.
		int row = selection.getActiveRow();
		int col = selection.getActiveCol();
		if (getCellRect(row, col, m_textRect)) {
			dc.setFill(1);
			dc.fillRect(m_textRect.left, m_textRect.top, m_textRect.getWidth() - 1, m_textRect.getHeight() - 1);
		}
	}

	/**
	 * Frames the area that holds the active cell with a line two pixels wide, and the active
	 * cell with a thin one when that area has more cells.
	 */
	private void paintSelectionFrame(DrawingContext dc)
	{
		Selection2 selection = m_view.getSelection();
		if (selection == null)
			return;
		int row = selection.getActiveRow();
		int col = selection.getActiveCol();
		CellRange2 frame = null;
		// Searched from the last area back, so the latest area holding the active cell is framed.
		for (int i = selection.getAreaCount() - 1; i >= 0; i--) {
			if (selection.getAreaConst(i).contains(row, col)) {
				frame = selection.getAreaConst(i);
				break;
			}
		}
		dc.setFill(SELECTION_FRAME_COLOR);
		if (frame != null && clipArea(frame.getRow1(), frame.getCol1(), frame.getRow2(), frame.getCol2(), m_textRect)) {
			// Each two-pixel side covers a gridline and the pixel inside it: top and left that
			// before the area, bottom and right the area's own last.
			int l = m_textRect.left - 1;
			int t = m_textRect.top - 1;
			int r = m_textRect.right - 1;
			int b = m_textRect.bottom - 1;
			// Sides cut off by the pane are left out, so the frame reads as going on past it.
			boolean showLeft = frame.getCol1() >= m_colList.first;
			boolean showTop = frame.getRow1() >= m_rowList.first;
			boolean showRight = frame.getCol2() <= m_colList.last;
			boolean showBottom = frame.getRow2() <= m_rowList.last;
			if (showTop)
				dc.fillRect(l, t, r - l + 1, 2);
			if (showBottom)
				dc.fillRect(l, b - 1, r - l + 1, 2);
			if (showLeft)
				dc.fillRect(l, t, 2, b - t + 1);
			if (showRight)
				dc.fillRect(r - 1, t, 2, b - t + 1);
		}
		// The thin frame marks the active cell only within an area of more than one cell.
		if (frame != null && (frame.getRow1() != frame.getRow2() || frame.getCol1() != frame.getCol2())
			&& getCellRect(row, col, m_textRect)) {
			dc.setPen(SELECTION_FRAME_COLOR);
			dc.setNullFill();
			dc.frameRect(m_textRect.left, m_textRect.top, m_textRect.getWidth() - 1, m_textRect.getHeight() - 1);
		}
	}

	/**
	 * The part of the area that is shown, in rect (right and bottom just past it); false when
	 * none is.
	 */
	private boolean clipArea(int row1, int col1, int row2, int col2, ImageObserver rect)
	{
		int r1 = Math.max(row1, m_rowList.first);
		int r2 = Math.min(row2, m_rowList.last);
		int c1 = Math.max(col1, m_colList.first);
		int c2 = Math.min(col2, m_colList.last);
		if (r1 > r2 || c1 > c2)
			return false;
		rect.set(m_colList.getStart(c1), m_rowList.getStart(r1), m_colList.getEnd(c2), m_rowList.getEnd(r2));
		return true;
	}

	/** The column letters, the row numbers and the box where they meet. */
	private void paintHeaders(DrawingContext dc)
	{
		Selection2 selection = m_view.getSelection();
		dc.setTextColor(3);
		if (m_rowList.headerEnd > m_rowList.headerStart) {
			int top = m_rowList.headerStart;
			int bottom = m_rowList.headerEnd;
			for (int c = m_colList.first; c <= m_colList.last; c++) {
				int left = m_colList.getStart(c);
				int right = m_colList.getEnd(c);
				// A column header is marked when any area spans the column, whatever rows it
				// covers.
				boolean selected = selection != null && isColSelected(selection, c);
				dc.setFill(selected ? HEADER_SELECTED_COLOR : HEADER_COLOR);
				dc.fillRect(left, top, right - left, bottom - top);
				dc.setPen(HEADER_LINE_COLOR);
				dc.drawLine(right - 1, top, right - 1, bottom - 1);
				m_header.clear();
				if (m_view.getSheet() != null && m_view.getSheet().getColText(c) != null)
					m_header.append(m_view.getSheet().getColText(c));
				else
					CellRefs.formatColNr(c, m_header);
				m_textRect.set(left, top, right - 1, bottom - 1);
				dc.drawText(m_header, m_textRect, 0x22L);
			}
			dc.setPen(HEADER_LINE_COLOR);
			dc.drawLine(m_rect.left, bottom - 1, m_rect.right - 1, bottom - 1);
		}
		if (m_colList.headerEnd > m_colList.headerStart) {
			int left = m_colList.headerStart;
			int right = m_colList.headerEnd;
			for (int r = m_rowList.first; r <= m_rowList.last; r++) {
				int top = m_rowList.getStart(r);
				int bottom = m_rowList.getEnd(r);
				if (bottom == top)
					continue;
				boolean selected = selection != null && isRowSelected(selection, r);
				dc.setFill(selected ? HEADER_SELECTED_COLOR : HEADER_COLOR);
				dc.fillRect(left, top, right - left, bottom - top);
				dc.setPen(HEADER_LINE_COLOR);
				dc.drawLine(left, bottom - 1, right - 1, bottom - 1);
				m_header.clear();
				if (m_view.getSheet() != null && m_view.getSheet().getRowText(r) != null)
					m_header.append(m_view.getSheet().getRowText(r));
				else
					CellRefs.formatRowNr(r, m_header);
				m_textRect.set(left, top, right - 1, bottom - 1);
				dc.drawText(m_header, m_textRect, 0x22L);
			}
			dc.setPen(HEADER_LINE_COLOR);
			dc.drawLine(right - 1, m_rect.top, right - 1, m_rect.bottom - 1);
		}
		if (m_rowList.headerEnd > m_rowList.headerStart && m_colList.headerEnd > m_colList.headerStart) {
			int left = m_colList.headerStart;
			int top = m_rowList.headerStart;
			int right = m_colList.headerEnd;
			int bottom = m_rowList.headerEnd;
			dc.setFill(HEADER_COLOR);
			dc.fillRect(left, top, right - left, bottom - top);
			dc.setPen(HEADER_LINE_COLOR);
			dc.drawLine(right - 1, top, right - 1, bottom - 1);
			dc.drawLine(left, bottom - 1, right - 1, bottom - 1);
			// the triangle in the corner that selects the whole sheet
			dc.setFill(HEADER_LINE_COLOR);
			dc.setNullPen();
			// A right-angled triangle with its corner 4 pixels in from the box's bottom right and
			// legs half the header height: 20 high gives legs of 10.
			dc.fillPolygon(new int[] { right - 4, right - 4, right - 4 - (bottom - top) / 2 },
				new int[] { bottom - 4 - (bottom - top) / 2, bottom - 4, bottom - 4 }, 3);
		}
	}

	private static boolean isColSelected(Selection2 selection, int col)
	{
		for (int i = 0, n = selection.getAreaCount(); i < n; i++) {
			CellRange2 area = selection.getAreaConst(i);
			if (col >= area.getCol1() && col <= area.getCol2())
				return true;
		}
		return false;
	}

	private static boolean isRowSelected(Selection2 selection, int row)
	{
		for (int i = 0, n = selection.getAreaCount(); i < n; i++) {
			CellRange2 area = selection.getAreaConst(i);
			if (row >= area.getRow1() && row <= area.getRow2())
				return true;
		}
		return false;
	}
}
