/*
 * Keeps four selection labels for a chart painter and drives their measuring, content layout and
 * selection updates. Content layout runs only while the painter's dirty flag is set, which it then
 * clears. selectItem validates the legend and picks a label by legend type.
 */
package chart;

import app.codec.ListBase;
import app.codec.NestedArray;
import app.geometry.DrawingContext;

public class
ElementGroup {
	//
	// Members
	//
	private ListBase items;
	private ChartPainter owner;
	//
	// Structors
	//
	ElementGroup(ChartPainter owner) {
		this.owner = owner;
		// The component class is found once and cached in the static field, so later groups reuse
		// it.
		items = new NestedArray(
			selectionLabelClass == null ?
				selectionLabelClass = new SelectionLabel[0].getClass().getComponentType() :
				selectionLabelClass);
		// Exactly four slots, each filled with a new label before any method indexes them.
		items.setSize(4, true);
		for (int i = 0; i < 4; i++)
			items.setObject(i, new SelectionLabel(owner));
	}
	//
	void
	layoutAll(DrawingContext dc) {
		
		for (int i = 0, cnt = getCount(); i < cnt; i++)
			getItem(i).measureFields(dc);
	}
	void
	refreshIfStale(DrawingContext dc) {
		// Lays out every label's content, then clears the painter's dirty flag so repeated calls
		// do no work until it is set again.
		if (owner.dirty) {
			layoutContents(dc);
			owner.dirty = false;
		}
	}
	void
	layoutAll(DrawingContext dc, SelectionEvent selInfo) {
		// With a null context the stale-content refresh is skipped, but each label is still given
		// the selection event.
		if (dc != null)
			refreshIfStale(dc);
		for (int i = 0, cnt = getCount(); i < cnt; i++)
			getItem(i).updateSelection(dc, selInfo);
	}
	ListBase
	getItems() {
		return items;
	}
	int
	getCount() {
		return items.getSize();
	}
	SelectionLabel
	getItem(int num) {
		return (SelectionLabel)items.getObject(num);
	}
	/**
	 * validate runs first so getType reflects current data. Type 1 gives label 0; any other type
	 * gives label 3.
	 */
	SelectionLabel
	selectItem() {
		Legend legend = owner.getLegend();
		legend.validate();
		switch (legend.getType()) {
			case 1:
				return getItem(0);
		}
		return getItem(3);
	}
	//
	// Support
	//
	private void
	layoutContents(DrawingContext dc) {
		for (int i = 0, cnt = getCount(); i < cnt; i++)
			getItem(i).layoutContent(dc);
	}
	//
	// Class Statics
	//
	static Class selectionLabelClass;
}
