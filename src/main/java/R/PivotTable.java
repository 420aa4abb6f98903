package R;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.LocaleContext;
import app.codec.SharedCopyable;

import chart.ChartModel;
import chart.PlotArea;

/**
 * A source of a chart's titles and values kept apart from its cells (the pivot chart's,
 * ChartTitles). It belongs to a chart on a sheet and reads and writes under the lock of the
 * chart's locale group. Copies are made by createCopy and copyFrom.
 */
public abstract class PivotTable extends SharedCopyable
{
	/** The chart on the sheet whose source this is. */
	ChartDrawing m_drawing;

	protected PivotTable(ChartDrawing drawing)
	{
		m_drawing = drawing;
	}

	protected PivotTable(PivotTable src, CopyContext cc)
	{
		super(src, cc);
	}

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
		m_drawing = (ChartDrawing)CellRefs.getDstCopy(((PivotTable)src).m_drawing, cc);
		super.copyShared(src, cc);
	}

	/** Takes the lock of the chart's locale group; calls nest, each ended by endAccess. */
	protected void beginAccess()
	{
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
		return m_drawing.getChart();
	}

	protected PlotArea plot()
	{
		return chart().getPlot();
	}
}
