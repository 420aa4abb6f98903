/*
 * Lays out a band series (series type 3) as one closed polygon of four entries per point. Each
 * point writes a segment of the upper edge at its y value from the front of the arrays. It also
 * writes a segment of the lower edge at its extra value, mirrored from the end of the arrays, so
 * the outline runs forward along the top and back along the bottom. Each point's left edge is the
 * previous point's right edge, so the segments join without gaps.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;

class BandSeriesPainter extends PolygonPointRenderer {

	BandSeriesPainter( ChartPainter painter) {
		super( painter);
	}

	public boolean checkType( Series series) {
		return series.getType() == 3;
	}
	
	public Polygon getImageMapPolygon(int iPoint) {
		MutableBounds rc = m_painter.getGlobalRectangle();
		
		// Entries 2 × iPoint and 2 × iPoint + 1 are that point's upper-edge left and right. The
		// strip is a zero-height rectangle at y1, grown vertically by m_iY72. The borrowed global
		// rectangle is released only after the polygon is built from it.
		int x1 = polygon.xpoints[iPoint * 2];
		int x2 = polygon.xpoints[iPoint * 2 + 1];
		int y1 = polygon.ypoints[iPoint * 2];
		
		rc.setBounds(Math.min(x1, x2), y1, Math.abs(x2 - x1), 0);
		rc.grow( 0, m_painter.m_iY72);
		Polygon polygon =  rc.createPolygon();
		m_painter.releaseGlobalRectangle();
		return polygon;

	}

	public void layout( DrawingContext dc) {
		AxisLayoutBase xLayout = getXAxis();
		AxisLayoutBase yLayout = getYAxis();
		ValueList plotValues = getPlotValues();
		int prevRight = 0;
		boolean dateScaleValues = getChart().isXValueScale();
		for ( int i=0; i < getSize(); i++) {
			DataPoint point = plotValues.getValue( i);
			double xValue = point.getXValue();
			int left, right;
			// On a date scale, the first point starts at division 0 and each right edge is the x
			// value's own position. Otherwise, the first point starts at its x value's division
			// and each point ends one division later.
			if (dateScaleValues) {
				if ( i == 0)
					left = xLayout.getPointOfDivision( 0.0);
				else
					left = prevRight;
				right = xLayout.getPointOfValue( xValue, false);
			}
			else {
				if ( i == 0)
					left = xLayout.getPointOfDivision( xValue);
				else
					left = prevRight;
				right = xLayout.getPointOfDivision( xValue + 1);
			}
			prevRight = right;
			int y1 = yLayout.getPointOfValue( point.getYValue(), false);
			int y2 = yLayout.getPointOfValue( point.getExtraValue(), false);
			// The label is centered at the band's midpoint. For example, y1 = 100 and y2 = 160
			// give (260 × 50) / 100 = 130.
			int y = (y1 + y2) * 50 / 100;
			// The upper edge runs forward, the lower edge backward from the end of the arrays.
			int iPoint = i * 2;
			polygon.xpoints[iPoint] = left;
			polygon.xpoints[getSize() * 4 - 1 - iPoint] = left;
			polygon.xpoints[iPoint + 1] = right;
			polygon.xpoints[getSize() * 4 - 2 - iPoint] = right;
			polygon.ypoints[iPoint] = y1;
			polygon.ypoints[iPoint + 1] = y1;
			polygon.ypoints[getSize() * 4 - 1 - iPoint] = y2;
			polygon.ypoints[getSize() * 4 - 2 - iPoint] = y2;

			PointLabel pointLabelInfo = getPointLabelInfo( i);
			pointLabelInfo.layoutCentered( dc, (left + right) * 50 / 100, y);
		}
	}

	short getShapeType() {
		return 4;
	}

}
