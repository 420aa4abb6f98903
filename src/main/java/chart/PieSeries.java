/*
 * Renders a pie series, keeping one AxisState wedge per data point in m_wedges, sized by init.
 * Layout sizes the labels, gets a tile from the pie layout, and then runs layoutPie. layoutPie
 * gives each wedge a start angle in offsetX and a sweep in offsetY, shrinks or moves its bounds
 * for explosion, builds its shape and places its label. Drawing, hit testing, selection regions
 * and plot bounds all read the wedges left by the last layout, so layout must run before them.
 */
package chart;

import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.Region;
import app.math.Numbers;

class PieSeries extends SeriesRenderer {

    PieSeries(ChartPainter painter, boolean suportLabelLayout) {
        super(painter);
        // Caches the AxisState class object in a static field, taken from an empty array's
        // component type, and uses it as the element type of the wedge array.
        final Class componentType
            = axisStateClass != null ? axisStateClass
                                     : (axisStateClass = new AxisState[0].getClass().getComponentType());
        m_wedges = new NestedArray(componentType);
        pieDelegate = new PieDelegate(this, suportLabelLayout);
    }

    PieSeries(ChartPainter painter) {
        this(painter, true);
    }

    @Override
    public void add2PlotPaintRect(MutableBounds mb) {
        super.add2PlotPaintRect(mb);
        // Each wedge is grown by m_iX18 on both axes, merged into mb, then shrunk by the same
        // amount, so a bounds object returned by reference ends as it began.
        for(int i = getSize(); --i >= 0;) {
            final MutableBounds pieSliceBounds = getWedge(i).getBounds();
            pieSliceBounds.grow(m_painter.m_iX18, m_painter.m_iX18);
            mb.add(pieSliceBounds);
            pieSliceBounds.grow(-m_painter.m_iX18, -m_painter.m_iX18);
        }
    }

    @Override
    public boolean checkType(Series series) {
        // Only series whose type code is 6 are handled by this renderer.
        return series.getType() == 6;
    }

    @Override
    public PointLabel createDataPointLabelInfo(DataPointInfo DataPointinfo) {
        return new PieDataLabel(m_painter, DataPointinfo);
    }

    @Override
    public void draw(DrawingContext dc) {
        // Each slice is filled first and then outlined with the pen from its backdrop line style,
        // as a polygon in bar groups and as a wedge otherwise.
        for(int i = 0; i < getSize(); ++i) {
            final DataPoint dp = getDataPoint(i);
            dc.setPen(dp.getBackDrop().getLineStyle());
            fillPoint(dc, dp);
            if(isBarGroup()) {
                ChartPainter.drawPolygon(dc, (Polygon)getWedge(i));
            } else {
                ChartPainter.drawWedge(dc, getWedge(i));
            }
        }
    }

    @Override
    public Polygon getDataPointPolygon(int dataIndex) {
        return getWedge(dataIndex);
    }

    @Override
    public Polygon getImageMapPolygon(int index) {
        return getWedge(index);
    }

    public PieDelegate getPieDelegate() {
        return pieDelegate;
    }

    @Override
    public void init(Series data) {
        init(data, true);
    }

    @Override
    public void init(Series data, boolean noMatterWhat) {
        // The wedge array is resized after super.init so that getSize already reflects the new
        // series.
        super.init(data, noMatterWhat);
        pieDelegate.init(noMatterWhat);
        resizeWedges(m_wedges, getSize());
    }

    @Override
    public boolean isPaintable() {
        return pieDelegate.isPaintable();
    }

    @Override
    public void layout(DrawingContext dc) {
        pieDelegate.sizeLabels(dc);
        getLayoutInfo().getTile(pieDelegate, dc);
        layoutPie(dc, true);
    }

    @Override
    public void relayoutLabels() {
        // Reuses the angle each label stored earlier. m_dc is non-null only while layoutPie runs,
        // so outside that call layoutLabel receives null.
        for(int i = 0; i < getSize(); ++i) {
            final PieDataLabel pointLabel = getPointLabel(i);
            layoutLabel(m_dc, pointLabel, getWedge(i), pointLabel.getAngle());
        }
    }

    protected boolean isBarGroup() {
        return getPlotGroup().isBOPPOPTypeBar();
    }

    void hitTest(SelectionEvent selectioninfo) {
        for(int i = 0; i < getSize(); ++i) {
            // The first wedge containing the point wins, and the search stops there.
            if(getWedge(i).contains(selectioninfo.m_x, selectioninfo.m_y)) {
                compareGUISelection(selectioninfo, getPointInfo(i));
                return;
            }
        }
    }

    PieLayout getLayoutInfo() {
        return ((PieGroupPlot)getPlotInfo()).pieLayout;
    }

    PieDataLabel getPointLabel(int i) {
        return (PieDataLabel)getPointLabelInfo(i);
    }

    AxisState getWedge(int i) {
        return (AxisState)m_wedges.getObject(i);
    }

    /**
     * Only slots from the old size up to the new size get fresh AxisState objects, so growing from
     * 3 to 5 fills slots 3 and 4. Shrinking creates nothing.
     */
    void resizeWedges(NestedArray no, int i) {
        final int j = no.getSize();
        if(j != i) {
            no.setSize(i, true);
            for(int k = j; k < i; ++k) {
                no.setObject(k, new AxisState());
            }
        }
    }

    void beginClip(DrawingContext dc) {
    }

    void endClip(DrawingContext dc) {
    }

    void layoutLabel(DrawingContext dc, PieDataLabel pointLabel, AxisState pieSlice, double angle) {
        pointLabel.layout4Pie(dc, pieSlice.bounds, angle);
    }

    void layoutPie(DrawingContext dc, boolean origin) {
        final Plot plot = getPlot();
        double angle = getStartAngleForLayout();
        final int exp = plot.getExplosionForLayout();
        final ValueList vl = getPlotValues(origin);

        final MutableBounds mb = pieDelegate.m_rect;
        // The pie is centred in the delegate's rectangle, and both axes equal half its width, so
        // the pie is a circle.
        pieDelegate.m_centerX = mb.midX();
        pieDelegate.m_centerY = mb.midY();
        pieDelegate.m_majorAxis = pieDelegate.m_minorAxis = mb.halfWidth();

        final double totalValue = pieDelegate.m_dAbsoluteSeriesYValueTotal;
        // Label position code 11 on the first point switches the whole series into stacked label
        // handling.
        final boolean stacked = getSize() > 0 && getPointLabel(0).getCurrentPosition() == 11;
        // largest data point explosion; skipped only for unstacked labels on a single tile that allow text to intersect
        int explosionIndex = 0;
        // Otherwise explosionIndex stays 0, and it is later passed to layoutWedge as the centre
        // explosion.
        if(stacked || !getLayoutInfo().isSingleTile()
           || !getChart().getExtendedFeatures().isAllowTextIntersect()) {
            for(int i = 0; i < getSize(); ++i) {
                explosionIndex = Numbers.max(explosionIndex, getDataPoint(i).getExplosionForLayout());
            }
        }

        m_dc = dc;
        for(int i = 0; i < getSize(); ++i) {
            // The sweep is proportional to the absolute y value, so 30 out of a total of 120 gives
            // 90 degrees. When the total is not positive, every slice gets a full 360.
            final double arc = totalValue > 0.0D ? 360D * (Math.abs(vl.getValue(i).getYValue()) / totalValue) : 360D;
            final AxisState pieSlice = getWedge(i);
            final int fDataExplosion = getDataPoint(i).getExplosionForLayout();
            // offsetX holds the start angle and offsetY the sweep; layoutWedge and WedgeBuilder
            // read them from here.
            pieSlice.offsetX = angle;
            pieSlice.offsetY = arc;
            // Each wedge starts from the full pie rectangle before explosion shrinks or moves it.
            pieSlice.bounds.copy(mb);
            layoutWedgeAt(pieSlice, exp, fDataExplosion, explosionIndex);
            final PieDataLabel pointLabel = getPointLabel(i);
            layoutLabel(dc, pointLabel, pieSlice, angle + arc / 2D);
            if(stacked) {
                pieDelegate.checkPrevAndNextLabels(pointLabel, i, false, false);
            } else {
                // Neighbour checking is turned off only for an unexploded slice whose label is at
                // position 9.
                pieDelegate.checkPrevAndNextLabels(pointLabel, i, (pointLabel.getCurrentPosition() != 9) || (fDataExplosion > 0) || exp > 0);
            }
            angle += arc;
        }
        if(stacked) {
            pieDelegate.adjustLabels4Stacked(getLayoutInfo().getOriginalPlotRectangle(), dc);
        } else {
            pieDelegate.adjustLabels4BestFit();
        }
        // Cleared so the context is not kept after layout.
        m_dc = null;
    }

    /**
     * Percent values are integers, and the arithmetic uses integer division before any pixel
     * change.
     */
    void layoutWedge(AxisState pieSlice, int wpctGlobalExplosion, int wpctSliceExplosion, int wpctSliceShrink, int wpctCenterExplosion, boolean slideSlice, boolean arccw) {
        int origX = 0, origY = 0;
        boolean checkBounds = false;
        final MutableBounds bounds = pieSlice.bounds;
        final double offsetX = pieSlice.offsetX;
        final double offsetY = pieSlice.offsetY;

        // With no explosion of any kind, the bounds shrink only by wpctSliceShrink.
        if(wpctGlobalExplosion > 0 || wpctSliceExplosion > 0 || wpctCenterExplosion > 0) {
            origX = bounds.midX();
            origY = bounds.midY();
            // The result is checked later only when the slice has its own explosion that differs
            // from the global one.
            checkBounds = wpctSliceExplosion > -1 && wpctSliceExplosion != wpctGlobalExplosion;

            final int halfWidth = bounds.halfWidth();

            // When the global value is 1000, the check applies only to slices exploded less than
            // that.
            if(wpctGlobalExplosion == 1000 && wpctSliceExplosion > -1) {
                checkBounds = wpctSliceExplosion < wpctGlobalExplosion;
            }

            // For example, a global value of 25 with half width 100 gives 2500 / 125 = 20 pixels
            // of shrink on each side.
            int wpctSliceShrinkBy = wpctGlobalExplosion * halfWidth / (wpctGlobalExplosion + 100);

            if(checkBounds && wpctGlobalExplosion == 0) {
            } else {
                bounds.grow(-wpctSliceShrinkBy, -wpctSliceShrinkBy);
            }

            // Centre explosion is used only without global explosion; 50 with half width 100 gives
            // 5000 / 150 = 33 pixels.
            if(wpctCenterExplosion != 0 && wpctGlobalExplosion == 0) {
                wpctSliceShrinkBy = wpctCenterExplosion * halfWidth / (wpctCenterExplosion + 100);
                bounds.grow(-wpctSliceShrinkBy, -wpctSliceShrinkBy);
                slideSlice = slideSlice && (checkBounds || wpctGlobalExplosion > 0);
            }

            if(slideSlice) {
                if(checkBounds) {
                    if(wpctCenterExplosion == 0) {
                        // Without centre explosion, the slice moves by a plain percentage of half
                        // width, so 20 gives 20 pixels.
                        wpctSliceShrinkBy = halfWidth * wpctSliceExplosion / 100;
                    } else {
                        wpctSliceShrinkBy = wpctSliceExplosion * halfWidth / (wpctSliceExplosion + 100);
                    }
                }
                // The slice moves outward along the bisector of its arc; adding 0.5 before the int
                // cast rounds non-negative offsets to the nearest pixel.
                final double angle = offsetX + offsetY / 2D;
                final int xOffset = (int)(wpctSliceShrinkBy * Numbers.cos(angle) + 0.5D);
                final int yOffset = (int)(wpctSliceShrinkBy * Numbers.sin(angle) + 0.5D);
                bounds.translate(xOffset, yOffset);
            }
        }

        bounds.grow(-wpctSliceShrink, -wpctSliceShrink);
        WedgeBuilder.wedge(pieSlice, bounds, offsetX, offsetY, arccw);

        // The slope runs from the original centre to the moved centre. A purely vertical move
        // divides by zero in double arithmetic, which gives an infinite or NaN value rather than
        // an exception.
        if(checkBounds) {
            final double slope = (double)(origY - bounds.midY()) / (double)(origX - bounds.midX());
            // The wedge is rebuilt only when the painter's check reports true.
            if(m_painter.checkWedgeBounds(slope, pieSlice.getBounds(), bounds)) {
                WedgeBuilder.wedge(pieSlice, bounds, offsetX, offsetY, arccw);
            }
        }
    }

    void layoutWedgeAt(AxisState pieSlice, int fPlotExplosion, int fDataExplosion, int fMinExplosion) {
        // Uses the largest point explosion as the centre explosion, with no extra shrink and both
        // trailing flags set to true.
        layoutWedge(pieSlice, fPlotExplosion, fDataExplosion, 0, fMinExplosion, true, true);
    }

    public SelectionDraggable createSelectionDraggable(SelectionTool sltool, DataPointInfo pointinfo) {
        return new SliceDraggable(sltool, pointinfo);
    }

    public void getSelectionRgn(Region gspathiterator) {
        // Adds every slice's mid-slice region to the caller's region.
        for(int i = getSize(); --i >= 0;) {
            SelectionEvent.getSelRgn4MidPieSlice(gspathiterator, getDataPointPolygon(i));
        }
    }

    public void getSelectionRgn4DataPoint(Region gspathiterator, int i) {
        SelectionEvent.getSelRgn4PieSlice(gspathiterator, getDataPointPolygon(i));
    }

    public boolean isDataPointSelectionDraggable() {
        // Always draggable on a single tile; with several tiles, only when the plot has no
        // explosion.
        if(getLayoutInfo().isSingleTile()) {
            return true;
        } else {
            return getPlot().getExplosionForLayout() == 0;
        }
    }

    /**
     * Shared across instances and filled on first construction.
     */
    private static Class axisStateClass;
    PieDelegate pieDelegate;
    private NestedArray m_wedges;
    /**
     * Set only for the duration of layoutPie.
     */
    private DrawingContext m_dc;
}
