package R;

import app.codec.LocaleContext;

/**
 * The tests' chart inserted on a range: the rows entered on a sheet from A1 on, the range
 * selected in a view of the book and a chart with the defaults made of the selection.
 */
public class ChartOnRange
{
	/** Sales by month: a header row and a column of months, the first cell empty. */
	public static final String[][] SALES_BY_MONTH = { { "", "Sales" }, { "Jan", "10" }, { "Feb", "20" }, { "Mar", "30" } };

	/** Enters the rows' texts from A1 on (an empty text leaves its cell empty). */
	public static Sheet enterRows(Sheet sheet, String[][] rows) throws Exception
	{
		// Empty texts are skipped, so their cells stay empty rather than holding "".
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				if (rows[r][c].length() > 0)
					sheet.enter(null, r, c, rows[r][c]);
		return sheet;
	}

	/** A chart of all the rows, entered on the sheet "Data" of a new book. */
	public static ChartDrawing insert(String[][] rows) throws Exception
	{
		return insert(new DataPointInfo(new LocaleContext()).addSheet("Data"), rows);
	}

	/** A chart of all the rows, entered on the sheet from A1 on. */
	public static ChartDrawing insert(Sheet sheet, String[][] rows) throws Exception
	{
		// The range's width is taken from the first row. An empty rows array fails at rows[0].
		return insert(enterRows(sheet, rows), 0, 0, rows.length - 1, rows[0].length - 1);
	}

	/** A chart inserted on the area of the sheet selected, its first cell the active one. */
	public static ChartDrawing insert(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		// A null adapter is enough here, since the view only carries the selection.
		SheetView view = new SheetView(sheet.getBook(), null);
		view.getSelection().setSelection(row1, col1, row2, col2, row1, col1, 0, 0);
		ChartDrawing chart = new ChartDrawing(sheet, (ClientAnchor)null);
		// The defaults are set before the selection is parsed into series.
		chart.setDefaults();
		chart.parseSelection(view.getSelection());
		return chart;
	}
}
