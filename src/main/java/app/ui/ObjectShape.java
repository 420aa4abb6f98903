/*
 * Wraps a java.awt shape built from a ShapeSpec so that drawn objects can be hit-tested and
 * resized. The constructor copies the spec into a PathData and builds a ShapeStyle from it. For
 * type 1 specs it then picks a rectangle, line or ellipse by shape kind, sized to the target;
 * other specs get a rectangle. set reshapes that same instance by style.kind, and equality and
 * hashing defer to the style.
 */
package app.ui;

import app.math.Numbers;

import app.geometry.ImageObserver;

import app.drawing.shapes.ShapeSpec;
import app.drawing.shapes.PathData;
import app.drawing.shapes.Shape3;
import app.drawing.shapes.Hittable;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

public class ObjectShape extends Shape3 implements Hittable {
	PathData state=new PathData();
	ShapeStyle style;
	Shape shape;
	private double coords[]=new double[6];
	public ObjectShape(ShapeSpec spec,ImageObserver target) {
		{PathData mc=state;state.copySet(spec,(short)320);}
		if (spec.m_eType==1) {
			style=new ShapeStyle(spec.m_eShape,state,new ImageObserver(target));
			switch (spec.m_eShape) {
				case 0:
				case 3:
					shape=new Rectangle(target.getWidth(),target.getHeight());
					break;
				case 2:
					shape=new Line2D.Double(0,0,target.getWidth(),target.getHeight());
					break;
				case 1:
					shape=new Ellipse2D.Double(0,0,target.getWidth(),target.getHeight());
					break;
			}
		}
		else {
			style=new ShapeStyle(state,new ImageObserver(target));
			shape=new Rectangle(target.getWidth(),target.getHeight());
		}
	}
	//implementing Hittable
	public boolean hit(int x, int y, boolean hitFilledShapes) {
		// For outline hits, the shape is flattened to straight segments with flatness 1 and the
		// point is tested against each line segment; move-to segments only update the previous
		// point.
		if (hitFilledShapes) return shape.contains(x,y);
		else {
			int oldx=0,oldy=0,curx,cury;
			int searchcode;
			PathIterator pathit=shape.getPathIterator(null,1);
			for (;!pathit.isDone();oldx=curx,oldy=cury,pathit.next()) {
				searchcode=pathit.currentSegment(coords);
				curx=(int)coords[0];
				cury=(int)coords[1];
				if ((searchcode==PathIterator.SEG_LINETO||searchcode==PathIterator.SEG_CLOSE)&&Numbers.isPointOnLine(oldx,oldy,curx,cury,x,y)) return true;
			}
			return false;
		}
	}
	public int hashCode() {return style.hashCode();}
	public boolean equals(Object object) {
		// A bare ShapeStyle matches when this object's style equals it, and hashCode also comes
		// from the style, so both stay consistent.
		if (object instanceof ShapeStyle) return style.equals(object);
		else if (object instanceof ObjectShape) return style.equals(((ObjectShape)object).style);
		return false;
	}
	public void set(int x1,int y1,int x2,int y2) {
		switch (style.kind) {
			case 0:
			case 3:
				((Rectangle)shape).setBounds(x1,y1,x2-x1,y2-y1);
				break;
			case 2:
				((Line2D.Double)shape).setLine(x1,y1,x2,y2);
				break;
			case 1:
				((Ellipse2D.Double)shape).setFrame(x1,y1,x2-x1,y2-y1);
				break;
		}
	}
}
