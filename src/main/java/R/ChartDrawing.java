package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;

import chart.ChartDataSource;
import chart.ChartModel;

/**
 * A chart on a sheet: a form control of the chart type (5) on the sheet's drawing layer that
 * holds the chart's model, whose series are read from the sheet's cells.
 */
public class ChartDrawing extends FormControl
{
	/** The chart shown. */
	public ChartModel chartModel;
	private ChartDataSource dataSource;
	private short style;

	protected ChartDrawing(ChartDrawing src, CopyContext copyinfo)
	{
		super(src, copyinfo);
	}

	/** An empty chart on the sheet's drawing, placed at the anchor (none: placed later). */
	public ChartDrawing(Sheet sheet, ClientAnchor anchor)
	{
		super(sheet, sheet.getDrawingImpl(), anchor, (short)5, false);
		chartModel = new ChartModel(sheet.m_book.getGroup());
		dataSource = new ChartDataSource(chartModel, sheet);
		chartModel.setDataSource(dataSource);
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
		chartModel = new ChartModel(m_sheet.m_book.getGroup());
		dataSource = new ChartDataSource(chartModel, m_sheet);
		chartModel.setDataSource(dataSource);
		chartModel.copy(cd.chartModel);
	}

	/** A clustered column chart with the sheet's page settings for printing. */
	public void setDefaults()
	{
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
		if (selection == null || selection.getAreaCount() == 0)
			return;
		CellRange area = selection.getArea(0);
		dataSource.setRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public ChartModel getChart()
	{
		return chartModel;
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
		return false;
	}
}
