/*
 * Builds one solid per data point as a 3D bar, either a cube or a cylinder. layout turns each
 * point's baseline and value into axis positions, works out where the bar sits across the
 * category, sizes the solid's facets to the series side count and adds it to the plot's
 * depth-sorted list. It then places the point's label at the centre of a chosen facet and adds the
 * label to the same list. Hit regions come from the solids' projected polygons.
 */
package chart3d;

import app.geometry.Polygon;
import app.geometry.Region;
import chart.BarPointInfo;
import chart.ChartPainter;
import chart.DataPointInfo;
import chart.PlotGroup;
import chart.DataPoint;
import chart.SelectionEvent;
import chart.Series;
import chart.ValueList;
import geometry.Drawable3D;
import geometry.Cube;
import geometry.Cylinder;
import geometry.Facet;
import geometry.Point3;
import geometry.RenderContext;
import geometry.Solid;

class BarSeries3D extends Series3DBase
{

    BarSeries3D(ChartPainter db)
    {
        super(db);
    }

    public boolean checkType(Series rd)
    {
        // Only type codes 4 and 0 are accepted. Because solids are reused across inits, the series
        // must also match the existing solids: cylinder series need type 2 and others need type 1.
        short t1 = rd.getType();
        if(t1 != 4 && t1 != 0)
            return false;
        if(getSolidSize() == 0)
            return true;
        else
            return getSolid(0).getType() == (rd.isCylinder() ? 2 : 1);
    }

    public DataPointInfo createDataPointInfo()
    {
        return new BarPointInfo(this);
    }

    public Polygon getImageMapPolygon(int nPointIndex)
    {
        Solid solid = getSolid(nPointIndex);
        return solid.getFrontDevicePolygon(true);
    }

    public void layout(RenderContext rc)
    {
        Plot3D bgPlot = getPlot3D();
        AxisRenderer xAxis = getXAxis();
        AxisRenderer yAxis = getYAxis();
        PlotGroup plotGroup = getPlotGroup();
        ValueList pointSet = getPlotValues();
        boolean atMaxScale = xAxis.m_bReversed;
        boolean bCluster = bgPlot.clustered;
        boolean bStack = plotGroup.doStack();
        boolean bVertical = bgPlot.m_bVertical;
        boolean xConnect = getChart().isXValueScale();
        int cSeries = bCluster ? plotGroup.getPlottableSeriesCount() : 1;
        int cluster = bCluster ? m_series.getPlottablePlotGroupIndex() : 0;
        float gapWidth = (float)plotGroup.getXGapRatio() / 100F;
        float topRatio = (float)(double)m_series.getTopRatio() / 100F;
        int iSides = m_series.getNumSides();
        Point3 offset = bgPlot.getGlobalOrigin();
        computeOffset(offset);
        float offsetX = offset.x;
        float offsetY = offset.y;
        for(int nPointIndex = 0; nPointIndex < getSize(); nPointIndex++)
        {
            DataPoint point = pointSet.getValue(nPointIndex);
            double xValue = point.getXValue();
            double yValue = point.getYValue();
            // The extra value gives the baseline where the bar starts; the larger and smaller axis
            // positions become the bar's two ends along the value direction.
            float yStart = yAxis.getPointOfValue(point.getExtraValue(), false);
            float yValueLocation = yAxis.getPointOfValue(yValue, false);
            float yEnd = Math.min(yStart, yValueLocation);
            float yValueEnd = Math.max(yStart, yValueLocation);
            // A bar whose baseline lies past its value is flagged as reversed, and the flag is
            // kept in its point info.
            boolean reverse = (double)yStart > yValueLocation;
            BarPointInfo info = getPointInfoAt2(nPointIndex);
            info.m_bReverseLayout = reverse;
            boolean startCap = false;
            boolean endCap = false;
            float x0;
            float x1;
            float y0;
            float y1;
            // On a value-scaled x axis the bar has zero width across the category and stands at
            // the x value's position.
            if(xConnect)
            {
                float fp1 = xAxis.getPointOfValue(xValue, false);
                if(bVertical)
                {
                    x0 = fp1;
                    x1 = fp1;
                    y0 = yEnd;
                    y1 = yValueEnd;
                } else
                {
                    y0 = fp1;
                    y1 = fp1;
                    x0 = yEnd;
                    x1 = yValueEnd;
                }
            } else
            {
                // Categories count from 1, their divisions from 0.
                float fp1 = xAxis.getPointOfDivision(xValue - 1);
                float len = xAxis.getLengthOfDivision(xValue - 1);
                // For example, with a division length of 30, two clustered series and a 100% gap
                // ratio (gapWidth 1), barWidth is 30 / 3 = 10. offx is 5 for cluster 0 and 15 for
                // cluster 1.
                float barWidth = len / ((float)cSeries + gapWidth);
                // Centre the cluster in the division, then step to this series' slot.
                float offx = (len - barWidth * (float)cSeries) / 2.0F + (float)cluster * barWidth;
                // A reversed x axis runs the other way, so the bar's start edge is measured back
                // from fp1 by both the offset and the width.
                float barStart = atMaxScale ? fp1 - offx - barWidth : fp1 + offx;
                if(bVertical)
                {
                    x0 = barStart;
                    x1 = x0 + barWidth;
                    y0 = yEnd;
                    y1 = yValueEnd;
                } else
                {
                    y0 = barStart;
                    y1 = y0 + barWidth;
                    x0 = yEnd;
                    x1 = yValueEnd;
                }
            }
            Solid solid = getSolid(nPointIndex);
            // The solid needs a facet for each side plus one for the top and one for the bottom,
            // and both end facets need one vertex per side.
            solid.setFacetCount(iSides + 2);
            solid.getBottomFacet().setVertexCount(iSides);
            solid.getTopFacet().setVertexCount(iSides);
            // For reversed bars the top ratio is passed as the second ratio, so the tapered end
            // stays at the value end of the bar.
            solid.set(rc, x0, x1, y0, y1, offsetY, offsetX, reverse ? 1.0F : topRatio, reverse ? topRatio : 1.0F, bVertical, startCap, endCap);
            // The view distance must be set before addSorted, because the list is ordered by it.
            solid.calculateViewDistance(rc, (short) 0);
            bgPlot.addSorted(solid);
            layoutDataPoint(rc, nPointIndex, reverse, bStack, bCluster, bVertical);
        }

    }

    /**
     * The shape comes from the series' cylinder flag at the time a solid is created; solids that
     * already exist are kept.
     */
    Solid createSolid()
    {
        if(m_series.isCylinder())
            return new Cylinder();
        else
            return new Cube();
    }

    BarPointInfo getPointInfoAt2(int nPointIndex)
    {
        return (BarPointInfo)getPointInfo(nPointIndex);
    }

    /**
     * Cylinders (type 2) are measured through their bounding cube, so label placement can use cube
     * facets for both shapes.
     */
    private Cube getCubeAt(int nSolidIndex)
    {
        Solid solid = getSolid(nSolidIndex);
        if(solid.getType() == 2)
        {
            Cylinder cyl = (Cylinder)solid;
            return cyl.getCube();
        } else
        {
            return (Cube)solid;
        }
    }

    private void layoutDataPoint(RenderContext rc, int solidIndex, boolean reverse, boolean stacked, boolean clustered, boolean vertical)
    {
        // Hidden labels are neither placed nor added to the sorted list.
        DataPoint3D labelInfo = getLabelInfo(solidIndex);
        if(!labelInfo.isVisible())
            return;
        Cube cube = getCubeAt(solidIndex);
        Facet whichFacet;
        Facet cubeFacet;
        // The label is placed at the centre of whichFacet, while cubeFacet's centre gives the
        // label's view distance. With perspective and no stacking, the end facet depends on both
        // the sign of the elevation and whether the bar is reversed.
        if(usePerspective())
            if(stacked)
            {
                cubeFacet = getFacet(cube);
                whichFacet = cubeFacet;
            } else
            {
                if(getElevation() < 0)
                    whichFacet = reverse ? cube.getTopFacet() : cube.getBottomFacet();
                else
                    whichFacet = reverse ? cube.getBottomFacet() : cube.getTopFacet();
                cubeFacet = getFacet(cube);
            }
        else
        if(clustered)
        {
            // Without perspective, clustered bars place the label on the facet at the value end of
            // the bar, and its depth comes from the front facet.
            whichFacet = vertical ? (reverse  ? cube.getBottomFacet() : cube.getTopFacet())
                                    : (reverse ? cube.getLeftFacet() : cube.getRightFacet());

            cubeFacet  = cube.getFrontFacet();

        } else
            whichFacet  = cubeFacet = cube.getFrontFacet();
        Plot3D bgPlot = getPlot3D();
        Point3 anchor = bgPlot.getGlobalOrigin();
        whichFacet.getCenterPoint(anchor);
        labelInfo.layoutCentered(rc, anchor.x, anchor.y, anchor.z);
        cubeFacet.getCenterPoint(anchor);
        labelInfo.calculateViewDistance(rc, anchor.x, anchor.y, anchor.z);
        // Labels share the depth-sorted list with the solids, so hit testing can find them too.
        bgPlot.addSorted((Drawable3D) labelInfo);
    }

    public void getSelectionRgn(Region rgn)
    {
        // The loop body sits in the update clause. For example, with three solids it adds points
        // 2, 1 and 0.
        for(int cSolid = getSolidSize(); cSolid-- > 0; getSelectionRgn4DataPoint(rgn, cSolid));
    }

    public void getSelectionRgn4DataPoint(Region rgn, int pointIndex)
    {
        Polygon poly = null;
        Solid solid = getSolid(pointIndex);
        if(usePerspective())
        {
                // With perspective, the facet polygon comes first; if there is none, cylinders
                // fall back to their front polygon and cubes to the solid's full device polygon.
                poly = getFacetPolygon(solid, -15, 15);
                if(poly == null)
                    if(solid.getType() == 2)
                        poly = solid.getFrontDevicePolygon(true);
                    else
                        poly = getDevicePolygon(solid);
        } else
        {
            poly = solid.getFrontDevicePolygon(true);
        }
        SelectionEvent.getSelRgn4Polygon(rgn, poly);
    }
}
