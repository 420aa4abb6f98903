/*
 * A selectable item made of a growable list of rectangles over a stock chart group, paired with a
 * backdrop. Without a drawing context, drawOrSelect hit-tests the rectangles or defers to API
 * selection; with one, it paints them all with the backdrop's line and fill. Format, delete and
 * selected-item requests go to the backdrop set by setPlot, which also empties the list.
 */
package chart;

import app.codec.ListBase;
import app.geometry.DrawingContext;
import app.geometry.MutableBounds;
import app.geometry.Region;
import com.mirafen.CellException;

class RectSelection implements SelectableItem {

private short checkAPISelection;
private ListBase clear;
private BackDrop plot;
private StockChartGroup chart;

RectSelection(StockChartGroup chart, short checkAPISelection) {
	this.chart = chart;
	this.checkAPISelection = checkAPISelection;
	Class mutableBoundsClass2 = mutableBoundsClass;
	// The element class is looked up once and cached in a static field shared by all instances.
	if (mutableBoundsClass2 == null) {
		mutableBoundsClass2 = new MutableBounds[0].getClass().getComponentType();
		mutableBoundsClass = mutableBoundsClass2;
	}
	this.clear = new ListBase(mutableBoundsClass2);
}

MutableBounds addRect(int x, int y, int w, int h) {
	int index = getRectCount();
	// Growing the list by one keeps the existing rectangles and fills the new slot, which is then
	// set in place and returned.
	resizeRects(index + 1);
	MutableBounds rect = getRect(index);
	rect.setBounds(x, y, w, h);
	return rect;
}

public void clear() {
	this.clear.clear();
}

public Object getSelectedItem() {
	return this.plot;
}

public String getSelectedTip() {
	// The tip string id depends on whether the selection type is 17.
	return getPainter().getRscString(getBrush() ? 1073741851 : 1073741852);
}

public short getSelectedType() {
	return this.checkAPISelection;
}

void drawOrSelect(DrawingContext dc, SelectionEvent si) {

	if (dc == null) {
		// With no drawing context the call is a hit test: the first rectangle containing the event
		// point selects this item.
		if (!si.isAPIMode()) {
			int n = getRectCount();
			for (int i = 0; i < n; i++)
				if (getRect(i).contains(si.m_x, si.m_y)) {
					si.setNewSelectable(this);
					break;
				}
		} else {
			si.checkAPISelection(this);
		}
	} else {

		dc.setPen(this.plot.getLineStyle());
		boolean brush = getBrush();
		dc.setFill(this.plot.getFill().getBrush(brush ? 1 : 0));
		int n = getRectCount();
		for (int i = 0; i < n; i++)
			ChartPainter.drawRect(dc, getRect(i), true);
	}
}

int getRectCount() {
	return this.clear.getSize();
}

MutableBounds getRect(int n) {
	return (MutableBounds) this.clear.getObject(n);
}

void setPlot(BackDrop plot) {
	this.plot = plot;
	resizeRects(0);
}

void reset() {
	resizeRects(0);
}

private void resizeRects(int newSize) {
	int currentSize = getRectCount();
	if (currentSize != newSize) {
		this.clear.setSize(newSize, false);
		for (int i = currentSize; i < newSize; i++)
			if (this.clear.getObject(i) == null)
				this.clear.setObject(i, new MutableBounds());
	}
}

private ChartPainter getPainter() {
	return this.chart.getPainter();
}

private boolean getBrush() {
	return this.checkAPISelection == 17;
}

static Class mutableBoundsClass;

public SelectionDraggable createSelectionDraggable(SelectionTool controller) {
	return null;
}

public void delete() {
	this.plot.delete();
}

public void getAPISelectionParams(int[] targetTypeAndIndex) {
}

public void getSelectionRgn(Region region) {
	int n = getRectCount();
	while (n-- > 0)
		SelectionEvent.addRectCorners(region, getRect(n));
}

public SeriesFormat getSelectedFormat() {
	return this.plot.getFormat();
}

public boolean isSelectionDraggable() {
	return false;
}

public boolean isSelectionPaintable() {
	return this.chart.getPlotGroupInfo().isStockOpenCloseBarsVisible();
}

public void setSelectedFormat(SeriesFormat format) throws CellException {
	this.plot.setFormat(format);
}

}
