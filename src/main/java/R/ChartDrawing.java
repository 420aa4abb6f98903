package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.drawing.shapes.ControlApi;
import app.drawing.shapes.Drawing;

import chart.ChartDataSource;
import chart.ChartDocument;
import chart.ChartModel;
import chart.SeriesSource;

import com.mirafen.GRChart;

/**
 * A chart on a sheet: a form control of the chart type (5) on the sheet's drawing layer that
 * holds the chart's model, whose series are read from the sheet's cells.
 */
public class ChartDrawing extends FormControl implements ShapeFormulas
{
	/** The chart shown. */
	public ChartModel chartModel;
	private ChartDataSource dataSource;
	private short style;
	private ChartDocument document;

	protected ChartDrawing(ChartDrawing src, CopyContext copyinfo)
	{
		super(src, copyinfo);
	}

	/** An empty chart on the sheet's drawing, placed at the anchor (none: placed later). */
	public ChartDrawing(Sheet sheet, ClientAnchor anchor)
	{
		// The anchor may be null; the chart is then placed later.
		super(sheet, sheet.getDrawingImpl(), anchor, (short)5, false);
		chartModel = new ChartModel(sheet.m_book.getGroup());
		dataSource = new ChartDataSource(chartModel, sheet);
		chartModel.setDataSource(dataSource);
		// Every constructor and copyFrom set this to the chart itself.
		m_cd = this;
	}

	/** An empty chart for the drawing (or group) parent, placed when it is put on the drawing. */
	public ChartDrawing(Sheet sheet, Drawing parent)
	{
		super(sheet, parent, null, (short)5, false);
		chartModel = new ChartModel(sheet.m_book.getGroup());
		dataSource = new ChartDataSource(chartModel, sheet);
		chartModel.setDataSource(dataSource);
		m_cd = this;
	}

	protected Copyable createCopy(CopyContext copyinfo)
	{
		return new ChartDrawing(this, copyinfo);
	}

	/** The copy has its own chart, a copy of the source's, reading the same cells. */
	protected void copyFrom(CopySource src, CopyContext copyinfo)
	{
		super.copyFrom(src, copyinfo);
		ChartDrawing cd = (ChartDrawing)src;
		style = cd.style;
		// The copy gets a new model and data source bound to its own sheet before the source's
		// chart is copied in, so it never shares the source's model.
		chartModel = new ChartModel(m_sheet.m_book.getGroup());
		dataSource = new ChartDataSource(chartModel, m_sheet);
		chartModel.setDataSource(dataSource);
		chartModel.copy(cd.chartModel);
		m_cd = this;
	}

	/** The cells the chart covers, from its anchor. */
	public CellRange getCellRange()
	{
		ClientAnchor a = getClientAnchorReadOnly();
		CellRange range = new CellRange();
		range.set(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
		return range;
	}

	/** Each series has four references (name, values, categories, sizes), held by the engine's fixups. */
	public int getFormulaCount()
	{
		// Indexes run over four per series. For example, 3 series give 12 indexes, 0..11, and
		// index 7 is series 1, coordinate 3.
		return chartModel.getPlot().getSeriesCount() * 4;
	}

	/**
	 * The reference of a series' coordinate as a formula of the book, so that the formula engine
	 * moves it with the cells when rows or columns are inserted or deleted; null when the
	 * coordinate has none.
	 */
	public FormulaHolder getFormulaContainer(int index)
	{
		final SeriesSource source = chartModel.getPlot().getSeries(index / 4).getSource();
		// index / 4 picks the series and index % 4 picks the coordinate within it.
		final int coordinate = index % 4;
		if (source.getReference(coordinate).getFormula(true) == null)
			return null;
		return new FormulaHolder() {
			public CellFormula2 getFormula()
			{
				try
				{
					// A reference that does not parse gives null rather than an exception.
					return m_sheet.m_book.getCalcEngine().parse(source.getReference(coordinate).getFormula(true), m_sheet.m_book, m_sheet, 0, 0, 0, null, null);
				}
				catch (FormulaParseException e)
				{
					return null;
				}
			}

			public Sheet getSheet()
			{
				return m_sheet;
			}

			public CellFormula2 swapFormula(CellFormula2 formula)
			{
				// The old formula is parsed before the new text is set, so it is the previous
				// reference.
				CellFormula2 old = getFormula();
				source.setFormula(coordinate, m_sheet.m_book.getCalcEngine().unparse(formula, m_sheet.m_book, null, 0, 0, null).toString());
				// The chart re-reads its data from the new reference.
				chartModel.invalidateData();
				return old;
			}

			public boolean hasChangeCount()
			{
				return false;
			}

			public void setLastChangeCount(int count)
			{
			}
		};
	}

	/** A clustered column chart with the sheet's page settings for printing. */
	public void setDefaults()
	{
		// The type is set before the grouping of its primary plot group.
		chartModel.setChartType((short)0);
		chartModel.getPlot().getPrimaryPlotGroup().setGrouping((short)0);
		chartModel.getPrintInfo().init(m_sheet.m_book.getGroup().getBasicLocaleInfo());
		style = 2;
	}

	/**
	 * Makes the chart's series from the first area of the selection (see
	 * ChartDataSource.setRange); a selection of one cell gives a chart of that cell.
	 */
	public void parseSelection(Selection2 selection)
	{
		// A null or empty selection leaves the chart without series.
		if (selection == null || selection.getAreaCount() == 0)
			return;
		// a selection whose active cell lies in a pivot table makes a pivot chart of the table
		for (int i = 0; i < m_sheet.getPivotRangeCount(); i++) {
			CellRange bounds = m_sheet.getPivotRangeImpl(i).getRange();
			if (bounds != null && bounds.contains(selection.getActiveRow(), selection.getActiveCol())) {
				ChartTitles titles = new ChartTitles(this);
				titles.m_source = m_sheet.getPivotRangeImpl(i);
				chartModel.setDataSource(titles);
				return;
			}
		}
		CellRange area = selection.getArea(0);
		dataSource.setRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	/** The chart's model, the document of the chart's view. */
	public app.codec.DocumentModel getModel()
	{
		return chartModel;
	}

	/** The chart's API object (its view is set there when the chart is shown). */
	public ChartDocument getChartModel()
	{
		// Created on first use; later calls return the same object.
		if (document == null)
			document = new ChartDocument(chartModel.getModelSource());
		return document;
	}

	public ChartModel getChart()
	{
		return chartModel;
	}

	/** The chart's drawing object in the API (what FormControlFactory's addChart hands out). */
	public ControlApi getAPI()
	{
		// A new API object on every call.
		return new API();
	}

	/** The chart as a program works with it: its drawing object (position, format, name). */
	public class API extends GRChart
	{
		API()
		{
			super(ChartDrawing.this, null);
		}
	}

	public ChartDataSource getDataSource()
	{
		return dataSource;
	}

	/** The chart style number written to files (0 none). */
	public int getStyle()
	{
		return style;
	}

	public boolean isChartSheet()
	{
		return false;
	}

	public boolean isPivotGraph()
	{
		return chartModel.isPivotGraph();
	}

	/** The palette the chart's colour indexes are of: its host's, as the chart is painted. */
	public app.geometry.Palette getPalette()
	{
		return chartModel.getModelSource().getPalette();
	}
}
