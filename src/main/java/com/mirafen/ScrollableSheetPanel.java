/*
 * Supplies scroll increments so that unit scrolling in a scroll pane snaps the viewport edge to a
 * grid of scrollUnit pixels, and block scrolling moves one view minus one unit. The panel keeps
 * its own preferred size instead of stretching to the viewport, so the scroll pane scrolls over
 * it.
 */
package com.mirafen;

import app.ui.BaseComponentAdapter;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
	A SheetPanel subclass that implements Scrollable for use with a ScrollPane
*/
public class ScrollableSheetPanel
	extends SheetPanel
	implements Scrollable {
	private int scrollUnit = 1;

	/**
	 * unitScrollSize must be positive, because the unit increment divides by it.
	 */
	public ScrollableSheetPanel(BaseComponentAdapter controller, int unitScrollSize) {
		super(controller);
		scrollUnit = unitScrollSize;
	}
	
	/**
		@see javax.swing.Scrollable#getPreferredScrollableViewportSize
	*/
	public Dimension getPreferredScrollableViewportSize() {
		return this.getPreferredSize();
	}
	
	/** 
		@see javax.swing.Scrollable#getScrollableUnitIncrement
	*/
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
	int currentPosition = 0;
		if (orientation == SwingConstants.HORIZONTAL) {
			currentPosition = visibleRect.x;
		} else {
			currentPosition = visibleRect.y;
		}
		
		// Scrolling back returns the distance to the grid line at or below the edge, or a full
		// unit when already on one. With a unit of 20: position 45 gives 45 - 40 = 5, and position
		// 40 gives 0, so 20. Scrolling forward goes to the next grid line: (45/20 + 1) * 20 - 45 =
		// 15.
		if (direction < 0) {
		int newPosition = currentPosition - (currentPosition / scrollUnit) * scrollUnit;
			return (newPosition == 0) ? scrollUnit : newPosition;
		} else {
			return ((currentPosition / scrollUnit) + 1) * scrollUnit - currentPosition;
		}
	}
	
	/** 
		@see javax.swing.Scrollable#getScrollableBlockIncrement
	*/
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.HORIZONTAL) {
			// Keeping back one unit leaves a strip of the previous view visible after a page step.
			return visibleRect.width - scrollUnit;
		} else {
			return visibleRect.height - scrollUnit;
		}
	}
	
	public boolean getScrollableTracksViewportWidth() {
		return false;
	}
	
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
