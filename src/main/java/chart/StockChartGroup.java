package chart;

import app.codec.ListBase;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;

/**
 * Lays out the drop lines, high-low lines and up/down bars of the stock
 * series that belong to one axis layout.
 */
class StockChartGroup
{
	private AxisLayoutBase owner;
	private LinePainterBase dropLines;
	private LinePainterBase highLowLines;
	private RectSelection upBars;
	private RectSelection downBars;
	private boolean showDropLines;
	private boolean showHighLowLines;
	private boolean showUpDownBars;
	private ListBase seriesList; 				// member list of series

	StockChartGroup(AxisLayoutBase parent)
	{
		owner = parent;
		Class lmsClass = lineMarkerSeriesClass;

		if (lmsClass == null)
		{
			lmsClass = new LineMarkerSeries[0].getClass().getComponentType();
			lineMarkerSeriesClass = lmsClass;
		}

		seriesList = new ListBase(lmsClass);
		// Each painter is tied to its own resource number and element code.
		dropLines = new LinePainterBase(owner.m_painter, 1073741839, (short) 16, true, false);
		highLowLines = new LinePainterBase(owner.m_painter, 1073741841, (short) 14, true, false);
		upBars = new RectSelection(this, (short) 17);
		downBars = new RectSelection(this, (short) 18);
	}

	void draw(DrawingContext gr, SelectionEvent selInfo)
	{
		if (isAnyShown())
		{
			// clip to the group area while drawing
			beginClip(gr);

			if (showDropLines)
				dropLines.draw(gr, selInfo);

			if (showHighLowLines)
				highLowLines.draw(gr, selInfo);

			if (showUpDownBars)
			{
				upBars.drawOrSelect(gr, selInfo);
				downBars.drawOrSelect(gr, selInfo);
			}

			endClip(gr);
		}
	}


	/*
	 * Support methods
	 */
	ChartPainter getPainter()
	{
		return owner.m_painter;
	}

	private AxisGroup getLayoutBase()
	{
		return owner.owner;
	}
	private MutableBounds getClipBounds()
	{
		return getLayoutBase().bounds;
	}

	PlotGroup getPlotGroupInfo()
	{
		return firstSeries().getPlotGroup();
	}

	// collects the series and decides which stock elements are shown
	void update()
	{
		// All flags are cleared first, so any branch that is not taken leaves that element hidden
		// and its data cleared.
		showUpDownBars = false;
		showHighLowLines = false;
		showDropLines = false;

		if (owner.m_axis.doStockOptions())
		{
			collectGroups();

			int level = getSeriesCount();
			if (level > 0)
			{
				// high-low lines and open-close bars need more than one series
				PlotGroup tb = getPlotGroupInfo();

				ChartElement stkDropLines = tb.getStockDropLines();
				ChartElement stkHighLowLines = tb.getStockHighLowLines();
				OpenCloseBars stkUpBars = tb.getStockUpBars();
				OpenCloseBars stkDownBars = tb.getStockDownBars();

				dropLines.setSegmentLine(stkDropLines);
				highLowLines.setSegmentLine(stkHighLowLines);
				upBars.setPlot(stkUpBars);
				downBars.setPlot(stkDownBars);

				int dataCount = getPointCount();
				if (stkDropLines.isVisible())
				{
					dropLines.setSegmentCount(dataCount);
					showDropLines = true;
				}
				// With a single series only drop lines are possible.
				if (level > 1)
				{
					if (stkHighLowLines.isVisible())
					{
						highLowLines.setSegmentCount(dataCount);
						showHighLowLines = true;
					}
					showUpDownBars = tb.isStockOpenCloseBarsVisible();
				}
			}
		}

		if (!showDropLines)
			dropLines.clear();

		if (!showHighLowLines)
			highLowLines.clear();

		if (!showUpDownBars)
		{
			upBars.clear();
			downBars.clear();
		}

		// The series list is kept only while something is shown, so draw and drawLines may use
		// firstSeries().
		if (!isAnyShown())
			seriesList.clear();
	}

	// computes the line ends and bar bounds for every data point
	void drawLines(DrawingContext gr)
	{
		if (isAnyShown())
		{
			if (showUpDownBars)
			{
				upBars.reset();
				downBars.reset();
			}

			int dataCount = getPointCount();
			int nullValue = owner.getPointOfIntersection();

			for (int i = 0; i < dataCount; ++i)
			{
				// Both extremes start at the intersection point; a point where no series has a
				// value gives a zero-length line there.
				int ssY = nullValue;
				int ebY = nullValue;
				int lastRecv = -1;	// value of the first series
				int lastExch = -1;	// value of the last series
				int firstL = 1;

				int level = getSeriesCount();
				for (int series = 0; series < level; ++series)
				{
					int y = getY(series, i);
					// -1 marks a missing value for this series at this point.
					if (y != -1)
					{
						lastExch = y;

						if (firstL != 0)
						{
							lastRecv = lastExch;
							ebY = lastExch;
							ssY = lastExch;
							firstL = 0;
						}
						else
						{
							// Example: values 40, 10 and 25 give ssY 10, ebY 40, lastRecv 40
							// (first series) and lastExch 25 (last series).
							ssY = Math.min(ssY, lastExch);
							ebY = Math.max(ebY, lastExch);
						}
					}
				}
				int xp = getX(i);

				// drop lines span the values and the intersection point
				if (showDropLines)
					dropLines.setSegmentPoints(i, xp, Math.min(ssY, Math.min(ebY, nullValue)), xp,
						Math.max(ssY, Math.max(ebY, nullValue)));

				// high-low lines span the lowest and highest value
				if (showHighLowLines)
					highLowLines.setSegmentPoints(i, xp, ssY, xp, ebY);


				if (showUpDownBars)
				{
					// open/close bars
					if (lastRecv != -1 && lastExch != -1)
					{
						double barW = getBarWidth(gr, i);
						int barX = (int)(xp - barW / 2.0);
						int barY = lastRecv;
						int barH = Math.abs(lastExch - lastRecv);

						// On a reversed axis barY and lastExch swap, which flips which bar list
						// the point goes to.
						if (owner.m_bReversed)
						{
							int temp = barY;
							barY = lastExch;
							lastExch = temp;
						}

						MutableBounds barB;
						// In pixels, the larger y lies lower, so barY > lastExch selects the up
						// bars.
						if (barY > lastExch)
						{
							barB = upBars.addRect(barX, lastExch, (int)barW, barH);
						} else
						{
							barB = downBars.addRect(barX, barY, (int)barW, barH);
						}
						MutableBounds clipB = getClipBounds();

						// bar in left side stuck out?
						int left = clipB.x - barB.x;
						if (left > 0)
							barB.moveX(left);

						// bar in right side stuck out?
						int right = barB.right() - clipB.right() + 1;
						if (right > 0)
							barB.width -= right;
					}
				}
			}
		}
	}

	// search through all series in this grouping and add them
	// to our internal list of series
	private void collectGroups()
	{
		seriesList.setSize(0, false);

		MultiAxisSeries plots = getOwnerLayout();
		int count = plots.getSize();

		for (int i = 0; i < count; ++i)
		{
			PointRenderer plot = plots.getPointSeriesInfo(i);
			Series osd = plot.m_series;

			// Only series of type 1 that are mapped to this axis layout join the group.
			if (osd.getType() == 1)
			{
				// make sure we really assigned this series
				// to this axis!
				if (plots.getTrendFor(osd) == owner)
					seriesList.add(plot);
			}
		}
	}

	private LineMarkerSeries firstSeries() { return getSeries(0); }
	private int getPointCount()
	{
		return isValueScale() ? firstSeries().getSize() :
			getAxisLayout().m_scale.getValueCount();
	}


	private double getBarWidth(DrawingContext gr, int i)
	{
		if (isValueScale())
		{
			// On a value scale the bar width is fixed and comes from the painter.
			return getPainter().m_iX144;
		}

		// pack the bar between series, depending on the gap ratio
		double tics = getAxisLayout().getLengthOfDivision(i);
		// Example: a division of 60 with a gap ratio of 50 gives 60 / 1.5 = 40.
		return (tics / (1 + (getPlotGroupInfo().getXGapRatio() / 100.0)));
	}


	private int getSeriesCount() { return seriesList.getSize(); }
	private LineMarkerSeries getSeries(int i) { return (LineMarkerSeries)seriesList.getObject(i); }
	private int getX(int i)
	{
		return isValueScale() ? firstSeries().getMarkerX(i) :
			getAxisLayout().getPointOfValue(i, false);
	}
	private int getY(int series, int point)
	{
		// get Y-value for one series point
		return isValueScale() ? getSeries(series).getMarkerY(point) :
			getSeries(series).getMarkerYAtCategory(point);
	}


	// return true if any stock element is shown
	private boolean isAnyShown()
	{
		return showDropLines || showHighLowLines || showUpDownBars;
	}
	private boolean isValueScale() { return getAxisLayout().m_axis.isValueScale(); }
	private AxisLayoutBase getAxisLayout() { return getLayoutBase().primaryAxis; }

	// restore the clip saved by beginClip()
	private void endClip(DrawingContext gr)
	{
		// Null contexts are allowed, so layout can run without drawing.
		if (gr != null)
			gr.restoreClip();
	}

	private MultiAxisSeries getOwnerLayout() { return owner.getOwnerLayout(); }

	private void beginClip(DrawingContext gr)
	{
		if (gr != null)
		{
			// clip to the group area
			gr.saveClip();
			gr.clip(getClipBounds());
		}
	}


	static Class lineMarkerSeriesClass;
}
