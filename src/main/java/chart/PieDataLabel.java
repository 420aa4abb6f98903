/*
 * Places a data label for a slice of a pie series. layout4Pie finds the rim point at an angle,
 * puts the label outside it, places it automatically or from its stored model position, and draws
 * the leader line; reset repeats this from the stored point and angle. positionFromPoints centres
 * the label on a polygon instead. The adjacent flag chooses between a first-segment rule and
 * LabelLayout for the line.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.PolylineShape;

public class PieDataLabel extends PointLabel {
	
	private LabelLayout pieLayout = new LabelLayout(this);
	int pointX;
	int pointY;
	boolean adjacent = false;
	
public PieDataLabel(ChartPainter painter, DataPointInfo dpInfo) {
	super(painter, dpInfo);
	}

public double getAngle() {
	return pieLayout.m_dAngle;
	}

public int getOffset(DrawingContext dc) {
	if(isBarPlotGroup())
		{
		m_painter.selectFontForLayout(dc, getLabel());
		int hLine = dc.getTextHeight() ;
		// For bar plot groups, a text height under m_iX144 + m_iX36 is replaced by m_iX72;
		// otherwise the text height itself is the offset.
		if(hLine < m_painter.m_iX144 + m_painter.m_iX36)
			return m_painter.m_iX72;
		return hLine;
		}
	return 0;
	}

public int getPointX() {
	return pointX;
	}

public int getPointY() {
	return pointY;
	}

public void model2ViewXYOffset(AutoLayoutRect modelCoords) {
	MutableBounds r = getSeriesRect();
	pieLayout.model2ViewXYOffset(modelCoords, r.midX(), r.midY(), r.width);
	}

public void view2ModelXYOffset(AutoLayoutRect modelCoords) {
	MutableBounds r = getSeriesRect();
	pieLayout.view2ModelXYOffset(modelCoords, r.midX(), r.midY(), r.width);
	}

public void layout4PieBestFit(MutableBounds outerRect, boolean bestFitOutside) {
	if(!adjacent)
		{
		int base;
		// The label sits on a circle one fifteenth of the width beyond the outer radius. For
		// example, width 300 gives a base of 150 + 20 = 170, and the label is centred vertically
		// on the computed y.
		base = outerRect.halfWidth() + outerRect.width/15;
		double a = pieLayout.m_dAngle;
		x = (int)(outerRect.midX() + PieGeometry.getAdjacent(base, a) + 0.5);
		y = (int)(outerRect.midY() + PieGeometry.getOpposite(base, a) + 0.5) - halfHeight();
		if(!bestFitOutside)
			x -= width;
		view2Model(false);
		}
	}

public void reset(MutableBounds oRect) {
	int r = oRect.halfWidth();
	int x0 = oRect.midX();
	int y0 = oRect.midY();
	PieGeometry.positionOutside(this, x0, y0, pointX, pointY, r, pieLayout.m_dAngle);
	if(isAutoLocation())
		{
		pieLayout.layoutAuto(getCurrentPosition(), x0, y0, pointX, pointY);
		view2Model(false);
		}
	else
		model2View();
	layoutLine(pointX, pointY);
	}

public void layout4Pie(DrawingContext dc, MutableBounds outerRect, double a) {
	if(!isVisible())
		return;
	int r = outerRect.halfWidth();
	int x0 = outerRect.midX();
	int y0 = outerRect.midY();
	pointX = (int)(x0 + PieGeometry.getAdjacent(r, a) + 0.5);
	pointY = (int)(y0 + PieGeometry.getOpposite(r, a) + 0.5);
	PieGeometry.positionOutside(this, x0, y0, pointX, pointY, r, a);
	// The default position is recorded before automatic or manual placement moves the label.
	m_iDefaultX = midX();
	m_iDefaultY = midY();
	if(isAutoLocation())
		{
		pieLayout.layoutAuto(getCurrentPosition(), x0, y0, pointX, pointY);
		view2Model(false);
		}
	else
		model2View();
	layoutLine(pointX, pointY);
	// angles from 270 degrees on are stored as negative values
	pieLayout.m_dAngle = a < 270.0 ? a : a - 360.0;
	}

public boolean doInvalidateAfterOnScreenDrag() {
	return true;
	}

void positionFromPoints(DrawingContext dc, Polygon p) {
	if(!isVisible())
		return;
	computeSize(dc);
	// The label goes at the midpoint of the vertices at 25% and 75% of the point list. For
	// example, with 8 points these are indices 2 and 6.
	int x1 = p.xpoints[(p.npoints * 75)/100];
	int y1 = p.ypoints[(p.npoints * 75)/100];
	int x0 = p.xpoints[(p.npoints * 25)/100];
	int y0 = p.ypoints[(p.npoints * 25)/100];
	int xAvg = ((x1 + x0)*50)/100;
	int yAvg = ((y1 + y0)*50)/100;
	x = xAvg - halfWidth();
	y = yAvg - halfHeight();
	m_iDefaultX = midX();
	m_iDefaultY = midY();
	if(isAutoLocation())
		{
		view2Model(false);
		}
	else
		model2View();
	layoutLine(xAvg, yAvg);
	}

public void layoutLine4BestFit(boolean bestFitOutside) {
	pieLayout.layoutLine4BestFit(pointX, pointY, bestFitOutside);
	}

public void layoutLine4Stacked(boolean bestFit, int chartType, int dpIndex, PolylineShape prevLine) {
	PieDelegate pd = ((PieSeries)m_dataPointInfo.m_seriesInfo).pieDelegate;
	pieLayout.layoutLine4Stacked(pointX, pointY, bestFit, chartType, dpIndex, pd, prevLine);
	}

public void layoutLine(int x, int y) {
	super.layoutLine(x, y);
	if(adjacent)
		{
		// The first line segment collapses to the anchor point when the label lies to the right of
		// it or is auto-located.
		if(isPolyline())
			if(midX() < x || isAutoLocation())
				m_polyline.setFirstSegment(x, y, x, y);
		}
	else
		{
		MutableBounds bounds = getSeriesRect();
		pieLayout.layoutLine(x, y, bounds.midX(), bounds.midY(), bounds.width, bounds.width);
		}
	}

private MutableBounds getSeriesRect() {
	PieSeries s = (PieSeries)getSeriesInfo();
	return s.pieDelegate.m_rect;
	}

private boolean isBarPlotGroup() {
	return getSeriesInfo().getPlotGroup().getType() == 10 &&
	       getSeriesInfo().getPlotGroup().isBOPPOPTypeBar();
	}

}
