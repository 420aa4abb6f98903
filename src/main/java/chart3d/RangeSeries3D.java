/*
 * Lays out a 3D range or area band for series of type 3. Each data point adds a flat step between
 * its x edges, reaching from its extra value up to its y value. The steps' top corners are written
 * forward from the start of a shared outline, and their bottom corners backward from its end, so
 * the outline closes into one polygon. The outline is then passed to the area layout together with
 * the auto flags from the point layout.
 */
package chart3d;

import chart.ChartPainter;
import chart.DataPoint;
import chart.Series;
import chart.ValueList;
import geometry.Point3;
import geometry.RenderContext;

class RangeSeries3D extends AreaRenderer
{

    RangeSeries3D(ChartPainter db)
    {
        super(db);
    }

    public boolean checkType(Series rd)
    {
        int t1 = rd.getType();
        return t1 == 3;
    }

    public void layout(RenderContext rc)
    {
        AxisRenderer xAxis = getXAxis();
        AxisRenderer yAxis = getYAxis();
        ValueList pointSet = getPlotValues();
        PolygonOutline model = getPlot3D().getModelStack();
        // Reserves getDisplayType() slots for each point, which gives four: two top corners and
        // two bottom corners.
        model.resetPoint(getSize() * getDisplayType(), true);
        Point3 origin = model.getCenterPoint();
        computeOffset(origin);
        boolean calcAuto = false;
        boolean xConnect = getChart().isXValueScale();
        int ptCount = getSize() * 2;
        int seriesIndex = 0;
        // The upper edge is filled from the start of the outline, the lower edge backwards from its end.
        int backIndex = ptCount * 2 - 1;
        float prevX = 0.0F;
        for(int ptIndex = 0; ptIndex < ptCount;)
        {
            DataPoint point = pointSet.getValue(seriesIndex);
            double value = point.getXValue();
            float x0;
            float x1;
            if(xConnect)
            {
                // On a value scale, the first step starts at division 0 and each later step starts
                // at the previous step's end.
                x0 = seriesIndex != 0 ? prevX : xAxis.getPointOfDivision(0.0D);
                x1 = xAxis.getPointOfValue(value, false);
            } else
            {
                // Consecutive steps share edges: each x0 reuses the previous x1, so the band has
                // no gaps.
                // Categories count from 1, their divisions from 0.
                x0 = seriesIndex != 0 ? prevX : xAxis.getPointOfDivision(value - 1.0D);
                x1 = xAxis.getPointOfDivision(value);
            }
            // Multiplying by 50 and dividing by 100 gives the step's centre in x; the label anchor
            // below uses it.
            float xm = (x0 + x1) * 50F / 100F;
            float y1 = yAxis.getPointOfValue(point.getYValue(), false);
            float y0 = yAxis.getPointOfValue(point.getExtraValue(), false);
            // y1 is made the upper edge. When both values are equal it is raised a tiny amount so
            // the band never has zero height.
            if(y1 < y0)
            {
                float dY = y1;
                y1 = y0;
                y0 = dY;
            } else
            if(y1 == y0)
                y1 += 1E-007F;
            float ym = (y1 + y0) * 50F / 100F;
            model.setPoint(ptIndex, x0, y1);
            model.setPoint(ptIndex + 1, x1, y1);
            model.setPoint(backIndex, x0, y0);
            model.setPoint(backIndex - 1, x1, y0);
            // Points whose layout sets the auto flag make calcAuto true for the whole area.
            calcAuto |= layoutPoint(rc, origin, xm, ym, seriesIndex);
            prevX = x1;
            ptIndex += 2;
            backIndex -= 2;
            seriesIndex++;
        }

        if(xAxis.m_bReversed)
            model.computeOutline(false);
        model.normalizeStart(true);
        layoutArea(rc, model, calcAuto);
    }

    short getDisplayType()
    {
        return 4;
    }

}
