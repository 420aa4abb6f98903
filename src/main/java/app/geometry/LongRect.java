/*
 * Rectangle held as four public long edges, with right and bottom as the far sides. The width,
 * height and area are derived from those edges. It offers containment, intersection and union
 * tests and can load from another LongRect, an ImageObserver's edge fields, or a MutableBounds
 * origin and extent.
 */
package app.geometry;

import app.codec.ModelBase;
import app.codec.CopyContext;
import app.codec.Copyable;
import app.codec.CopySource;

/**
 * A simple rectangle with long coordinates.
 */
public class LongRect extends ModelBase {
	public Copyable newInstance(CopyContext context) {return new LongRect();}
public boolean contains(LongRect rect) {
  // The edges are inclusive, so a rectangle contains itself.
  return (rect.left >= left && rect.right <= right && rect.top >= top && rect.bottom <= bottom); 
  }
public boolean contains(JdkAdapter pt) {
  // Half-open test: with left 0 and right 10, x 9 is inside and x 10 is not.
  return (pt.x >= left && pt.x < right && pt.y >= top && pt.y < bottom); 
}
 
public void copy(CopySource src, CopyContext context) {
	copy((LongRect) src);
}

public  void copy(LongRect other) {
    left = other.left;
    top = other.top;
    right = other.right;
    bottom = other.bottom;
   }

public void copy(ImageObserver rect) {
	    left = rect.left;
	    top = rect.top;
	    right = rect.right;
	    bottom = rect.bottom;
	   }

public long getArea() {
  	// An inverted rectangle gives a positive area: width -2 times height -3 is 6.
  	return getHeight()*getWidth(); 
	}
public long getHeight() {
	return bottom - top; 
	}
public long getWidth() {
	return right - left;
	}

public boolean intersects(LongRect rect) {
  // Strict comparisons mean rectangles that only share an edge, such as one with right 10 and
  // another with left 10, do not intersect.
  return (rect.left < right && rect.top < bottom && rect.right > left && rect.bottom > top); 
  }

public boolean isEmpty() {
  	return (left >= right || top >= bottom); 
}
public void offset(long dx, long dy) {
    left += dx;
    right += dx;
    top += dy;
    bottom += dy;
  }
public void set(long l, long t, long r, long b) {
    left = l;
    top = t;
    right = r;
    bottom = b;
  }
public void set(MutableBounds rect) {
	// Converts origin plus extent into edges: x 5 and width 3 give left 5 and right 8.
	right = (left = rect.x) + rect.width;
	bottom = (top = rect.y) + rect.height;
  }

public String toString() {return super.toString();}

public void union(LongRect other) {
    union(other.left, other.top, other.right, other.bottom);
  }
/**
 * Only grows the edges and does not check for emptiness: an all-zero rectangle joined with
 * (5,5,8,8) becomes (0,0,8,8), not (5,5,8,8).
 */
public void union(long l, long t, long r, long b) {
    if (l < left)
         left = l;
        if (r > right)
        right = r;
        if (t < top)
                top = t;
       if (b > bottom)
                bottom = b;
  }
	public long left;
	public long top;
	public long right;
	public long bottom;
}
