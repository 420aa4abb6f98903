/*
 * Mutable integer point whose public x and y are read and written directly. It takes part in the
 * codec copy protocol through newInstance, compare and copy, and is also the source type for
 * JdkAdapter.copy(IntPoint).
 */
package app.geometry;

import app.codec.ModelBase;

// A simple integer point.
public class IntPoint extends ModelBase implements Cloneable {

	/** Creates new Point */
	public IntPoint() {
	}
public IntPoint(int px, int py) {
    set(px, py);
  }

	/**
	 * Ignores the context and returns a point at the origin; copy must follow to carry over
	 * coordinates.
	 */
	public app.codec.Copyable newInstance(app.codec.CopyContext context) {return new IntPoint();}
public int compare(app.codec.CopySource src) {
		IntPoint other = (IntPoint)src;
		// Zero only when both coordinates match
		return other.x - x | other.y - y; 
	}
	
public void copy(app.codec.CopySource src, app.codec.CopyContext context) {
	copy((IntPoint) src);
}
public void copy(IntPoint other) {
    x = other.x;
    y = other.y;
  }
public boolean equals(int px, int py) {
  	return x == px && y == py; 
    }
/**
 * The origin counts as empty.
 */
public boolean isEmpty() {
  	return x == 0 && y == 0; 
    }
public void offset(int dx, int dy) {
    x += dx;
    y += dy;
  }
public void set(int px, int py) {
    x = px;
   y = py;
  }
public String toString() {return super.toString();}
	public int x;
	public int y;
}
