/*
 * Previews a line style inside a bevelled swatch. Kind 0 draws nested rectangles inset from the
 * edges, and kind 1 draws horizontal strokes across the middle. Weight decides how many strokes
 * appear and whether the middle one is blanked out.
 */
package fentedex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

class LineSwatch extends BevelPanel {
 private Color color;
 private short kind=0;
 private short weight;
 LineSwatch(short style,Color color,int horizontal,int vertical) {
  super(horizontal,vertical);
  weight=style;
  this.color=color;
 }
	Color getColor() {
		return this.color;
	}
	short getWeight() {
		return this.weight;
	}
	public void paint(Graphics g) {
		super.paint(g);
		Dimension dim=getSize();
		g.setColor(this.color);
		if (this.kind==0) {
			if (this.weight!=0) {
				// Each inset rectangle is centred: at width 40 and inset 4 it spans x 4 to 35.
				// Weight 1 draws this one alone, weight 2 adds inset 5, and other weights add
				// inset 6 and then inset 5, which weight 6 paints white to leave a gap.
				g.drawRect(4,4,dim.width-(4+4+1),dim.height-(4+4+1));
				if (this.weight!=1) {
					if (this.weight!=2) g.drawRect(6,6,dim.width-(6+6+1),dim.height-(6+6+1));
					if (this.weight==6) g.setColor(Color.white);
					g.drawRect(5,5,dim.width-(5+5+1),dim.height-(5+5+1));
					}
				}
			else {
				FontMetrics metrics=g.getFontMetrics();
				int height=metrics.getAscent();
				String atom="None";
				int width=metrics.stringWidth(atom);
				// Centres the word using its ascent only, placing the baseline at half the spare
				// height plus the ascent.
				g.drawString(atom,(dim.width-width)/2,((dim.height-height)/2)+height-1);
				}
			}
		else if (this.kind==1) {
		 if (weight!=0) {
			 int width,top,bottom;
			 width=dim.width-5;
			 // At height 20, top is 9 and bottom is 11, and the middle stroke drawn later is at
			 // 10.
			 top=(dim.height/2)-1;
			 bottom=top+2;
			 g.drawLine(5,top,width,top);
			 if (weight!=1) {
			  if (weight!=2) g.drawLine(5,bottom,width,bottom);
			  if (weight==6) g.setColor(getBackground());
			  g.drawLine(5,++top,width,top);
			 }
		 }
		}
	}
	void setColor(Color color) {
		if (this.color!=color) {
			this.color=color;
			repaint();
		}
	}
	void setWeight(short nWeight) {
		if (this.weight!=nWeight) {
			this.weight=nWeight;
			repaint();
		}
	}
	void setKind(short kind) {
		if (this.kind!=kind) {
			this.kind=kind;
			repaint();
		}
	}
}
