/*
 * Holds the formatting state of one chart point tied to an axis: a cell value, a text buffer, a
 * behind-points flag and a legend adapter. The plot value falls back to 0 when there is no numeric
 * value. resetState returns each of these to its empty default, with behindPoints set to true.
 * Both copy hooks throw instead of copying.
 */
package chart;

import app.codec.CellValue;
import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.TextBuffer;
import app.codec.TextResult;

public class PointFormat extends ChartElement
{
	private Axis owner;
	private CellValue value;
	private TextBuffer text;
	private boolean behindPoints;
	LegendItemAdapter lineFormat;

	PointFormat(Axis a)
	{
		owner = a;
		text = new TextBuffer();
		lineFormat = new LegendItemAdapter(this);
	}

	public Copyable newSharedInstance(CopyContext cc)
	{
		throw new UnsupportedOperationException();
	}

	public void copyShared(CopySource src, CopyContext cc)
	{
		throw new UnsupportedOperationException();
	}


	public int getAutoLineWidth()
	{
		return 15;
	}


	public int getAutoPaletteIndex() { return 0; }


	public double getPlotValue()
	{
		// Yields 0 both for a null value and for a non-numeric one, so callers cannot tell a
		// missing value from an actual zero.
		return value != null && value.isNumber() ? value.getNumber() : 0;
	}


	public boolean isBehindPoints()
	{
		return behindPoints;
	}

	ChartModel getChart()
	{
		return owner.getChart();
	}

	final Legend getLegend()
	{
		return getChart().m_legend;
	}

	TextBuffer initLegend(TextBuffer lb)
	{
		// Fills the caller's buffer from the point's text via init and returns that same buffer,
		// so the call can be used inline.
		lb.init(text);
		return lb;
	}

	/** The point's text, as its legend entry shows it. */
	TextResult initText(TextResult lb)
	{
		lb.init(text);
		return lb;
	}

	void resetState()
	{
		m_line.setNone();
		lineFormat.reset();
		text.clear();
		value = null;
		// After a reset isBehindPoints reports true until something sets the flag again.
		behindPoints = true;
	}
	void onReset() 
	{
	}
}
