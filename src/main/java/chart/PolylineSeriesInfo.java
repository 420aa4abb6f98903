/*
 * Lays out a series as a polygon on radial axes. Each point's X value, truncated to an int, picks
 * a spoke axis from the series' YAxisLayer. The Y value becomes a point on that spoke, which is
 * stored as a polygon vertex. The point's label is placed outside, relative to the spoke's start
 * and its radius value.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.IntPoint;

class PolylineSeriesInfo extends PolygonPointRenderer {

	PolylineSeriesInfo(ChartPainter painter) {
		super(painter);
	}

	@Override
	public boolean checkType(Series series) {
		return series.getType() == 12;
	}

	@Override
	public void layout(DrawingContext l_) {
		// A shared scratch point from the painter, reused for every point and released after the
		// loop.
		IntPoint p = m_painter.getGlobalPoint();
		YAxisLayer r = getGlobalPoint();
		ValueList dataPoints = getPlotValues();
		for (int i = 0; i < getSize(); i++) {
			DataPoint dataPoint = dataPoints.getValue(i);
			RadialAxisLayout axisLayout = r.getAxis((int)dataPoint.getXValue());
			axisLayout.computePoint(p, dataPoint.getYValue(), false);
			int x = p.x;
			int y = p.y;
			this.polygon.xpoints[i] = x;
			this.polygon.ypoints[i] = y;
			PointLabel dataLabel = getPointLabelInfo(i);
			// The label is laid out outward from the spoke's start toward the computed vertex.
			dataLabel.layoutOutside(l_, axisLayout.m_segment.x1, axisLayout.m_segment.y1, x, y, axisLayout.radius);
		}
		m_painter.releaseGlobalPoint();
	}

	@Override
	short getShapeType() {
		return 1;
	}

	YAxisGroup getAxisPlotInfo() {
		return (YAxisGroup)getPlotInfo();
	}

	YAxisLayer getGlobalPoint() {
		return getAxisPlotInfo().getAxisFor(m_series);
	}

}
