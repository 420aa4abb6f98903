package R;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleContext;
import app.codec.NestedArray;
import app.codec.SharedCopyable;

import chart.ChartDataSource;
import chart.ChartModel;
import chart.DataSource;
import chart.PlotArea;
import chart.Series;
import chart.SeriesData;

/**
 * A source of a chart's titles and values kept apart from its cells (the pivot chart's,
 * ChartTitles): the data source of a chart on a sheet, reading and writing under the lock of the
 * chart's locale group. Copies are made by createCopy and copyFrom.
 */
public abstract class PivotTable extends SharedCopyable implements DataSource
{
	/** The chart on the sheet whose source this is. */
	ChartDrawing m_drawing;
	/** The pivot table whose last layout the titles and values are read from. */
	pivot.PivotTable m_source;
	/** The book's change count when the values were last read. */
	private int m_nReadCount = -1;

	protected PivotTable(ChartDrawing drawing)
	{
		m_drawing = drawing;
	}

	/**
	 * m_drawing and m_source are not set here; copyFrom sets them.
	 */
	protected PivotTable(PivotTable src, CopyContext cc)
	{
		super(src, cc);
	}

	/**
	 * The shared-copy hooks go through createCopy and copyFrom, so subclasses override only those.
	 */
	protected Copyable newSharedInstance(CopyContext cc)
	{
		return createCopy(cc);
	}

	protected void copyShared(CopySource src, CopyContext cc)
	{
		copyFrom(src, cc);
	}

	public abstract Copyable createCopy(CopyContext cc);

	/** The chart's title text (R/ChartXmlWriter writes the automatic title deleted when empty). */
	public abstract String getTitle();

	/** The copy belongs to the copy of the source's chart when that is copied too. */
	public void copyFrom(CopySource src, CopyContext cc)
	{
		// The copy points at the copied chart, not the source's.
		m_drawing = (ChartDrawing)CellRefs.getDstCopy(((PivotTable)src).m_drawing, cc);
		// Both copies refer to the same pivot table.
		m_source = ((PivotTable)src).m_source;
		// This calls SharedCopyable's copyShared. This class's override calls copyFrom, and
		// calling it here would recurse.
		super.copyShared(src, cc);
	}

	/** Takes the lock of the chart's locale group; calls nest, each ended by endAccess. */
	protected void beginAccess()
	{
		// Every beginAccess needs its endAccess, or the locale group stays locked.
		chart().getLock();
	}

	protected void endAccess()
	{
		chart().releaseLock();
	}

	/** The locale group that the titles' and values' texts are read in. */
	protected LocaleContext getTextContext()
	{
		return chart().getGroup();
	}

	/** The titles or values changed: the chart reads them again and is laid out anew. */
	protected void markModified()
	{
		chart().invalidateData();
	}

	protected ChartModel chart()
	{
		// m_drawing must be set (by the constructor or copyFrom) before any access.
		return m_drawing.getChart();
	}

	protected PlotArea plot()
	{
		return chart().getPlot();
	}

	/** Reads the titles and values from the pivot table anew. */
	public abstract void validateData();

	public abstract int getDataPointCount(int seriesIndex);

	public abstract CellValue getDataPointValue(int seriesIndex, int pointIndex, int valueIndex);

	public abstract CellValue getSeriesNameValue(int seriesIndex);

	/** Puts the category labels into target, one array of CellValue a level. */
	public abstract void getAxisScaleCategoryValues(NestedArray target);

	/** Reads the values (validateData) and gives the chart a series for each series read. */
	public void prepare()
	{
		validateData();
		plot().setSeriesCount(getSeriesCount());
		// The count is taken after validateData, so isDirty compares against the state the values
		// were read in. Until prepare runs it stays -1.
		m_nReadCount = m_drawing.m_sheet.getBook().m_relatedBooks.getChangeCount();
	}

	/** A cell of the book (the pivot table's too) changed since the values were read. */
	public boolean isDirty()
	{
		return m_drawing.m_sheet.getBook().m_relatedBooks.getChangeCount() != m_nReadCount;
	}

	public void readSeries(Series series)
	{
		SeriesData data = series.getSeriesData();
		int index = series.getIndex(), n = getDataPointCount(index);
		// Setting the count to 0 first means the series is resized from empty. All n points, value
		// 0 only, are then set anew.
		data.setDataPointCount(0);
		data.setDataPointCount(n);
		for (int i = 0; i < n; i++)
			data.setDataPointValue(i, 0, getDataPointValue(index, i, 0));
		data.setName(getSeriesNameValue(index));
	}

	/** The category axis (type 0) takes the categories, the series axis (type 2) the series' names. */
	public void getAxisScaleValues(short axisType, short axisGroup, NestedArray levels)
	{
		// The old levels are dropped first. Axis types other than 0 and 2 leave levels empty.
		levels.setSize(0, false);
		if (axisType == 0)
			getAxisScaleCategoryValues(levels);
		else if (axisType == 2) {
			NestedArray level = new NestedArray(CellValue.class);
			for (int i = 0; i < getSeriesCount(); i++)
				level.add(getSeriesNameValue(i));
			levels.add(level);
		}
	}

	public double getMargin(boolean max)
	{
		return ChartDataSource.getMargin(plot(), max);
	}

	public void markDirty()
	{
		markModified();
	}
}
