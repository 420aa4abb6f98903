package app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.Scrollable;
import javax.swing.border.Border;

/** Scroll pane layout with only a vertical scroll bar and an optional upper right corner. */
public class ScrollPaneLayoutEx extends ScrollPaneLayout {
	public void layoutContainer(Container parent) {
		JScrollPane pane = (JScrollPane) parent;

		// Sync the policy fields with the
		// JScrollPane.
		//
		vsbPolicy = pane.getVerticalScrollBarPolicy();
		hsbPolicy = pane.getHorizontalScrollBarPolicy();
		// This and the other asserts run only with assertions enabled; the horizontal bar is never
		// laid out.
		assert hsbPolicy == JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;

		Rectangle availR = pane.getBounds();
		availR.x = availR.y = 0;

		Insets insets = parent.getInsets();
		availR.x = insets.left;
		availR.y = insets.top;
		availR.width -= insets.left + insets.right;
		availR.height -= insets.top + insets.bottom;

		//
		// Get the scrollPane's orientation.
		//
		boolean leftToRight = pane.getComponentOrientation().isLeftToRight();

		//
		// Column and row headers are not supported.
		//
		Rectangle colHeadR = new Rectangle(0, availR.y, 0, 0);
		// Column and row headers must be absent or hidden.
		assert colHead == null || !colHead.isVisible();

		Rectangle rowHeadR = new Rectangle(0, 0, 0, 0);
		assert rowHead == null || !rowHead.isVisible();

		/*
		 * If there's a JScrollPane.viewportBorder, remove the space it occupies for the purpose of
		 * calculating the bounds of the viewport, corners, etc.
		 */
		Border viewportBorder = pane.getViewportBorder();
		Insets vpbInsets;
		if (viewportBorder != null) {
			vpbInsets = viewportBorder.getBorderInsets(parent);
			availR.x += vpbInsets.left;
			availR.y += vpbInsets.top;
			availR.width -= vpbInsets.left + vpbInsets.right;
			availR.height -= vpbInsets.top + vpbInsets.bottom;
		} else {
			vpbInsets = new Insets(0, 0, 0, 0);
		}

		Component view = (viewport == null) ? null : viewport.getView();
		Dimension viewPrefSize = (view == null) ? new Dimension(0, 0) : view.getPreferredSize();

		// Extent of the space left after the insets and viewport border, in view coordinates.
		Dimension extentSize = (viewport == null) ? new Dimension(0, 0) : viewport
				.toViewCoordinates(availR.getSize());

		boolean viewTracksViewportWidth = false;
		boolean viewTracksViewportHeight = false;
		// Negative space means the pane is smaller than its insets; then no bar is shown and no
		// Scrollable is queried.
		boolean isEmpty = (availR.width < 0 || availR.height < 0);
		Scrollable sv;
		if (isEmpty || !(view instanceof Scrollable)) {
			sv = null;
		} else {
			sv = (Scrollable) view;
			viewTracksViewportWidth = sv.getScrollableTracksViewportWidth();
			viewTracksViewportHeight = sv.getScrollableTracksViewportHeight();
		}

		/*
		 * The upper right corner, when visible, takes the column of the vertical scroll bar.
		 */
		Rectangle cornerR = new Rectangle(0, availR.y - vpbInsets.top, 0, 0);
		// Both start at the top of the viewport border, so the corner and bar also cover the
		// border.
		Rectangle vsbR = new Rectangle(0, availR.y - vpbInsets.top, 0, 0);

		boolean colHeadOrCorner = upperRight != null && upperRight.isVisible();
		// A visible upper right corner always takes a column of bar width from the available area,
		// whether or not the bar shows.
		reserveVerticalBarSpace(colHeadOrCorner, availR, cornerR, vpbInsets, leftToRight);

		// With a visible corner the bar is shown whenever its width fits twice into the height.
		int vsbWidth = Math.max(0, Math.min(vsb.getPreferredSize().width, availR.width));
		// For a 16-pixel bar, a height of at least 32 including border insets forces the bar to
		// show beside the corner.
		boolean colHeadCornerOverlap = colHeadOrCorner
				&& (vsbWidth * 2) <= (availR.height + vpbInsets.top + vpbInsets.bottom);

		boolean vsbNeeded;
		if (isEmpty) {
			vsbNeeded = false;
		} else if (vsbPolicy == VERTICAL_SCROLLBAR_ALWAYS) {
			vsbNeeded = true;
		} else if (vsbPolicy == VERTICAL_SCROLLBAR_NEVER) {
			vsbNeeded = false;
		} else { // vsbPolicy ==
					// VERTICAL_SCROLLBAR_AS_NEEDED
			vsbNeeded = !viewTracksViewportHeight && (viewPrefSize.height > extentSize.height);
		}
		boolean vsbShown = vsbNeeded || colHeadCornerOverlap;

		if (vsb != null && vsbShown) {
			// When the bar fits the corner's column it takes that column and does not shrink
			// availR again.
			adjustVerticalBar(true, colHeadOrCorner, availR, vsbR, cornerR, vpbInsets, leftToRight);
			// The viewport must not be null whenever the bar is shown.
			extentSize = viewport.toViewCoordinates(availR.getSize());
		}

		/* Place the viewport, keeping its height a whole multiple of the pane's row height. */
		Rectangle vpR = new Rectangle(availR.x - vpbInsets.left, 0, 0, 0);
		if (viewport != null) {
			Rectangle tempRect = new Rectangle(availR);
			if (pane instanceof RowScrollPane) {
				int unit = ((RowScrollPane) pane).getRowHeight();
				// Rounds the height down to whole rows: 100 with rows of 18 becomes 90. A zero row
				// height throws ArithmeticException.
				tempRect.height /= unit;
				tempRect.height *= unit;
			}
			viewport.setBounds(tempRect);
			// Once sized, a Scrollable may answer the tracking questions differently, so the bar
			// is rechecked once and moved only if its visibility changes.
			if (sv != null) {
				extentSize = viewport.toViewCoordinates(availR.getSize());
				boolean oldVSBNeeded = vsbNeeded;
				viewTracksViewportWidth = sv.getScrollableTracksViewportWidth();
				viewTracksViewportHeight = sv.getScrollableTracksViewportHeight();
				if (vsb != null && vsbPolicy == VERTICAL_SCROLLBAR_AS_NEEDED) {
					vsbNeeded = !viewTracksViewportHeight && (viewPrefSize.height > extentSize.height);
					if (vsbNeeded != oldVSBNeeded) {
						boolean newVsbShown = vsbNeeded || colHeadCornerOverlap;
						if (newVsbShown != vsbShown) {
							vsbShown = newVsbShown;
							adjustVerticalBar(vsbShown, colHeadOrCorner, availR, vsbR, cornerR, vpbInsets,
									leftToRight);
							extentSize = viewport.toViewCoordinates(availR.getSize());
							tempRect.x = availR.x;
							tempRect.width = availR.width;
							viewport.setBounds(tempRect);
						}
					}
				}
			}
		}

		/*
		 * The vertical bar spans the viewport height, less the corner when both share a column.
		 */
		vsbR.height = availR.height + vpbInsets.top + vpbInsets.bottom;

		if (colHeadOrCorner) {
			// Same column: the corner becomes a square of bar width at the top and the bar starts
			// below it, so with a height of 200 and width 16 the bar gets 184.
			if (vsbR.x == cornerR.x) {
				cornerR.height = vsbR.width;
				vsbR.y += cornerR.height;
				vsbR.height -= cornerR.height;
			} else {
				// The corner fills the whole column height.
				cornerR.height = vsbR.height;
			}
		}

		if (vsb != null) {
			if (vsbShown) {
				vsb.setVisible(true);
				vsb.setBounds(vsbR);
				// A bar shown only because of the corner stays disabled.
				vsb.setEnabled(vsbNeeded);
			} else {
				vsb.setVisible(false);
			}
		}

		// These corners must stay unset.
		assert lowerLeft == null;
		assert lowerRight == null;
		assert upperLeft == null;
		if (upperRight != null) {
			upperRight.setBounds(cornerR);
		}
	}

	/**
	 * Reserves room for the upper right corner at the side of the available area.
	 */
	private void reserveVerticalBarSpace(boolean isColHeadOrCorner, Rectangle availR, Rectangle vsbR,
			Insets vpbInsets, boolean leftToRight) {
		if (isColHeadOrCorner) {
			// Clamped to the range 0..availR.width so the available width never goes negative
			// here.
			int vsbWidth = Math.max(0, Math.min(vsb.getPreferredSize().width, availR.width));
			availR.width -= vsbWidth;
			vsbR.width = vsbWidth;
			if (leftToRight) {
				vsbR.x = availR.x + availR.width + vpbInsets.right;
			} else {
				// Right to left, the column sits at the left edge and the viewport moves right by
				// its width.
				vsbR.x = availR.x - vpbInsets.left;
				availR.x += vsbWidth;
			}
		}
	}

	/**
	 * Shows or hides the room for the vertical scroll bar, sharing the corner's column when the
	 * bar fits there.
	 */
	private void adjustVerticalBar(boolean isShowVsb, boolean isColHeadOrCorner, Rectangle availR,
			Rectangle vsbR, Rectangle colHeadR, Insets vpbInsets, boolean leftToRight) {
		int vsbWidth = vsbR.width;
		if (isShowVsb) {
			vsbWidth = Math.max(0, Math.min(vsb.getPreferredSize().width, availR.width));
			//
			// If the vsb and the corner share space it _all_ ends
			// up in colHeadR.
			//
			if (isColHeadOrCorner && (vsbWidth * 2) <= (availR.height + vpbInsets.top + vpbInsets.bottom)) {
				vsbR.width = colHeadR.width;
				vsbR.x = colHeadR.x;
			} else {
				availR.width -= vsbWidth;
				vsbR.width = vsbWidth;
				if (leftToRight) {
					vsbR.x = availR.x + availR.width + vpbInsets.right;
				} else {
					vsbR.x = availR.x - vpbInsets.left;
					availR.x += vsbWidth;
				}
			}
		} else {
			// Width is given back only when the bar had a column of its own.
			if (vsbR.x != colHeadR.x) {
				availR.width += vsbWidth;
				if (leftToRight) {
					availR.x -= vsbWidth;
				}
			}
		}
	}

} // end class ScrollPaneLayoutEx
