/*
 * Marker layer for series of type 11 plotted on radial axes. For each value, the x value picks an
 * axis layout and the y value is turned into a point on that axis, where the marker and an outside
 * label are placed.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;

class MarkerPlotLayer extends LineMarkerSeries
{
	MarkerPlotLayer(ChartPainter p)
	{
		super(p);
	}

	public boolean checkType(Series s)
	{
		return s.getType() == 11;
	}

	public void layout(DrawingContext dc)
	{
		// The painter's shared point is borrowed for the whole loop and released only after it
		// ends.
		IntPoint point = m_painter.getGlobalPoint();
		YAxisLayer obj = getPlotSeriesData();
		ValueList pv = getPlotValues();
		for (int i = 0; i < getSize(); i++)
		{
			DataPoint pvi = pv.getValue(i);
			RadialAxisLayout gd = obj.getAxis((int)pvi.getXValue());
			gd.computePoint(point, pvi.getYValue(), false);
			int centerX = point.x, centerY = point.y;
			layoutMarker(dc, i, centerX, centerY);
			getPointLabelInfo(i).layoutOutside(dc, gd.m_segment.x1, gd.m_segment.y1, centerX, centerY, gd.radius);
		}
		m_painter.releaseGlobalPoint();
	}

	YAxisLayer getPlotSeriesData()
	{
		return isConnectingLines().getAxisFor(m_series);
	}

	YAxisGroup isConnectingLines()
	{
		return (YAxisGroup)getPlotInfo();
	}

	MutableBounds newEmptyRect(boolean notPlottbelLast)
	{
		// Returns null only when asked to check and the last data point cannot be plotted.
		// Otherwise it returns the last marker's rectangle.
		if (notPlottbelLast) 
		{
		    int lastDataPoint = m_series.getDataPointCount() - 1;
		    if (!m_series.getDataPoint(lastDataPoint).isPlottable())
		        return null;
		}
		return getMarkerRect(getSize() - 1);
	}
}
