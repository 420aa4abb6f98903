/*
 * Mutable point with long coordinates, shaped like IntPoint. copy(IntPoint) widens int coordinates
 * into it, and compare, copy and newInstance serve the codec copy protocol.
 */
package app.geometry;

import app.codec.ModelBase;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;

// A simple long point.
public class JdkAdapter extends ModelBase implements Cloneable {

	/** Creates new Point */
	public JdkAdapter() {
	}
public JdkAdapter(long px, long py) {
    set(px, py);
  }

	public Copyable newInstance(CopyContext context) {return new JdkAdapter();}
public int compare(CopySource src) {
		JdkAdapter other = (JdkAdapter)src;
		// The long differences are ORed and tested before any narrowing, so an x that differs by
		// 2^32 still yields 1 instead of being lost in an int cast.
		return (other.x - x | other.y - y) == 0? 0: 1; 
	}
	
public void copy(CopySource src, CopyContext context) {
	copy((JdkAdapter) src);
}
public void copy(JdkAdapter other) {
    x = other.x;
    y = other.y;
  }
public void copy(IntPoint other) {
  x = other.x;
  y = other.y;
	}
public void offset(long dx, long dy) {
    x += dx;
    y += dy;
  }
public void set(long px, long py) {
    x = px;
   y = py;
  }
public String toString() {return super.toString();}
	public long x;
	public long y;
}
