/*
 * Draws a band series as one closed polygon. init sizes the point arrays to two vertices per data
 * value, layout fills them and places the labels, and draw, hit testing and selection regions then
 * use that polygon. init must run before layout, or the arrays may be the wrong size.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.Region;

class PolygonPointRenderer extends PointRenderer
{
	Polygon polygon = new Polygon();

	public boolean isPaintable() 
	{
		// At least three vertices are needed; a single data value gives only two points, so it is
		// not painted.
		return polygon.npoints > 2; 
	}
	
	public boolean checkType(Series sd) { return sd.getType() == 2; }

	PolygonPointRenderer(ChartPainter p)
	{
		super(p);
	}

	public void draw(DrawingContext dc)
	{
		dc.setPen(m_series.getBackDrop().getLineStyle());
		fillSeries(dc, m_series);
		ChartPainter.drawPolygon(dc, polygon);  
	}

	public Polygon getImageMapPolygon(int index)
	{
		MutableBounds rc = m_painter.getGlobalRectangle();
		// The image-map area for one vertex is a zero-size rectangle at that point, grown by
		// m_iX72 and m_iY72; the shared global rectangle is released only after the polygon has
		// been built from it.
		rc.setBounds(polygon.xpoints[index], polygon.ypoints[index], 0, 0);
		rc.grow(m_painter.m_iX72, m_painter.m_iY72);

		Polygon poly = rc.createPolygon();
		m_painter.releaseGlobalRectangle();
		return poly;
	}

	public Polygon getImageMapPolygon()
	{
		return polygon;
	}

	public void init(Series sd)
	{
		super.init(sd);
		// For example, 4 data values give 8 vertices; the arrays are replaced only when this count
		// changes.
		int npoints = this.getSize() * getShapeType();
		if (polygon.npoints != npoints)
		{
			polygon.xpoints = new int[npoints];
			polygon.ypoints = new int[npoints];
			polygon.npoints = npoints;
		}
	}

	public void layout(DrawingContext dc)
	{
		AxisLayoutBase axisPhy = getXAxis();
		AxisLayoutBase valPhy = getYAxis();
		ValueList points = getPlotValues();

		int nsize = getSize();
		// With nsize = 3, j starts at 5 and i pairs 0→5, 1→4, 2→3, so the lower edge runs forward
		// and the upper edge runs back.
		int j = nsize * 2 - 1; // upper values are stored backwards from the end to close the polygon
		for (int i = 0; i < nsize; i++, j--)
		{
			DataPoint dp = points.getValue(i);
			double cat = dp.getXValue();
			int x = axisPhy.getPointOfValue(cat, false);

			double ll = dp.getYValue();
			int y1 = valPhy.getPointOfValue(ll, false);

			double ul = dp.getExtraValue();
			int y2 = valPhy.getPointOfValue(ul, false);
			// The label sits halfway between the two edges in integer pixels; for example, y1 = 10
			// and y2 = 31 give 41 * 50 / 100 = 20.
			int y3 = (y1 + y2) * 50 / 100;

			polygon.xpoints[i] = x;
			polygon.xpoints[j] = x;
			polygon.ypoints[i] = y1;
			polygon.ypoints[j] = y2;
			getPointLabelInfo(i).layoutCentered(dc, x, y3);
		}

	}

	void hitTest(SelectionEvent sel)
	{
		if (polygon.contains(sel.m_x, sel.m_y))
			sel.setNewSelectable(this);
	}

	// polygon points per data value: one for the lower and one for the upper value
	short getShapeType()
	{
		return 2;
	}

	public void getSelectionRgn4DataPoint(Region rgn, int index)
	{
	}

	public void getSelectionRgn(Region rgn)
	{
		SelectionEvent.getSelRgn4Polygon(rgn, polygon);
	}
}
