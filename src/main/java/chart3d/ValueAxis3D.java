/*
 * Value axis of the 3D plot laid along z, mapping division indices and values to z positions
 * between its start and end points. With normal direction, positions count down from the end z;
 * when reversed, they count up from the start z. In cross-between mode a value sits halfway
 * between its division and the next one, and the other position methods are built on that mapping.
 */
package chart3d;

import chart.AxisDelegate;
import chart.AxisLabelPainter;
import geometry.Facet;
import geometry.Point3;
import geometry.RenderContext;

class ValueAxis3D extends AxisRenderer
{

    ValueAxis3D(Plot3D bgPlot)
    {
        super(bgPlot);
    }

    public boolean checkType(short type)
    {
        // Only axis type 3 is handled here.
        return type == 3;
    }

    public AxisDelegate createDelegate()
    {
        return new AxisLabelPainter(this);
    }

    public short getLabelPositionType()
    {
        short pos = super.getLabelPositionType();
        // Every non-zero label position from the base class becomes 1; 0 is kept.
        return pos != 0 ? (short)1 : pos;
    }

    public boolean isCalculateAutoOrientation()
    {
        // Auto orientation applies only when the chart's extended features allow auto-rotating 3D
        // axis labels and the tick labels are not vertical.
        if(owner.getChart().getExtendedFeatures().isAllowAutoRotateAxisLabels3D())
            return !m_bVerticalForTickLabels;
        else
            return false;
    }

    public boolean isTitleViewable()
    {
        return m_bVisible && m_bLabelsVisible;
    }

    public boolean isVerticalForTickLabelsForInit()
    {
        return true;
    }

    void adjustParallelPosition(Point3 outPoint, float axisIntersection)
    {
        outPoint.z = axisIntersection;
    }


    void afterWorldPosition(boolean backCorner)
    {
        if(backCorner && !isBackFaceVisible())
            return;
    }

    void checkIntersection(RenderContext rc)
    {
    }

    Point3 getGridVertex2(Facet gp, boolean toggle)
    {
        // Picks vertex 1 of the grid facet when toggle is set, and vertex 3 otherwise.
        return toggle ? gp.getVertex((short)1) : gp.getVertex((short)3);
    }


    float getMin()
    {
        return getStartPoint().z;
    }

    float getMax()
    {
        return getEndPoint().z;
    }

    float scaleDivision(double value)
    {
        int divs = m_scale.getMajorDivisionsForLayout();
        // Converts a division count into a length along the axis. For example, with an axis length
        // of 100 and 4 major divisions, value 1 gives 25.
        return (float)((value * (double)getLength()) / (double)divs);
    }

    float getLengthOfDivision(double seriesValue)
    {
        float start = getPointOfDivision(seriesValue);
        float end = getPointOfDivision(seriesValue + 1D);
        // The absolute value keeps the length positive whichever way the axis runs.
        return Math.abs(end - start);
    }

    float getPointOfDivision(double divisionIndex)
    {
        float offset = scaleDivision(divisionIndex);
        // With the example above, start z 0 and end z 100, division 1 maps to 75 normally and to
        // 25 when the axis is reversed.
        if(!m_bReversed)
            return getMax() - offset;
        else
            return getMin() + offset;
    }

    float getPointOfIntersection()
    {
        return 0.0F;
    }

    float getPointOfValue(double value, boolean bounded)
    {
        // In cross-between mode, value 1 in that example becomes the midpoint of divisions 1 and
        // 2, (75 + 50) / 2 = 62.5.
        return !m_bCrossBetween ? getPointOfDivision(value) : midpointOfValue(value, 1);
    }

     float getPointOfValueForLabel(int value, int displayType)
    {
        // Display type 1 uses the value mapping; any other type averages the positions at value
        // and at value plus the display type.
        return displayType == 1 ? getPointOfValue(value, true) : midpointOfValue(value, displayType);
    }

     float getPointOfValueForTick(int value, boolean isMajor)
    {
        return getPointOfDivision(value);
    }


    float getPointOfValueForAxisLine(double value)
    {
        // In cross-between mode, an exact half-step such as 2.5 takes the midpoint of divisions 2
        // and 3; every other value maps straight to its division.
        if(m_bCrossBetween)
        {
            int integer = (int)value;
            if(0.5D + (double)integer == value)
                return midpointOfValue(integer, 1);
        }
        return getPointOfDivision(value);
    }

    private float midpointOfValue(double value, int displayType)
    {
        return (getPointOfDivision(value) + getPointOfDivision(value + (double)displayType)) / 2.0F;
    }

}
