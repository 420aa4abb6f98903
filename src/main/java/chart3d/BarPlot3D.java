/*
 * Base class for 3D bar-style plots. It owns one render context, a world-volume cube, a min/max
 * box for the axis ranges, a light set and a list of drawables kept in depth order. layout binds
 * the drawing context, empties the list, sets the light and lets the subclass lay out its
 * elements, which add themselves through addSorted. drawElements binds the context, calls the
 * subclass draw, then unbinds it. A hit test walks the list from the smallest view distance and
 * asks each paintable series to claim the shape it hit.
 */
package chart3d;

import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import chart.Chart3DSettings;
import chart.ChartPainter;
import chart.PlotInfo;
import chart.SelectionEvent;
import geometry.Drawable3D;
import geometry.BoundingBox;
import geometry.Cube;
import geometry.LightSet;
import geometry.Point3;
import geometry.RenderContext;
import geometry.Transform;

import java.util.Vector;

public abstract class BarPlot3D extends PlotInfo
{

    /**
     * All helper objects are built once here and reused by every layout and draw call, and the
     * light set is initialised only this one time.
     */
    public BarPlot3D(ChartPainter db)
    {
        super(db);
        axes = new Vector();
        viewBounds = new MutableBounds();
        renderContext = new RenderContext();
        m_worldVolume = new Cube();
        m_boundsHolder = new BoundingBox();
        m_solidFacets = new LightSet();
        m_solidFacets.init();
    }

    /**
     * The drawing context stays attached to the shared render context only while the subclass
     * draws, so no later call sees an old context.
     */
    public void drawElements(DrawingContext dc, SelectionEvent selInfo)
    {
        // The volume is projected again before drawing only when a context is given.
        if(dc != null)
            drawBackDrop(dc);
        prepareRenderContext(dc);
        drawElements(renderContext, selInfo);
        clearRenderContext();
    }

    public void init()
    {
        super.init();
    }

    public void layout(DrawingContext dc)
    {
        prepareRenderContext(dc);
        // Each solid and label adds itself again through addSorted during layout, so without this
        // clear every layout would leave duplicate entries.
        clearAxes();
        renderContext.setLight(m_solidFacets);
        layoutElements(renderContext);
        clearRenderContext();
    }

    abstract void drawElements(RenderContext rendercontext, SelectionEvent selectioninfo);

    abstract void layoutElements(RenderContext rendercontext);

    // Keeps the list ordered by descending view distance.
    void addSorted(Drawable3D axisPoly)
    {
        float zDepth = axisPoly.getViewDistance();
        int nCount = axisCount();
        for(int j = 0; j < nCount; j++)
            if(zDepth > axisAt(j).getViewDistance())
            {
                axes.insertElementAt(axisPoly, j);
                return;
            }

        axes.addElement(axisPoly);
    }

    void computeBounds(MutableBounds bounds)
    {
        // The result is the union of the projected left and right polygons of the world volume, so
        // drawBackDrop must have projected it first.
        MutableBounds lBounds = m_worldVolume.getLeftDevicePolygon(true).getBounds();
        MutableBounds rBounds = m_worldVolume.getRightDevicePolygon(true).getBounds();
        bounds.setBounds(lBounds);
        bounds.add(rBounds);
    }

    void drawSelectionPass(RenderContext rc, SelectionEvent selInfo)
    {
        // When the render context reports no drawing context, this pass hit-tests for selection;
        // otherwise it draws.
        if(!rc.isDC2())
        {
            // In API mode the selection is checked against series, label lines and point labels
            // directly, with no hit test on the list.
            if(selInfo.isAPIMode())
            {
                checkSeriesSelectionAPI(selInfo);
                checkDataLabelLinesSelectionAPI(selInfo);
                checkDataPointLabelsSelectionAPI(selInfo);
                return;
            }
            // The first paintable series that owns the hit shape, or its label, takes the
            // selection, and the search stops there.
            Drawable3D firstAxis = findAxis(selInfo);
            if(firstAxis == null)
                return;
            int nSeries = getSize();
            for(int nSeriesIndex = 0; nSeriesIndex < nSeries; nSeriesIndex++)
            {
                Series3D rdSeries = getSeries(nSeriesIndex);
                if(rdSeries.isPaintable() && rdSeries.selectShape(selInfo, firstAxis))
                    return;
            }

            return;
        }
        // Entries are drawn in list order, largest view distance first, so later entries paint
        // over earlier ones; the secondary pass runs only after every primary pass is done.
        int nCount = axisCount();
        for(int index = 0; index < nCount; index++)
            axisAt(index).drawPrimary(renderContext);

        if(showSecondary)
        {
            for(int index = 0; index < nCount; index++)
                axisAt(index).drawSecondary(renderContext);

        }
    }

    int getElevation2()
    {
        return getTransform().getElevation();
    }

    Point3 getGlobalOrigin()
    {
        return renderContext.getGlobalPoint(0);
    }

    Point3 toGlobalPoint(Point3 point)
    {
        return renderContext.getGlobalPoint(0, point);
    }

    LightSet getSolidFacets()
    {
        return m_solidFacets;
    }

    short getRotationQuadrant2(boolean flag)
    {
        return getTransform().getRotationQuadrant(flag);
    }

    Series3D getSeries(int nSeriesIndex)
    {
        return (Series3D)m_seriesInfos.getObject(nSeriesIndex);
    }

    Chart3DSettings getThreed3()
    {
        return getPlot().getThreed();
    }

    Transform getTransform()
    {
        return renderContext.getTransform();
    }

    BoundingBox getAxisRangeHolder()
    {
        return m_boundsHolder;
    }

    Point3 getMaxPoint()
    {
        return m_boundsHolder.getMax();
    }

     Point3 getMin()
    {
        return m_boundsHolder.getMin();
    }

    boolean isUsePerspective2()
    {
        Transform transform = getTransform();
        return transform.isUsePerspective();
    }

    /**
     * Returns the shared instance and not a new one, so callers must call clearRenderContext when
     * they are done.
     */
    RenderContext prepareRenderContext(DrawingContext dc)
    {
        renderContext.setDC2(dc);

        return renderContext;
    }

    void layoutSeries(RenderContext rc)
    {
        if(isPaintable())
        {
            // Series are laid out only when the plot itself is paintable, and within it only the
            // paintable series.
            int size = getSize();
            for(int nSeriesIndex = 0; nSeriesIndex < size; nSeriesIndex++)
            {
                Series3D rdSeries = getSeries(nSeriesIndex);
                if(rdSeries.isPaintable())
                    rdSeries.layout(rc);
            }

        }
    }

    void clearRenderContext()
    {
        renderContext.setDC2(null);
    }

    // Shrinks the view until the projected volume fits, then shifts it inside the target area.
    void fitBoundsToView(RenderContext rc, MutableBounds view)
    {
        viewBounds.setBounds(view);
        MutableBounds space = m_painter.getGlobalRectangle();
        do
        {
            drawBackDrop(rc);
            computeBounds(space);
            // An empty viewBounds ends the loop, because shrinking it further can never make it
            // fit.
            if(isBoundsEmpty())
                break;
            if(space.width <= view.width && space.height <= view.height)
                break;
            viewBounds.grow(-m_painter.m_iX18, -m_painter.m_iY18);
        } while(true);
        // Only one side is corrected per axis: the left or top edge is checked before the right or
        // bottom edge.
        if(space.x < view.x)
            viewBounds.x += view.x - space.x;
        else
        if(space.right() > view.right())
            viewBounds.x -= space.right() - view.right();
        if(space.y < view.y)
            viewBounds.y += view.y - space.y;
        else
        if(space.bottom() > view.bottom())
            viewBounds.y -= space.bottom() - view.bottom();
        // The volume is projected one last time so that its device coordinates match the shifted
        // viewBounds.
        drawBackDrop(rc);
        // Hands back the rectangle borrowed from the painter at the start of this method.
        m_painter.releaseGlobalRectangle();
    }

    void setPainterRange(RenderContext rc)
    {
        Point3 min = getMin();
        Point3 max = getMaxPoint();
        // Sizes the world volume to the min/max box on all three axes.
        m_worldVolume.set(rc, min.x, max.x, min.y, max.y, min.z, max.z);
    }

    void convertToDevice(Point3 point, IntPoint devPoint)
    {
        getTransform().toDevice(point, devPoint);
    }

    boolean isBoundsEmpty()
    {
        return viewBounds.isEmpty();
    }

    private void clearAxes()
    {
        axes.setSize(0);
    }

    private Drawable3D axisAt(int nAxisIndex)
    {
        return (Drawable3D)axes.elementAt(nAxisIndex);
    }

    private int axisCount()
    {
        return axes.size();
    }

    private Drawable3D findAxis(SelectionEvent selInfo)
    {
        // Searches from the end of the list, which holds the smallest view distances, so shapes
        // drawn later win over those behind them.
        for(int nAxisIndex = axisCount(); --nAxisIndex >= 0;)
        {
            Drawable3D axisPoly = axisAt(nAxisIndex);
            if(axisPoly.contains(selInfo.m_x, selInfo.m_y))
                return axisPoly;
        }

        return null;
    }

    private void drawBackDrop(RenderContext rc)
    {
        Transform transform = getTransform();
        // Maps the min/max box into viewBounds and updates the model stack before the volume is
        // projected.
        transform.viewport(viewBounds, getMin(), getMaxPoint());
        transform.updateModelStack();
        m_worldVolume.toDevice(rc);
    }

    /**
     * When true, the drawing pass also runs each entry's secondary pass.
     */
    boolean showSecondary;
    private LightSet m_solidFacets;
    private MutableBounds viewBounds;
    private RenderContext renderContext;
    private Cube m_worldVolume;
    private BoundingBox m_boundsHolder;
    /**
     * Holds Drawable3D entries in descending view distance, as kept by addSorted.
     */
    private Vector axes;
}
