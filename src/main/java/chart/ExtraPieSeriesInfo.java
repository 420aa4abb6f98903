/*
 * Lays out and draws the secondary chart of a pie-of-pie series, either a stacked bar or a smaller
 * pie. It is linked to the parent PieOfPieSeries, and start angle and selection comparison are
 * passed to that parent. Layout places its bounds to the right of the parent pie's rectangle. The
 * plot group's gap ratio sets the spacing, and its size percent sets the size. Bar slices are
 * stacked as rectangles whose heights follow each value's share of the absolute total. With no
 * positive total, only the first wedge is drawn, with a pattern fill, and point dragging is
 * disabled.
 */
package chart;

import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.FillStyle;
import app.geometry.Polygon;
import app.geometry.Region;

class ExtraPieSeriesInfo extends PieSeries {

    private PieOfPieSeries seriesInfo;
    private FillStyle fillPattern;

    ExtraPieSeriesInfo(ChartPainter painter, PieOfPieSeries seriesInfo) {
        super(painter, false);
        this.seriesInfo = seriesInfo;
    }

    @Override
    public boolean checkType(Series series) {
        // Accepts the same type code that PieGroupPlot maps to PieOfPieSeries.
        return series.getType() == 10;
    }

    @Override
    public int getStartAngleForLayout() {
        return seriesInfo.getStartAngleForLayout();
    }

    @Override
	public void compareDataLabelGUISelection(SelectionEvent od, PointLabel ni) {
        seriesInfo.compareDataLabelGUISelection(od, ni);
	}

    @Override
    public void compareGUISelection(SelectionEvent od, DataPointInfo ri) {
        seriesInfo.compareGUISelection(od, ri);
    }

	@Override
    public void draw(DrawingContext l_) {
        if (pieDelegate.m_dAbsoluteSeriesYValueTotal > 0) {
            super.draw(l_);
        }
        else {
            // no positive total: draw the first shape with a fixed fill pattern
            l_.setPen(getDataPoint(0).getBackDrop().getLineStyle());
            // The pattern fill is created on first use and reused by later draws.
            if (fillPattern == null) {
                fillPattern = new FillStyle();
                fillPattern.setPattern(13);
            }
            l_.setFill(fillPattern);
            // For a bar group the wedge is a polygon, so it is filled as one.
            if (isBarGroup()) {
                ChartPainter.fillPolygon(l_,(Polygon)getWedge(0));
            }
            else {
                ChartPainter.fillShape(l_,getWedge(0));
            }
        }
    }

    @Override
    public void layout(DrawingContext l_) {
        if (isBarGroup()) {
            layoutSlices(l_);
        }
        else {
            adjustLabels4BestFit(l_);
        }
    }

    private int getGapRatio() {
		return getPlotGroup().getBOPPOPGapRatio();
	}

	private int getSizePercent() {
		return getPlotGroup().getBOPPOPSizePercent();
	}

	private void layoutSlices(DrawingContext l_) {
		int gapRatio = getGapRatio();
		int sizePercent = getSizePercent();
        this.pieDelegate.sizeLabels(l_);
        MutableBounds pieBounds = this.pieDelegate.m_rect;
        MutableBounds bopBounds = this.seriesInfo.pieDelegate.m_rect;
        PlotInfo plot = getPlotInfo();
        // The bar starts after a gap of the parent's width times gapRatio / 400. Example: parent
        // right 300, width 200, gapRatio 100, gives x = 350.
        int x = bopBounds.right() + bopBounds.width * gapRatio / 400;
        // Up to 100 percent, the height is the parent width scaled by sizePercent and centred on
        // it, so 200 at 75 percent gives height 150 and y = parent y + 25. Above 100 percent, the
        // full plot height is used, and the width always reaches the plot's right edge minus 1.
        pieBounds.setBounds(x,
            sizePercent <= 100? bopBounds.y + (bopBounds.width - bopBounds.width * sizePercent / 100) / 2 : plot.y,
            plot.right() - x - 1,
            sizePercent <= 100? bopBounds.width * sizePercent / 100 : plot.height);
        MutableBounds gr = m_painter.getGlobalRectangle();
        ValueList dataPoints = getPlotValues(false);
        int w = pieBounds.width;
        int aX = pieBounds.x;
        int aY = pieBounds.y;
        double total = this.pieDelegate.m_dAbsoluteSeriesYValueTotal;
        if (total > 0) {
            // Slices stack from top to bottom, and the last slice takes whatever height remains,
            // so truncation leaves no gap. Example: height 100 and three equal values gives 33, 33
            // and 34.
            for (int k = 0; k < getSize(); k++) {
                double sliceValue = Math.abs(dataPoints.getValue(k).getYValue());
                double percent = sliceValue / total;
                int h = k != getSize() - 1? (int)(pieBounds.height * percent) : pieBounds.bottom() - aY;
                AxisState slice = getWedge(k);
                gr.setBounds(aX, aY, w, h);
                slice.set(gr);
                aY += h;
                PieDataLabel dataLabel = getPointLabel(k);
                // The label angle runs from the bar's centre to the middle of the slice's right
                // edge.
                double sliceAngle = PieGeometry.getAngle(gr.right(), gr.midY(), pieBounds.midX(), pieBounds.midY());
                layoutLabel(l_, dataLabel, slice, sliceAngle);
                this.pieDelegate.checkPrevAndNextLabels(dataLabel, k, dataLabel.getCurrentPosition() != 9);
            }
            this.pieDelegate.adjustLabels4BestFit(true);
        }
        else {
            // With no positive total, a single slice fills the whole bar for data point 0.
            AxisState slice = getWedge(0);
            gr.setBounds(aX, aY, w, pieBounds.height);
            slice.set(gr);
            PieDataLabel label = getPointLabel(0);
            layoutLabel(l_, label, slice, 0);
        }
        // The global rectangle is a shared scratch object, so it is handed back once layout is
        // done.
        m_painter.releaseGlobalRectangle();
	}

	private void adjustLabels4BestFit(DrawingContext l_) {
		int gapRatio = getGapRatio();
		int sizePercent = getSizePercent();
	    this.pieDelegate.sizeLabels(l_);
	    MutableBounds pieBounds = this.pieDelegate.m_rect;
	    MutableBounds bopBounds = this.seriesInfo.pieDelegate.m_rect;
	    PlotInfo plot = getPlotInfo();
	    // The pie uses half the bar's divisor for the gap, and its width equals its height, so its
	    // bounds are square.
	    int x = bopBounds.right() + bopBounds.width * gapRatio / 200;
	    pieBounds.setBounds(x,
	        sizePercent <= 100? bopBounds.y + (bopBounds.width - bopBounds.width * sizePercent / 100) / 2 : plot.y,
	        sizePercent <= 100? bopBounds.width * sizePercent / 100 : plot.height,
	        sizePercent <= 100? bopBounds.width * sizePercent / 100 : plot.height);
	    layoutPie(l_, false);
	}

	@Override
	public SelectionDraggable createSelectionDraggable(SelectionTool target, DataPointInfo info) {
		return super.createSelectionDraggable(target, info);
	}

    @Override
    public void getSelectionRgn(Region rgn) {
        getSelectionRgn(rgn, true);
    }

	public void getSelectionRgn(Region rgn, boolean forParent) {
        if (isBarGroup()) {
            // Adds each bar slice's bounds, counting down from the last data point.
            for (int i = getSize(); i-- > 0;) {
                SelectionEvent.addRectMid(rgn, getDataPointPolygon(i).getBounds());
            }
        } else {
            super.getSelectionRgn(rgn);
        }
        // With forParent true, the parent series adds its own region too, through its two-argument
        // overload called with false.
        if (forParent) {
            this.seriesInfo.getSelectionRgn(rgn, false);
        }
    }

	@Override
	public void getSelectionRgn4DataPoint(Region rgn, int dataPoint) {
        if (isBarGroup()) {
            SelectionEvent.addRectRegion(rgn, getDataPointPolygon(dataPoint).getBounds());
        }
        else {
            super.getSelectionRgn4DataPoint(rgn, dataPoint);
        }
	}

    @Override
    public boolean isDataPointSelectionDraggable() {
        // Data points can be dragged only when the series has a positive absolute total.
        if (this.pieDelegate.m_dAbsoluteSeriesYValueTotal > 0) {
            return super.isDataPointSelectionDraggable();
        }
        return false;
    }

}
