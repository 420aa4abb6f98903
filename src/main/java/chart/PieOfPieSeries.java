/*
 * Lays out, draws and hit-tests a pie of type 10 together with a second pie held in an
 * ExtraPieSeriesInfo. The last slice of the first pie stands for the second pie. Combined point
 * indexes below getSize() address the first pie, and the rest address the second pie after
 * subtracting getSize(). `init` sets up or drops the painter for the two series lines. `layout`
 * then sizes the first pie, lays out the second, and finally computes the two connector segments
 * from both layouts.
 */
package chart;

import app.codec.ListBase;
import app.geometry.DrawingContext;
import app.geometry.IntPoint;
import app.geometry.MutableBounds;
import app.geometry.Polygon;
import app.geometry.Region;

class PieOfPieSeries extends PieSeries
{
	private ExtraPieSeriesInfo secondarySeries;
	private LinePainterBase seriesLinesPainter;
	
	PieOfPieSeries (ChartPainter painter)
	{
		super(painter);
		secondarySeries = new ExtraPieSeriesInfo(painter, this);
	}
    public void add2PlotPaintRect (MutableBounds r)
    {
    	super.add2PlotPaintRect (r);
    	secondarySeries.add2PlotPaintRect (r);
    }
	public boolean checkType (Series series)
	{
		return series.getType() == 10;
	}
	/**
	 * Selects the label when in interactive mode, or when the selected item is either series'
	 * series-level label or any point label of either pie. Otherwise selection falls back to the
	 * series info.
	 */
	public void compareDataLabelGUISelection (SelectionEvent event, PointLabel label)
	{
		Object o = event.getSelectedItem();
		boolean match = false;
		if (event.isInteractiveMode() || o == m_series.getDataLabel() || o == secondarySeries.m_series.getDataLabel())
		{
			match = true;
		}
		else
		{
			for (int i = 0; i < getSize(); i++)
				if (o == getDataPoint(i).getDataLabel())
				{
					match = true;
					break;
				}
			if (!match)
			{
				for (int i = 0; i < secondarySeries.getSize(); i++)
					if (o == secondarySeries.getDataPoint(i).getDataLabel())
					{
						match = true;
						break;
					}
			}
		}
		if (match)
			event.setNewSelectable (label);
		else
			getPlotInfo().selectSeriesInfo (event, this);
	}
	/**
	 * With a null point nothing can match, so the series itself becomes the selection.
	 */
	public void compareGUISelection (SelectionEvent event, DataPointInfo point)
	{
		Object o;
		boolean match = false;
		if (point != null)
		{
			o = event.getSelectedItem();
			if (event.isInteractiveMode() || o == m_series || o == secondarySeries.m_series)
			{
				match = true;
			}
			else
			{
				for (int i = 0; i < getSize(); i++)
					if (o == getDataPoint(i))
					{
						match = true;
						break;
					}
				if (!match)
				{
					for (int i = 0; i < secondarySeries.getSize(); i++)
						if (o == secondarySeries.getDataPoint(i))
						{
							match = true;
							break;
						}
				}
			}
		}
		if (match)
			event.setNewSelectable (point);
		else
			event.setNewSelectable (this);
	}
	public ExtraPieSeriesInfo getExtraSeriesInfo()
	{
		return secondarySeries;
	}
	public void draw (DrawingContext context)
	{
		super.draw (context);
		secondarySeries.draw (context);
	}

    // ImageMap support.
    //
    public DataPointInfo getImageMapPointInfo (int i)
    {
        return getPointInfoCombined (i);
    }
    /**
     * Combined index: values past the first pie address the second pie's wedges.
     */
    public Polygon getImageMapPolygon (int i)
    {
        if (i >= getSize())
        	return secondarySeries.getWedge (i - getSize());
        return getWedge (i);
    }
    public int getImageMapPolygonCount()
    {
        return getPointCount();
    }
    public int getPointCount()
    {
    	return getSize() + secondarySeries.getSize();
    }
    public DataPointInfo getPointInfoCombined (int index)
    {
    	return index < getSize() ? getPointInfo (index) : secondarySeries.getPointInfo (index - getSize());
    }
    /**
     * Null when the combined index has no point info.
     */
    public PointLabel getPointLabelInfo (int index)
    {
    	DataPointInfo info = getPointInfoCombined (index);
    	return info != null ? info.labelInfo : null;
    }
    public void getSelectionRgn (Region list, boolean includeSecondarySeries)
    {
		super.getSelectionRgn(list);
		if (includeSecondarySeries)
			secondarySeries.getSelectionRgn(list, false);
    }
	/**
	 * Half the sweep of the summary slice, in whole degrees. For example, 25 of a total of 100
	 * gives 90 and returns 45; 135 truncates to 67. A zero total gives 360, so the result is 180.
	 * A summary slice marked as a secondary value gives 0.
	 */
	public int getStartAngleForLayout()
	{
		double startAngle;
		DataPoint dp = lastDataPoint();
		if (dp.isSecondaryValue())
			startAngle = 0;
		else
		{
			double total = pieDelegate.m_dAbsoluteSeriesYValueTotal;
			if (total > 0)
				startAngle = 360*(dp.getYValueAbsolute() / total);
			else
				startAngle = 360;
		}
		// we have to return one half the start angle ...
		return (int)startAngle/2;
	}
    /**
     * Must agree with the visibility tests in collectVisibleLabels, which sizes the list with this
     * count before filling it.
     */
    int countVisibleLabels()
    {
        int labelsVisible = 0;
		for (int i = getSize(); i-- > 0; )
            if (getPointLabelInfo(i).isVisible())
            	labelsVisible++;
		for (int i = secondarySeries.getSize(); i-- > 0; )
            if (secondarySeries.getPointLabelInfo(i).isVisible())
            	labelsVisible++;
        return labelsVisible;
    }
    /**
     * The series-lines painter is created once while the style is visible and only restyled on
     * later inits. When the style is hidden, the painter is cleared and dropped, which also
     * disables bottom and drawConnectorLines.
     */
    public void init (Series series)
    {
    	super.init(series);
    	secondarySeries.init (series, false);
    	ChartElement seriesLineStyle = getPlotGroup().getSeriesLines();
    	if (seriesLineStyle.isVisible())
    	{
    		if (!hasSeriesLines())
    			seriesLinesPainter = new LinePainterBase (m_painter, 1073741840, (short) 15, true, false);
    		seriesLinesPainter.setSegmentLine(seriesLineStyle);
    		// Two segments: one per connector line, filled in by bottom.
    		seriesLinesPainter.setSegmentCount(2);
    	}
    	else
    	if (hasSeriesLines())
    	{
    		seriesLinesPainter.clear();
    		seriesLinesPainter = null;
    	}
    }
    /**
     * The order matters. The first pie's wedges must exist before the second pie lays out, and
     * bottom reads both layouts.
     */
    public void layout (DrawingContext context)
    {
        // See if we need to layout anything.
		PlotInfo info = getPlotInfo();
		if (info.width <= 0 || info.height <= 0)
			return;
		add2PlotPaintRect (context);
		secondarySeries.layout(context);
		bottom();
    }
    void hitTest (SelectionEvent e)
    {
    	super.hitTest (e);
    	secondarySeries.hitTest (e);
    }
	void hitTestLabels (SelectionEvent event)
	{
    	super.hitTestLabels (event);
    	secondarySeries.hitTestLabels (event);
	}
    void drawConnectorLines (DrawingContext context, SelectionEvent e)
    {
    	if (isPaintable() && hasSeriesLines())
    	{
			beginClip (context);
	   		seriesLinesPainter.draw (context, e);
	   		endClip (context);
    	}
    }
    /**
     * Labels are packed in order, first pie then second pie, with no gaps.
     */
    void collectVisibleLabels (VisibleLabelSink list)
    {
        ListBase list2 = list.getLabels();
        list2.setSize (countVisibleLabels(), true);
    
        int index = 0;
        for (int i = 0; i < getSize(); i++)
        {
            PointLabel info = getPointLabelInfo (i);
            if (info.isVisible())
                list2.setObject (index++, info);
        }
        int count = secondarySeries.getSize();
        for (int i = 0; i < count; i++)
        {
            PointLabel info = secondarySeries.getPointLabelInfo (i);
            if (info.isVisible())
                list2.setObject (index++, info);
        }
    }
    private PieDelegate getOuterBounds()
    {
    	return secondarySeries.pieDelegate;
    }
    private DataPoint lastDataPoint()
    {
    	// the first pie's last point: the slice standing for the second pie
    	return getDataPoint(getSize() - 1);
    }
    private boolean hasSeriesLines()
    {
    	return seriesLinesPainter != null;
    }
    
    /**
     * Makes this pie's rectangle a square on its shorter side, kept centred on the other axis, and
     * shrinks it when the size percent exceeds 100. For example, 300 by 200 at 150 gives size 133;
     * y moves by -((133-200)/2) = 33 and x stays. The summary slice's label is laid out only when
     * the second pie has a positive total.
     */
    private void add2PlotPaintRect (DrawingContext context)
    {
		pieDelegate.sizeLabels (context);
		getLayoutInfo().getTile (pieDelegate, context);
		
		MutableBounds r = pieDelegate.m_rect;
		int sizePercent = getPlotGroup().getBOPPOPSizePercent();
		boolean horz = r.height < r.width;
		int size = horz ? r.height : r.width;
		if (sizePercent > 100)
			size = size * 100 / sizePercent;
		if (horz)
			r.setBounds (r.x, r.y - ((size - r.height) / 2), size, size);
		else
			r.setBounds (r.x - ((size - r.width) / 2), r.y, size, size);
		layoutPie (context, true);
		if (getOuterBounds().m_dAbsoluteSeriesYValueTotal > 0)
			layoutLabel (context, getPointLabel (getSize()-1), getWedge (getSize()-1), 0.0);
	}
	/**
	 * Builds segment 0 (p0 to p1) and segment 1 (p2 to p3). It starts from the summary wedge's
	 * chord ends, points 1 and last, and targets the second delegate's rectangle. Point 0 of a
	 * wedge is used as its circle centre.
	 */
	private void bottom()
	{
		if (hasSeriesLines())
		{
			MutableBounds r = pieDelegate.m_rect;
			AxisState wedge = getWedge (getSize()-1);
			PieDelegate primary = getOuterBounds();
			// Lines are computed only when the second pie has value and the summary wedge extends
			// past its rectangle on the left or right; otherwise both segments collapse to this
			// pie's centre.
			if (getOuterBounds().m_dAbsoluteSeriesYValueTotal > 0 && (wedge.getBounds().x < primary.m_rect.x || wedge.getBounds().right() > primary.m_rect.right()))
			{
				IntPoint p0 = m_painter.getGlobalPoint();
				IntPoint p1 = m_painter.getGlobalPoint();
				IntPoint p2 = m_painter.getGlobalPoint();
				IntPoint p3 = m_painter.getGlobalPoint();
				int p0x = wedge.xpoints[1];
				int p2x = wedge.xpoints[wedge.npoints-1];
				int p0y = wedge.ypoints[1];
				int p2y = wedge.ypoints[wedge.npoints-1];
				boolean left = wedge.getBounds().x < primary.m_rect.x;
				p0.x = p0x;
				p2.x = p2x;
				p0.y = p0y;
				p2.y = p2y;
				p1.x = isBarGroup() ? left ? primary.m_rect.x          : primary.m_rect.right()
				                    : primary.m_rect.midX();
				p3.x = p1.x;
				p1.y = isBarGroup() ? primary.m_rect.y      : primary.m_rect.midY();
				p3.y = primary.m_rect.bottom();
				
				// Perform initial tangent line calculations.  Check to see if the first or last 
				// point lies between the circles, if so, we need to use the cord endpoints as
				// the approximation.
				
				// Now we need to check for secondary pie exploded slices.
				// If the slice's explosion % is > 0, perform a tangent line 
				// calculation for that wedge.
				ExtraPieSeriesInfo nested = getExtraSeriesInfo();
				int nestedExplosion = nested.getPlot().getExplosionForLayout();
				int innerX = wedge.xpoints[0];
				int innerY = wedge.ypoints[0];
				// Radius reduced for explosion, r - r*e/(e+100). For example, a half-width of 100
				// and an explosion of 25 gives 100 - 20 = 80.
				int innerWidth = nestedExplosion <= 0 ? r.halfWidth() : r.halfWidth() - (r.halfWidth() * (nestedExplosion)/(nestedExplosion + 100)); 
				if (isBarGroup())
				{
					// If the wedge centre lies horizontally within the bar's span, all four points
					// collapse to this pie's centre, so the lines degenerate to dots.
					if (wedge.xpoints[0] >= primary.m_rect.x && wedge.xpoints[0] <= primary.m_rect.right())
					{
						p3.x = p1.x = p2.x = p0.x = r.midX();
						p3.y = p1.y = p2.y = p0.y = r.midY();
					}
					else
					{
						PieGeometry.getTangentLineBetween2Circles (innerX, innerY, p1.x, p1.y, innerWidth/*radius*/, 0, left, p0, p1);
						PieGeometry.getTangentLineBetween2Circles (innerX, innerY, p3.x, p3.y, innerWidth/*radius*/, 0,!left, p2, p3);
						// Tangent points outside the wedge's bounds are unusable, so the chord
						// ends are restored.
						if (!wedge.getBounds().contains (p0.x, p0.y) || !wedge.getBounds().contains (p2.x, p2.y))
						{
							// reset p0 and p2 to original values
							p0.x = p0x;
							p2.x = p2x;
							p0.y = p0y;
							p2.y = p2y;
						}
					}
				}
				else
				{
					int x = primary.m_rect.midX(),
						 y = primary.m_rect.midY();
					int outerWidth = nestedExplosion <= 0 ? primary.m_rect.halfWidth() : primary.m_rect.halfWidth() - (primary.m_rect.halfWidth() * (nestedExplosion)/(nestedExplosion + 100));
					// Past the right edge, tangents run from the chord end points, treated as
					// zero-radius circles.
					if (wedge.getBounds().right() > primary.m_rect.right())
					{
						PieGeometry.getTangentLineBetween2Circles (p0.x, p0.y, x, y, 0, outerWidth, left,p0, p1);
						PieGeometry.getTangentLineBetween2Circles (p2.x, p2.y, x, y, 0, outerWidth,!left,p2, p3);
					}
					else
					{
						PieGeometry.getTangentLineBetween2Circles (innerX, innerY, x, y, innerWidth, outerWidth, left,p0, p1);
						PieGeometry.getTangentLineBetween2Circles (innerX, innerY, x, y, innerWidth, outerWidth,!left, p2, p3);
						if (!wedge.getBounds().contains (p0.x, p0.y) || !wedge.getBounds().contains (p2.x, p2.y))
						{
							// reset p0 and p2 to original values
							p0.x = p0x;
							p2.x = p2x;
							p0.y = p0y;
							p2.y = p2y;
							PieGeometry.getTangentLineBetween2Circles (p0.x, p0.y, x, y, 0, outerWidth, left,p0, p1);
							PieGeometry.getTangentLineBetween2Circles (p2.x, p2.y, x, y, 0, outerWidth,!left,p2, p3);
						}
					}
					// When slices are exploded, each exploded slice of the second pie is checked
					// for whether a connector endpoint angle lies in its sweep. If so, the line is
					// re-aimed at that slice's own centre.
					if (getPlot().isAnyExploded())
					{
						// The angles run from -180 to 180; each is taken into a wedge's own
						// turn (its start to start + 360) before it is compared with the wedge.
						double p1Angle = PieGeometry.getAngle (p1.x, p1.y, x, y);
						double p3Angle = PieGeometry.getAngle (p3.x, p3.y, x, y);
						double startAngle = 0, sweepAngle;
						double layoutPieStartAngle = nested.getStartAngleForLayout();
						
						// get the data points that the second series really considers for layout.
						ValueList values = nested.getPlotValues(false);
						for (int i = 0; i < nested.getSize(); i++)
			            {
							// Sweeps use the second delegate's total and accumulate from its
							// layout start angle.
							sweepAngle = 360 * (Math.abs(values.getValue(i).getYValue()) / primary.m_dAbsoluteSeriesYValueTotal);
							double start = layoutPieStartAngle;
							double end   = layoutPieStartAngle + sweepAngle;
							// AxisState start and end are normalized so a wedge crossing 360 has a
							// negative start and an end below 360.
							if (start >= 360)
							{
								start %= 360;
								end %= 360;
							}
							// For example, start 350 with a sweep of 30 gives end 380, which
							// becomes start -10 and end 20.
							if (end >= 360)
							{
								start -= 360;
								end %= 360;
							}
							if (nestedExplosion > 0 || nested.getDataPoint(i).getExplosionForLayout() > 0)
							{
								boolean found = false;
								// Tests whether the angle lies in [start, end] using its
								// non-negative offset from start. For example, start -30, end 40
								// and an angle of 350 give an offset of 20, and -10 <= 40, so it
								// is inside.
								if (start + ((p1Angle - start) % 360 + 360) % 360 <= end)
								{
									int pa0x, pa0y;
									AxisState rgn = nested.getWedge(i);
									pa0x = rgn.xpoints[0];
									pa0y = rgn.ypoints[0];
									PieGeometry.getTangentLineBetween2Circles (p0.x, p0.y, pa0x, pa0y, 0, outerWidth, left, p0, p1);
									found = true;
									if (!rgn.getBounds().contains (p1.x, p1.y))
									{
										p1.x = left ? rgn.xpoints[1] : rgn.xpoints[rgn.npoints-1];
										p1.y = left ? rgn.ypoints[1] : rgn.ypoints[rgn.npoints-1];
									}
								}
								if (start + ((p3Angle - start) % 360 + 360) % 360 <= end)
								{
									int pa0x, pa0y;
									AxisState rgn = nested.getWedge(i);
									pa0x = rgn.xpoints[0];
									pa0y = rgn.ypoints[0];
									PieGeometry.getTangentLineBetween2Circles (p2.x, p2.y, pa0x, pa0y, 0, outerWidth, !left, p2, p3);
									if (!rgn.getBounds().contains (p3.x, p3.y))
									{
										// Which wedge corner p3 falls back to also depends on
										// whether p1 was already re-aimed in this slice.
										p3.x = left && !found ? rgn.xpoints[rgn.npoints-1] :rgn.xpoints[1];
										p3.y = left && !found ? rgn.ypoints[rgn.npoints-1] :rgn.ypoints[1];
									}
								}
							}
			                layoutPieStartAngle += sweepAngle;
						}
					}
				}
				seriesLinesPainter.setSegmentPoints (0, p0.x, p0.y, p1.x, p1.y);
				seriesLinesPainter.setSegmentPoints (1, p2.x, p2.y, p3.x, p3.y);
				// Returns the four points borrowed above; the else branch borrows none.
				m_painter.releaseGlobalPoints (4);
			}
			else	
			{
				int x = r.midX(),
					 y = r.midY();
				seriesLinesPainter.setSegmentPoints (0, x, y, x, y);
				seriesLinesPainter.setSegmentPoints (1, x, y, x, y);
			}
		}
	}
/*****************************************************************************
 ****************** superclass method overrides                        *******
 ****************************************************************************/
	public SelectionDraggable createSelectionDraggable (SelectionTool m_target, DataPointInfo pointInfo)
	{
		return super.createSelectionDraggable (m_target, pointInfo);
	}
    /**
     * Includes the second pie; it is called with false so its own lookup adds only its part.
     */
    public void getSelectionRgn (Region list)
    {
		getSelectionRgn (list, true);
    }
    public void getSelectionRgn4DataPoint (Region list, int i)
    {
    	super.getSelectionRgn4DataPoint (list, i);
    }
	public boolean isDataPointSelectionDraggable()
	{
		return super.isDataPointSelectionDraggable();
	}
}
