/*
 * Lays out and draws the plot group for chart types 11 and 12 over one or more Y axes, each with
 * its own YAxisLayer. init sizes the layer list to the plot's Y axis count and binds each layer to
 * its axis. layout prepares every layer, then lays out series and layers only if every layer is
 * paintable. Drawing runs three passes over the layers, around the backdrop, series selection,
 * data points and labels.
 */
package chart;

import app.codec.NestedArray;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;

class YAxisGroup extends PlotInfo {

private NestedArray axes;
private MutableBounds bounds;

YAxisGroup(ChartPainter painter) {
	super(painter);
	axes = new NestedArray(jdClass != null ? jdClass : (jdClass = new YAxisLayer[0].getClass().getComponentType()));
	bounds = new MutableBounds();
	}

public void add2PlotPaintRect(MutableBounds r) {
	super.add2PlotPaintRect(r);
	for(int i = getAxisCount(); i-- > 0; )
		getAxis(i).addToPlotPaintRect(r);
	}

public boolean checkType(short type) {
	return type == 11 ||
	       type == 12;
	}

public SeriesRenderer createSeriesInfo(short type) {
	return type == 11 ? new MarkerPlotLayer(m_painter) :
	       type == 12 ? new PolylineSeriesInfo(m_painter) : null;
	}

public void drawElements(DrawingContext dc, SelectionEvent si) {
	// For type 11 the middle layer pass runs before the series selection is drawn; for other types
	// it runs after.
	boolean plotPaintRect = add2PlotPaintRect();

	if(dc != null)
		drawBackDrop(dc);

	getAxisLabelInfoCount(dc, si);

	if(plotPaintRect)
		getAxisLabelInfo(dc, si);

	drawSeriesSelection(dc, si);

	if(!plotPaintRect)
		getAxisLabelInfo(dc, si);

	drawDataPoints(dc, si);

	drawDataLabelLines(dc, si);

	drawDataPointLabels(dc, si);

	getChartType(dc, si);
	}

public void init() {
	super.init();
	Plot plotArea = getPlot();

	int count = plotArea.getYAxisCount();
	int axisCount = getAxisCount();
	if(axisCount != count)
		{
		// Existing layers are kept and only new slots get fresh layers. Every layer, old or new,
		// is then bound to the plot's axis at the same index.
		axes.setSize(count, true);
		for(int i = axisCount; i < count; i++)
			axes.setObject(i, new YAxisLayer(m_painter));
		}
	for(int i = 0; i < count; i++)
		getAxis(i).setAxis(plotArea.getYAxis(i));
	}

public boolean isPaintable() {
	for(int i = 0, count = getAxisCount(); i < count; i++)
		if(!getAxis(i).isPaintable())
			return false;
	return true;
	}

public void layout(DrawingContext dc) {
	getMainAxisLabelLevelInfo(dc);
	if(isPaintable())
		{
		layoutSeries(dc);
		for(int i = 0, count = getAxisCount(); i < count; i++)
			getAxis(i).layout(dc);
		}
	}

public void preLayoutAutoLast(DrawingContext dc) {
	bounds.setBounds(this);
	drawBackDrop(true);
	}

// shrinks the area so that the axis labels fit, at most 35% of each side
void layoutAxisLabels(RadarAxis rAxis) {
	if(!m_painter.m_bAutoLayout)
		return;
	if(!rAxis.m_bVisible || !rAxis.m_bLabelsVisible)
		drawBackDrop(true);
	else
		{
		drawBackDrop(false);
		int w = 0;
		int h = 0;
		AxisLabelLevelInfo labelLevelInfo = rAxis.getMainAxisLabelLevelInfo();
		for(int i = 0, count = labelLevelInfo.getAxisLabelInfoCount(); i < count; i++)
			{
			TickLabel labelInfo = labelLevelInfo.getAxisLabelInfo(i);
			w = Math.max(w, labelInfo.width + m_painter.m_iX144);
			h = Math.max(h, labelInfo.height + m_painter.m_iY144);
			}
		// For example, a width of 1000 caps w at 1000*35/100 = 350, even when the widest label
		// plus m_iX144 is larger.
		w = Math.min(w, width * 35/100);
		h = Math.min(h, height * 35/100);
		if(w != 0 || h != 0)
			{
			grow(-w, -h);
			view2Model();
			}
		ChartPainter.resetModelPosition(this);
		}
	}

YAxisLayer getAxis(int index) {
	return (YAxisLayer)axes.getObject(index);
	}

YAxisLayer getAxisFor(Series rd) {
	return getAxis(rd.getYAxisIndex());
	}

int getAxisCount() {
	return axes.getSize();
	}

YAxisLayer getFirstAxis() {
	return getAxis(0);
	}

boolean isFirstAxis(YAxisLayer yaxis) {
	return yaxis == getFirstAxis();
	}

boolean add2PlotPaintRect() {
	return getChartType() == 11;
	}

private void drawBackDrop(boolean resetModelPos) {
	// Restores the bounds saved by preLayoutAutoLast, so that must run first. It then insets them
	// by m_iX72 + m_iX36 horizontally and m_iY72 + m_iY36 vertically.
	setBounds(bounds);
	grow(-(m_painter.m_iX72 + m_painter.m_iX36),
	     -(m_painter.m_iY72 + m_painter.m_iY36));
	if(resetModelPos)
		ChartPainter.resetModelPosition(this);
	}

private void getAxisLabelInfo(DrawingContext dc, SelectionEvent si) {
	for(int i = 0, count = getAxisCount(); i < count; i++)
		getAxis(i).drawMiddlePass(dc, si);
	}

private void getAxisLabelInfoCount(DrawingContext dc, SelectionEvent si) {
	for(int i = 0, count = getAxisCount(); i < count; i++)
		getAxis(i).drawFirstPass(dc, si);
	}

private void getChartType(DrawingContext dc, SelectionEvent si) {
	for(int i = 0, count = getAxisCount(); i < count; i++)
		getAxis(i).drawLastPass(dc, si);
	}

private void getMainAxisLabelLevelInfo(DrawingContext dc) {
	for(int i = 0, count = getAxisCount(); i < count; i++)
		getAxis(i).prepareLayout(dc);
	}

static Class jdClass;

}
