package fentedex;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Places components in a container's grid bag layout.
 */
class GridPlacer {
	/**
	 * Adds comp to parent at the grid cell, over w by h cells, with the weights, internal padding,
	 * insets, fill and anchor of GridBagConstraints; the layout is owner's, which gets a grid bag
	 * layout when it has none.
	 */
	void insert(Container owner,Container parent,Component comp,int x,int y,int w,int h,double weightX,double weightY,int padX,int padY,Insets insets,int fill,int anchor) {
		// Only owner's layout is checked and replaced, while the constraints go to parent's
		// layout, so parent should be owner or already use a grid bag layout.
		if (!(owner.getLayout() instanceof GridBagLayout))
			owner.setLayout(new GridBagLayout());
		// GridBagConstraints takes anchor before fill and insets before padding, unlike this
		// method's order.
		parent.add(comp,new GridBagConstraints(x,y,w,h,weightX,weightY,anchor,fill,insets,padX,padY));
		}
	/** Insets of the gap on every side. */
	Insets getInsets(int gap) {
		return new Insets(gap,gap,gap,gap);
		}
	}
