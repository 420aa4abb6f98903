/*
 * Acts as a selectable chart surface built on a cube, whose role depends on the render context.
 * When the context is not DC2 it paints nothing and only takes part in selection. In API mode it
 * defers to the event, and otherwise it hit-tests the event's point. On DC2 it paints normally.
 * setItem supplies the backdrop whose fill and line style it paints with, and format changes and
 * deletion are forwarded to that backdrop.
 */
package chart3d;

import app.codec.CopyContext;
import app.codec.CopySource;
import app.codec.Copyable;
import app.geometry.Region;
import chart.ChartPainter;
import chart.BackDrop;
import chart.SelectionDraggable;
import chart.SelectionEvent;
import chart.SelectionTool;
import chart.SeriesFormat;
import com.mirafen.CellException;
import geometry.Cube;
import geometry.GraphicsState;
import geometry.RenderContext;

class SelectableSurface extends Cube implements chart.SelectableItem {

	private ChartPainter db;
	private BackDrop item;
	/**
	 * The value 20 marks API selection, which changes both the brush and the tip. The value is
	 * also returned as the selected type.
	 */
	private short checkAPISelection;

	SelectableSurface(ChartPainter db, short t) {
		this.db = db;
		checkAPISelection = t;
	}

	public Copyable newInstance(CopyContext context) {
		throw new UnsupportedOperationException();
	}

	public void copy(CopySource source, CopyContext context) {
		throw new UnsupportedOperationException();
	}

	public void drawFill(RenderContext rc, SelectionEvent si) {
		// In API mode the event decides selection itself, so contains is never called.
		if (!rc.isDC2()) {
			if (si.isAPIMode())
				si.checkAPISelection(this);
			else if (contains(si.m_x, si.m_y))
				si.setNewSelectable(this);
		}
		else {
			super.drawFill(rc);
		}
	}

	public void drawPen(RenderContext rc) {
		// Nothing is stroked during the selection pass.
		if (rc.isDC2())
			super.drawPen(rc);
	}

	void setItem(BackDrop item) {
		// This must be called before delete or the format and item accessors, since they
		// dereference item.
		this.item = item;
		GraphicsState gs = getPaintInfo();
		// Brush index 23 is used for the API-selected type and index 1 for any other type.
		int brush = isApiSelected() ? 23 : 1;
		gs.setBrush(this.item.getFill().getBrush((byte) brush));
		gs.setPen(this.item.getLineStyle());
	}

	private boolean isApiSelected() {
		return checkAPISelection == 20;
	}

	public SelectionDraggable createSelectionDraggable(SelectionTool tool) {
		return null;
	}

	public void delete() {
		item.delete();
	}

	public void getAPISelectionParams(int[] params) {
	}

	public void getSelectionRgn(Region rgn) {
		SelectionEvent.getSelRgn4Polygon(rgn, getFirstViewableDevicePolygon());
	}

	public SeriesFormat getSelectedFormat() {
		return item.getFormat();
	}

	public Object getSelectedItem() {
		return item;
	}

	public String getSelectedTip() {
		// The tip resource id is chosen by the same type-20 test that picks the brush.
		int tip = isApiSelected() ? 1073741862 : 1073741863;
		return db.getRscString(tip);
	}

	public short getSelectedType() {
		return checkAPISelection;
	}

	public boolean isSelectionDraggable() {
		return false;
	}

	public boolean isSelectionPaintable() {
		return true;
	}

	public void setSelectedFormat(SeriesFormat sf) throws CellException {
		item.setFormat(sf);
	}
}
