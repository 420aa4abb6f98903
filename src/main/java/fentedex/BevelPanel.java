/*
 * A fixed-size panel that paints a one-pixel bevel border over its normal content, with the look
 * picked by a numeric style that is changed through setBorderStyle.
 */
package fentedex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.JPanel;

abstract class BevelPanel extends JPanel {
	private Dimension size;
	private short borderStyle;
	/**
	 * Stored and reported through isHighlighted and setHighlighted; painting does not read it.
	 */
	private boolean controlLtHighlight;
	BevelPanel(int width,int height) {
		super();
		this.size=new Dimension(width,height);
		this.borderStyle=0;
		}
	public Dimension getMinimumSize() {
		return this.size;
		}
	public Dimension getPreferredSize() {
		return this.size;
		}
	boolean isHighlighted() {
		return this.controlLtHighlight;
		}
	public void paint(Graphics g) {
		super.paint(g);
		Dimension dim=getSize();
		// Subtracting one gives the last pixel index, so a 50-pixel-wide panel draws its right
		// edge at x 49.
		int width=dim.width-1;
		int height=dim.height-1;
		Color hi;
		Color lo;
		switch (this.borderStyle) {
			case 0://flat
				hi=lo=getBackground();
				break;
			case 1://raised
				hi=SystemColor.controlLtHighlight;
				lo=SystemColor.controlShadow;
				break;
			case 2://sunken
				hi=SystemColor.controlShadow;
				lo=SystemColor.controlLtHighlight;
				break;
			default:
				hi=lo=SystemColor.windowText;
				break;
			}
		// Top and left edges take hi and bottom and right take lo, so swapping the two colours
		// turns raised into sunken.
		g.setColor(hi);
		g.drawLine(0,0,width,0);
		g.drawLine(0,0,0,height);
		g.setColor(lo);
		g.drawLine(0,height,width,height);
		g.drawLine(width,0,width,height);
		}
	void setBorderStyle(short nBorderStyle) {
		if (this.borderStyle!=nBorderStyle) {
			this.borderStyle=nBorderStyle;
			repaint();
			}
		}
	void setHighlighted(boolean value) {
		this.controlLtHighlight=value;
		}
	}
