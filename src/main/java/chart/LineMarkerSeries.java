/*
 * Renders a series as markers placed one per laid-out point, optionally joined by straight lines,
 * and accepts only series of type 1 or 8. `init` sizes one stored rectangle per point and `layout`
 * fills each from the axis positions of its plot value. `draw`, `drawOverlay`, the hit tests, the
 * selection regions and the image-map polygons then read those same rectangles. Line drawing and
 * segment hit testing share one walk: each marker is joined to the one before it, and a
 * non-plottable model point breaks the chain.
 */
package chart;

import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.Region;
import app.math.Numbers;

class LineMarkerSeries extends PointRenderer
{
	/**
	 * One MutableBounds per laid-out point, indexed like the plot values; it is resized in init
	 * and filled in layoutMarker.
	 */
	private NestedArray markerRects;
	/**
	 * Lazily cached element class of MutableBounds[]. It is shared by all instances and used to
	 * type the nested array.
	 */
	static Class mutableBoundsClass;

	LineMarkerSeries (ChartPainter painter)
	{
		super (painter);
		if (mutableBoundsClass == null)
			mutableBoundsClass = (new MutableBounds[0]).getClass().getComponentType();
		markerRects = new NestedArray (mutableBoundsClass);
	}

    /**
     * Each stored marker rectangle that meets the clip is grown by the painter's x18/y18 margins,
     * added to r, then shrunk back. Growing in place and restoring avoids allocation, but the
     * restore must stay, or later layout and hit tests would see enlarged markers.
     */
    public void add2PlotPaintRect (MutableBounds r)
    {
    	super.add2PlotPaintRect (r);
    	int	x18 = m_painter.m_iX18,
    		y18 = m_painter.m_iY18;
    	MutableBounds clipRect = getClipRect();
    	for (int i = getSize(); i-- > 0; )
        {
    		MutableBounds rect = getMarkerRect(i);
    		if (rect.intersects (clipRect))
    		{
    			rect.grow (x18, y18);
    			r.add (rect);
       			rect.grow (-x18, -y18);
    		}
        }
    }
	public boolean checkType (Series series)
	{
		short type = series.getType();
		return type == 1 || type == 8;
	}
    /**
     * When isConnectingLines holds, i walks model points and j only counts plottable ones, because
     * only those have marker rectangles. A non-plottable point sets old to null, so no line
     * crosses the gap. Otherwise every laid-out point is joined in order.
     */
    public void draw (DrawingContext context)
    {
        if (isConnectingLines())
        {
        	MutableBounds old = newEmptyRect (true);
	        for (int n = m_series.getDataPointCount(), i = 0, j = 0; i < n; i++)
	    	    if (getDataPointFromModel(i).isPlottable())
	                old = add (context, old, j++);
	    	    else old = null;
        }
	    else
	    {
	    	MutableBounds old = newEmptyRect (false);
	        for (int i = 0; i < getSize(); i++)	
            	old = add (context, old, i);
	    }
    }
    /**
     * Converts the marker to global coordinates and pads it toward the m_iX144 by m_iY144 hot-area
     * size, growing by half the shortfall. For example, a width of 6 against 20 gives a grow of 7.
     * A marker already larger is not shrunk, because of the max with 0. The borrowed global
     * rectangle is released after the polygon is built from it.
     */
    public Polygon getImageMapPolygon (int index)
    {
		MutableBounds rect = m_painter.getGlobalRectangle (getMarkerRect(index));
		// now pad rectangle so same area is used for hot area.
		int x = m_painter.m_iX144 - rect.width;
		int y = m_painter.m_iY144 - rect.height;
		rect.grow (Numbers.max (x / 2, 0), Numbers.max (y / 2, 0));
		Polygon polygon = rect.createPolygon();
		m_painter.releaseGlobalRectangle();
		return polygon;
    }
    /**
     * Builds one band around the marker centres, offset m_iY72 up and down. The upper points fill
     * slots 0..n-1 forward and the lower ones fill the slots from 2n-1 backwards. With 3 markers,
     * marker i's lower point goes to slot 5-i, so the outline runs along the top and back along
     * the bottom.
     */
    public Polygon getImageMapPolygon ()
    {
    	Polygon polygon = new Polygon (getSize()*2);
    	for (int i = 0, size = getSize()*2 - 1; i < getSize(); i++, size--)
    	{
    		MutableBounds rect = getMarkerRect(i);
    		int x1 = rect.midX(),
    			 y1 = rect.midY() - m_painter.m_iY72,
   			     y2 = rect.midY() + m_painter.m_iY72;
    		polygon.xpoints[i]    = x1;
    		polygon.xpoints[size] = x1;
    		polygon.ypoints[i]    = y1;
    		polygon.ypoints[size] = y2;
    	}
    	return polygon;
    }
	/**
	 * The marker array must match the point count before layout indexes into it.
	 */
	public void init (Series series)
	{
		super.init (series);
		ChartPainter.setArraySize (markerRects, getSize());
	}
    public void layout (DrawingContext context)
    {
        AxisLayoutBase axisX = getXAxis();
        AxisLayoutBase axisY = getYAxis();
        ValueList plotValues = getPlotValues();
        for (int i = 0; i < getSize(); i++)
        {
            DataPoint plotValue = plotValues.getValue(i);
            int
           		x = axisX.getPointOfValue (plotValue.getXValue(), false),
           		y = axisY.getPointOfValue (plotValue.getYValue(), false);
            // The marker and the point label are placed at the same pixel position.
            layoutMarker (context, i, x, y);
            getPointLabelInfo(i).layoutAt (context, x, y, 0);
        }
    }
    public void layoutMarker (DrawingContext context, int index, int x, int y)
    {
        MutableBounds rect = getMarkerRect(index);
        DataPoint dataPoint = getDataPoint (index);
        // Interpolated plot values get an empty marker at (x, y), so drawOverlay skips drawing
        // them while their centre still anchors connecting lines.
        if (dataPoint.isInterpolatedPlotValue())
        	MarkerPainter.sizeEmpty (rect, x, y);
        else MarkerPainter.size (context, dataPoint.getMarker(), rect, dataPoint.getAutoMarkerIndex(), x, y, -1);
    }
    /**
     * Walks the same chain as draw and stops at the first segment under the event point, since
     * hitTestSegment returns null once it has made a selection.
     */
    void hitTest (SelectionEvent event)
    {
	    if (isConnectingLines())
	    {
	    	MutableBounds old = newEmptyRect (true);
	        for (int n = m_series.getDataPointCount(), i = 0, j = 0; i < n; i++)
	    	    if (getDataPointFromModel(i).isPlottable())
	    	    {
	                if ((old = hitTestSegment (event, old, j++)) == null)
	                	return;
	    	    }
	    	    else old = null;
	    }
	    else
	    {
	    	MutableBounds old = newEmptyRect (false);
	        for (int i = 0; i < getSize(); i++)	
            	if ((old = hitTestSegment (event, old, i)) == null)
            		break;
	    }
    }
    /**
     * Only the first marker that contains the event point is compared.
     */
    void selectionChanged (SelectionEvent event)
    {
        for (int i = 0; i < getSize(); i++)
		    if (getMarkerRect(i).contains (event.m_x, event.m_y))
		    {
				compareGUISelection (event, getPointInfo(i));
		    	break;
		    }
    }
    void drawOverlay (DrawingContext context)
    {
		MutableBounds clip = getClipRect();
		MarkerPainter globalPainter = m_painter.getGlobalMarkerPainter();
        for (int i = 0; i < getSize(); i++)
        {
			MutableBounds rect = getMarkerRect (i);
            if (rect.intersects (clip))
            {
            	DataPoint datapoint = getDataPoint (i);
            	if (!datapoint.isInterpolatedPlotValue())
            		globalPainter.draw (context, datapoint.getMarker(), rect, datapoint.getAutoMarkerIndex());
            }
        }
    }
	MutableBounds getMarkerRect (int index)
	{
		return (MutableBounds)markerRects.getObject (index);
	}
	MutableBounds newEmptyRect (boolean lineSeries)
	{
		return null;
	}	
	/**
	 * Returns -1 when no laid-out point sits at the category, or else the marker's vertical
	 * centre.
	 */
	int getMarkerYAtCategory (int category)
	{
		int index = getLayoutIndexOfDataPointAtCategory (category);
		return index == -1 ? index : getMarkerRect (index).midY();
	}
	/**
	 * Indexes at or past the end yield -1; negative indexes are not checked.
	 */
	int getMarkerY (int index)
	{
		return index >= getSize() ? -1 : getMarkerRect(index).midY();
	}
	int getMarkerX (int index)
	{
		return index >= getSize() ? -1 : getMarkerRect(index).midX();
	}	
// private
	private MutableBounds hitTestSegment (SelectionEvent event, MutableBounds old,  int j)
    {
		MutableBounds rect = getMarkerRect (j);
		if (old != null && Numbers.isPointOnLine (old.midX(), old.midY(), rect.midX(), rect.midY(), event.m_x, event.m_y))
		{
		    compareGUISelection (event, getPointInfo (j) /*marker*/);
			return null;
		}
		return rect;
    }
	private boolean isConnectingLines()
	{
		return getPlot().getEmptyValuesType() == 0 && isMissingDataPoints();
	}
    /**
     * The first marker of a chain, where old is null, draws nothing. Each later one strokes with
     * point j's style and draws from the previous centre to its own, then returns its rectangle as
     * the next start.
     */
    private MutableBounds add (DrawingContext context, MutableBounds old, int j)
    {
		MutableBounds rect = getMarkerRect (j);
		if (old != null)
		{
            strokePoint (context, getDataPoint(j));
		    context.drawLine (old.midX(), old.midY(), rect.midX(), rect.midY());
		}
		return rect;
    }
	public void getSelectionRgn (Region list)
	{
		// Adds every marker rectangle, laid out or not, to the region.
		SelectionEvent.addObjectRects (list, markerRects);
	}
	public void getSelectionRgn4DataPoint (Region list, int i)
	{
		SelectionEvent.addRectMid (list, getMarkerRect (i));
	}
}
