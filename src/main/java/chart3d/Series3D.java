/*
 * Base for 3D series renderers that keep one Solid per data point in a growable array. init runs
 * the base setup, then syncSolids adds new solids made by the subclass's createSolid, then
 * applyBrushes gives each solid its fill and pen. During selection, a shape hit on the plot is
 * matched by identity against this series' solids first and then against its visible labels and
 * their leader lines.
 */
package chart3d;

import app.codec.NestedArray;
import app.geometry.Brush;
import chart.Chart3DSettings;
import chart.BackDrop;
import chart.ChartPainter;
import chart.BorderStyle;
import chart.DataPoint;
import chart.DataPointInfo;
import chart.PointLabel;
import chart.Fill;
import chart.SeriesRenderer;
import chart.Series;
import chart.SelectionEvent;
import geometry.Drawable3D;
import geometry.GraphicsState;
import geometry.Point3;
import geometry.RenderContext;
import geometry.Solid;

abstract class Series3D extends SeriesRenderer
{
    Series3D(ChartPainter db)
    {
        super(db);
        // The Solid class object is found once from an empty array's component type, then stored
        // in the static field for later instances.
        Class cl = solidClass;
        if(cl == null)
        {
            cl = (new Solid[0]).getClass().getComponentType();
            solidClass = cl;
        }
        solidFacets = new NestedArray(cl);
    }

    public PointLabel createDataPointLabelInfo(DataPointInfo pointInfo)
    {
        return new DataPoint3D(m_painter, pointInfo);
    }

    public void init(Series rd)
    {
        super.init(rd);
        syncSolids();
        applyBrushes();
    }

    void applyBrushes()
    {
        // Loops over the solids rather than the points, so it must run after syncSolids has
        // matched the counts.
        int nPointCount = getPointCount2();
        for(int nPointIndex = 0; nPointIndex < nPointCount; nPointIndex++)
        {
            DataPointInfo dpInfo = getPointInfoAt(nPointIndex);
            DataPoint dataPoint = dpInfo.m_dataPoint;
            BackDrop backdrop = dataPoint.getBackDrop();
            Fill seriesFill = backdrop.getFill();
            BorderStyle penStyle = backdrop.getLineStyle();
            Brush brush = seriesFill.getBrush(dataPoint.getAutoPaletteIndex());
            boolean bInvert = dataPoint.doInvertNegative();
            // Gradient and texture brushes are marked transparent only for cylinder series.
            boolean bTransparent = (brush.isGradient() || brush.isTexture()) && m_series.isCylinder();
            GraphicsState paintInfo = getPaintInfo2(nPointIndex);
            paintInfo.setBrush(brush, bInvert, bTransparent, brush.getFillColor());
            paintInfo.setPen(penStyle);
        }

    }

    void syncSolids()
    {
        int nPointCount = getSolidCount();
        int nSolidCount = getSolidSize();
         // When the count grows, only the new slots get fresh solids. Existing solids are reused
         // as they are, so a later change of shape is caught by the subclass's checkType and not
         // here.
         if(nSolidCount == nPointCount)
             return;
         solidFacets.setSize(nPointCount, true);
         for(int nSolidIndex = nSolidCount; nSolidIndex < nPointCount; nSolidIndex++)
             solidFacets.setObject(nSolidIndex,  createSolid());
    }


   abstract  Solid createSolid();

    public void layout(RenderContext rc) {  }

    int getSolidCount()
    {
        return getSize();
    }

     int getElevation()
    {
        return getBarPlot().getElevation2();
    }

     GraphicsState getPaintInfo2(int nSolidIndex)
    {
        Solid solid = getSolid(nSolidIndex);
        return solid.getPaintInfo();
    }

     int getPointCount2()
    {
        return getSolidSize();
    }

     BarPlot3D getBarPlot()
    {
        return (BarPlot3D)getPlotInfo();
    }

    DataPointInfo getPointInfoAt(int nPointIndex)
    {
        return getPointInfo(nPointIndex);
    }

    DataPointInfo getPointInfoFor(int nSolidIndex)
    {
        return getPointInfo(nSolidIndex);
    }

    DataPoint3D getLabelInfo(int nLabelIndex)
    {
        return (DataPoint3D)super.getPointLabelInfo(nLabelIndex);
    }

    short getRotationQuadrant(boolean bOneBased)
    {
        return getBarPlot().getRotationQuadrant2(bOneBased);
    }

      Solid getSolid(int nSolidIndex)
    {
        return (Solid)solidFacets.getObject(nSolidIndex);
    }

    int getSolidSize()
    {
        return solidFacets.getSize();
    }

     Chart3DSettings getThreed2()
    {
        return getPlot().getThreed();
    }

     Point3 getMaxPoint()
    {
        return getBarPlot().getMaxPoint();
    }

     Point3 getMinPoint()
    {
        return getBarPlot().getMin();
    }

     boolean usePerspective()
    {
        return getBarPlot().isUsePerspective2();
    }


     boolean selectShape(SelectionEvent selectionInfo, Drawable3D axisPoly)
    {
        int nSolidCount = getSolidSize();
        // Solids are compared by reference with the hit shape; the first match selects that point.
        for(int nSolidIndex = 0; nSolidIndex < nSolidCount; nSolidIndex++)
            if(getSolid(nSolidIndex) == axisPoly)
            {
                selectPoint(selectionInfo, nSolidIndex);
                return true;
            }

        return selectLabel(selectionInfo, axisPoly);
    }

     boolean selectLabel(SelectionEvent selectionInfo, Drawable3D axisPoly)
    {
        int nPointCount = getSize();
        for(int nLabelIndex = 0; nLabelIndex < nPointCount; nLabelIndex++)
        {
            DataPoint3D labelInfo = getLabelInfo(nLabelIndex);
            // Only visible labels can match. A hit on the label selects it, while a hit on its
            // leader polyline selects the plot's data-label-lines object.
            if(labelInfo.isVisible())
            {
                if(labelInfo == axisPoly)
                {
                    compareDataLabelGUISelection(selectionInfo, labelInfo);
                    return true;
                }
                if(labelInfo.m_polyline == axisPoly)
                {
                    selectionInfo.setNewSelectable(getPlotInfo().m_dataLabelLinesInfo);
                    return true;
                }
            }
        }
        return false;
    }

     void selectPoint(SelectionEvent selectionInfo, int nSolidIndex)
    {
        DataPointInfo dpInfo = getPointInfoFor(nSolidIndex);
        compareGUISelection(selectionInfo, dpInfo);
    }


    private NestedArray solidFacets;
    static Class solidClass;
}
